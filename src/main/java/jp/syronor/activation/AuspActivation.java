/*
 * Gates the app on a stored authorization record. On creation it reads a flag and an expiry time
 * from SharedPreferences. Only when these are missing or expired does it create the service
 * object, check the return value of a(this) and start a request whose result arrives in
 * authCallback. The callback maps each result code to one outcome: saving a 30-day authorization,
 * posting a dialog or toast through the handler, or finishing the activity. Every dialog built in
 * onCreateDialog ends the process when OK is pressed.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

public class AuspActivation extends Activity {

	/**
	 * Set first in onCreate; every callback branch posts its UI work through it, so it must exist
	 * before any result arrives.
	 */
	private Handler handler;
	/**
	 * Built once in the constructor and handed to the request in onCreate, so all results for this
	 * activity land in the same switch.
	 */
	private final com.a.a.b.a.d authCallback;
	/**
	 * Stays null when the stored authorization is still valid, which is why onDestroy checks it
	 * before use.
	 */
	private com.a.a.b.a authService;

	public AuspActivation() {
		authCallback = new com.a.a.b.a.d() {

			@Override
			public void a(final int resultCode, final String requestId, final String message, final Map result) {
				Log.d("AuspActivation", "ライセンス認証結果　コード＝" + resultCode);
				try {
					switch (resultCode) {

					// 正常終了
					case 0:
						// 認証成功、プレイ可能
						int status = result != null ? ((Integer) result.get("apassStatus")).intValue() : 0;
						// Only 1 counts as subscribed; 0 or any other value shows dialog 1, whose
						// OK button exits the process.
						if (1 == status) {// スマートパスに加入状態
							// Saved before unbinding, so launches within the next 30 days skip the
							// check entirely in onCreate.
							saveAuthorization(getApplicationContext());
							Log.d("AuspActivation", "スマートパス加入済み");
							unbindAuthService();// authServiceとの接続を切る
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showDialog(1);
								}
							});
						}
						break;
					// 認証失敗
					case -2:
						// ■ネットワークエラー
						// KDDIサーバーとの通信ができない
						handler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(-2);
							}
						});
						break;

					case -1:
						// ■ネットワークエラー
						// 通信に失敗
						handler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(-1);
							}
						});
						break;
					case -3:
						// ■KDDIサーバーエラー
						handler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(-3);
							}
						});
						break;
					case -4:
						// ■認証結果エラー
						// au IDとパスワードを確認してください
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "認証に失敗しました。au IDとパスワードを確認してください",
										Toast.LENGTH_LONG).show();
							}
						});
						// Unlike the dialog codes, these codes finish only this activity instead
						// of exiting the process; the toast is posted before finish runs.
						finish();
						break;
					case -5:
						// ■1,au Marketアプリがアップデート中
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "au Marketアプリが現在アップデート中です",
										Toast.LENGTH_LONG).show();
								showDialog(-5);
							}
						});
						break;
					case -6:
						// ■2,au Marketアプリのバージョンが低い
						// 　アップデートが必要
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "au Marketアプリのアップデートが必要です",
										Toast.LENGTH_LONG).show();
							}
						});
						finish();
						break;
					case -7:
						// ■3,認証に失敗した回数が多すぎる
						handler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(-7);
							}
						});
						break;
					case -8:
						// ■4,不明なエラーが発生
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "アプリで不明な入力値エラーが発生しました",
										Toast.LENGTH_LONG).show();
							}
						});
						finish();
						break;
					case -9:
						// au IDとパスワードが正しく設定されていない
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "au IDとパスワードを確認してください",
										Toast.LENGTH_LONG).show();
							}
						});
						finish();
						break;

					case -40:
						// au ID・パスワードが設定されていない
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "au IDとパスワードの設定を行って下さい",
										Toast.LENGTH_LONG).show();
							}
						});
						finish();
						break;
					case -93:
						// au IDが無効：OKボタンで結果の"intent"を起動して終了する
						handler.post(new Runnable() {

							@Override
							public void run() {
								final AlertDialog.Builder builder = new AlertDialog.Builder(AuspActivation.this);
								builder.setTitle("認証失敗");
								builder.setCancelable(false);
								builder.setMessage("au IDの設定が無効になっています。" + "続けるにはau IDを有効にして下さい");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The Intent is read from the result map only when OK is
										// pressed. The dialog is not cancelable, so OK is the only
										// way out.
										Intent it = (Intent) result.get("intent");
										startActivity(it);
										finish();
									}
								});
								builder.show();
							}
						});

						break;
					case -98:
						handler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(-98);
							}
						});
						break;
					case -99:
						handler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(-99);
							}
						});
						break;
					// Any code not listed above, for example -6's neighbours such as -10, ends in
					// a generic toast and finish.
					default:

						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AuspActivation.this, "認証で不明なエラーが発生しました", Toast.LENGTH_LONG).show();
							}
						});
						finish();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(AuspActivation.this, "認証で不明な例外が発生しました", Toast.LENGTH_LONG).show();
						}
					});
					finish();
				}
			}
		};
	}

	private void unbindAuthService() {
		authService.b(this);
	}

	/**
	 * Static, so it works with any Context. 30 days is 1000L*60*60*24*30 = 2,592,000,000 ms. The
	 * long literal keeps the product in long, since in int it would pass 2,147,483,647 and
	 * overflow.
	 */
	public static void saveAuthorization(Context context) {
		SharedPreferences pref = context.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("KDDI_AUTH_OK", true);
		// 30日間有効
		editor.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30));
		editor.commit();
	}

	/**
	 * Both parts must hold. A missing flag reads as false, and a missing expiry reads as 0, which
	 * any current time exceeds. Saved at time T, the check passes until just before T +
	 * 2,592,000,000.
	 */
	public static boolean isAuthorized(Context context) {
		SharedPreferences pref = context.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE);
		boolean isAuthorized = pref.getBoolean("KDDI_AUTH_OK", false);
		long ttl = pref.getLong("KDDI_AUTH_EXPIRED", 0L);
		return isAuthorized && (System.currentTimeMillis() < ttl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created on the thread running onCreate, so the posted Runnables run there.
		handler = new Handler();
		// KDDI
		if (!isAuthorized(getApplicationContext())) {

			authService = new com.a.a.b.a();
			// Only a return of 0 leads to the request; any other value is logged and shows dialog
			// 123.
			int result = authService.a(this);
			if (0 == result) {
				Log.v("AuspActivation", "bind成功、コード＝" + result);
				authService.b(this);
				Toast.makeText(AuspActivation.this, "認証を行います", Toast.LENGTH_LONG).show();
				authService.a(getPackageName(), authCallback, "SYRONOR");
			} else {
				Log.e("AuspActivation", "bind失敗、コード＝" + result);
				showDialog(123);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String s = "";
		switch (id) {
		case 1:
			s = "au スマートパスの入会状態が確認できませんでした。";
			break;
		case -1:
			s = "通信に失敗しました。通信環境を確認してお試しください。";
			break;
		case -2:
			s = "KDDIのサーバーと通信できませんでした。しばらくお待ちください。";
			break;
		case -3:
			s = "KDDIのサーバーがメンテナンス中です。しばらくお待ちください。";
			break;
		case -4:
			s = "認証に失敗しました。au IDとパスワードを確認してください。";
			break;
		case -5:
			s = "現在au Marketアプリがアップデート中です。しばらくお待ちください。";
			break;
		case -7:
			s = "認証に失敗した回数が多すぎます、しばらくお待ちください。";
			break;
		case -8:
			s = "不明なエラーが発生しました、しばらくお待ちください。";
			break;
		case -9:
			s = "認証に失敗しました。au IDとパスワードを確認してください。";
			break;
		case -98:
			s = "au Marketアプリに接続できませんでした。もう一度お試し下さい。";
			break;
		case -99:
			s = "不明なエラーが発生しました、端末の再起動などを試してください。";
			break;
		case 123:
			s = "サービスをbindできませんでした。au Marketアプリを確認してもう一度お試しください。";
			break;
		case 125:
			s = "au IDが確認できませんでした。ボタンを押してアプリを終了し、アプリを再起動してください。";
			break;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("認証失敗");
		builder.setCancelable(false);
		builder.setMessage(s);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the whole process, not just this activity, so pressing OK closes the app.
				System.exit(0);
			}
		});
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		// Non-null only when onCreate found no valid stored authorization.
		if (null != authService) {
			authService.a();
		}
		super.onDestroy();
	}
}
