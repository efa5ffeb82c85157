/*
 * Runs a device-bound activation flow for the app. onResume either shows an activation prompt or,
 * for a VIEW launch, calls handleActivationIntent. That method reads settings from manifest
 * meta-data, parses query values from the intent data and builds a request URL carrying the user
 * id, IMSI and IMEI. fetchUrl runs that GET on an AsyncTask, and handleResponse turns the
 * colon-separated reply into a result code, saving the activation to the syronorPref preferences
 * on success. Failures are queued through ActivationManager.addEntry and later summed up by dialog
 * 0, and the static crc field is shared between all these paths.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.a.a.device.ConfigBuilder;
import com.a.a.device.DeviceUtils;
import com.a.a.device.ResourceIds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

public final class CActivation extends Activity {

  /**
   * Static, so the value read from meta-data outlives the instance; handleActivationIntent falls
   * back to a default when it is null or empty, and openBrowser appends the app id and a timestamp
   * to it.
   */
  static String browserURL = "";
  private String accessURL = "";
  /**
   * Sentinel meaning the debug meta-data did not parse as an integer; any other mDebugMode value
   * lets handleActivationIntent take the request path even without a VIEW action.
   */
  private final int unsetValue = -1320923751;
  private String appID;
  private String userId = "";
  private String debug;
  /**
   * Shared checksum: isActivated loads it from preferences, the debugCRC meta-data or the server
   * reply overwrites it, and saveActivation stores it.
   */
  private static long crc;

  /**
   * Set in onResume and passed to the ActivationManager callbacks and the fallback dialog builder;
   * null until the first resume.
   */
  private CActivation activeActivity;

  public CActivation() {
  }

  /**
   * Returns the stored activation flag only when the stored device values match the current ones
   * and the stored checksum is positive. With a network connection both IMEI and IMSI must match
   * after DeviceUtils.echoStringAlt; without one only the IMEI is compared. Any exception is
   * logged and yields false.
   */
  public static boolean isActivated(final Context context) {

    boolean mRet = false;

    try {

      SharedPreferences mPref = context.getSharedPreferences("syronorPref",
          Context.MODE_PRIVATE);

      if (DeviceUtils.isNetworkConnected(context)) {

        if (DeviceUtils.echoStringAlt(DeviceUtils.getImei(context))
            .equals(
                mPref.getString("SYRONOR_IMEI", ""))
            && DeviceUtils.echoStringAlt(DeviceUtils.getImsi(context))
            .equals(
                mPref.getString("SYRONOR_IMSI", ""))
            && (crc = mPref.getLong("SYRONOR_CRC", 0)) > 0) {
          mRet = mPref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false);
        }

      } else if (DeviceUtils.echoStringAlt(DeviceUtils.getImei(context))
          .equals(mPref.getString("SYRONOR_IMEI", ""))
          && (crc = mPref.getLong("SYRONOR_CRC", 0)) > 0) {
        mRet = mPref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false);
      }
    } catch (Exception e) {
      Log.e("App Activation", "check preference" + e.toString());
    }
    return mRet;
  }

  /**
   * Performs a blocking GET. It returns the body with line breaks dropped, an empty string for any
   * status other than 200 (redirects are not followed), or null when an exception is thrown. It
   * must run off the main thread, which is why it is called from an AsyncTask.
   */
  private static final String fetchUrl(final String url) {

    HttpURLConnection conn = null;
    StringBuffer inb = null;
    BufferedReader in = null;
    Proxy proxy = null;

    // A proxy is used only when both the host and port system properties are set.
    if (System.getProperty("http.proxyHost") != null
        && System.getProperty("http.proxyPort") != null) {
      int portnum = Integer.parseInt(System.getProperty("http.proxyPort"));
      proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
          System.getProperty("http.proxyHost"), portnum));
    }
    try {
      final URL iurl = new URL(url);
      conn = ((proxy != null) ? (HttpURLConnection) iurl.openConnection(proxy)
          : (HttpURLConnection) iurl.openConnection());
      conn.setRequestMethod("GET");
      conn.setInstanceFollowRedirects(false);
      conn.setUseCaches(false);
      conn.setDoInput(true);
      // Connecting may take up to 5 seconds and each read up to 10; a timeout lands in the catch
      // and returns null.
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(10000);

      conn.connect();
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        in = new BufferedReader(new InputStreamReader(conn.getInputStream(),
            "UTF8"));
        inb = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
          inb.append(line);
        }
        in.close();
        return inb.toString();
      }
    } catch (final Exception e) {
      return null;
    }
    return "";
  }

  private final void openBrowser() {

    Intent mIntent = new Intent();
    mIntent.setAction(Intent.ACTION_VIEW);

    // The millisecond timestamp makes each opened URL distinct.
    mIntent.setData(Uri.parse(browserURL + appID + "&stime="
       + System.currentTimeMillis()));
    // Keeps the browser activity started here out of the history stack.
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    startActivity(mIntent);

  }

  /**
   * Loads appID and the URLs from meta-data, then picks a path from the launching intent. A VIEW
   * intent, or a numeric debug value, sends the request; a MAIN intent shows an error alert. An
   * ACTIVATION extra opens the browser or reports activation as already done, and anything else
   * falls through to showPurchaseDialog.
   */
  private final void handleActivationIntent() {

    try {

      // Without a network, level 305 is queued, dialog 3 is shown and the method returns early;
      // the finally block still fills in the default URLs before that return completes.
      if (!DeviceUtils.isNetworkConnected(getApplicationContext())) {

        ActivationManager.addEntry(new ConfigBuilder().setLevel(305).setTitle(
            "3Gアクセス").setMessage(getString(ResourceIds.lang_err_network))
            .setCancelable(true));

        showDialog(3);

        return;
      } else {

        PackageManager pm = getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(
            this.getPackageName(), PackageManager.GET_META_DATA);

        // ApplicationInfo.metaData is null when the manifest declares none; the resulting
        // exception is printed and the defaults below take over.
        appID = ai.metaData.getString("appID");
        accessURL = ai.metaData.getString("accessURL");
        browserURL = ai.metaData.getString("browserURL");

        debug = ai.metaData.getString("debug");

        String debugCRC = ai.metaData.getString("debugCRC");

        if(debugCRC!=null){
          // Long.decode accepts decimal, 0x or # hex and leading-zero octal; a bad value throws
          // NumberFormatException, which is caught and leaves crc unchanged.
          crc= Long.decode( ai.metaData.getString("debugCRC"));
        }
      }

    } catch (NumberFormatException e) {
    } catch (Exception e) {
      e.printStackTrace();
    } finally {

      // Runs on every exit from the try, so both URLs are non-empty afterwards.
      if (browserURL == null || browserURL.equals("")) {
        browserURL = "https://activation.example/link/cookieget.php?app_code=";
      }
      if (accessURL == null || accessURL.equals("")) {
        accessURL = "https://activation.example/link/certify.php?app_code=";
      }

    }

    final Intent inte = getIntent();
    String action = inte.getAction();
    String mActionStr = inte.getStringExtra("ACTIVATION");

    int mDebugMode = unsetValue;

    try {
      // debug is null when the key is missing, and Integer.parseInt(null) throws
      // NumberFormatException, so that case also keeps the sentinel.
      mDebugMode = Integer.parseInt(debug);
    } catch (NumberFormatException e) {
      mDebugMode = unsetValue;
    }

    if (Intent.ACTION_VIEW.equals(action) || mDebugMode != unsetValue) {

      try {

        // 誤字があったらNPEがthrowされてcatchされる
        String data = inte.getData().toString();
        // Values are taken by position, not by key. For data ending in ?u=abc&ua=X&m=Y&n=Z,
        // element 0 ends with u=abc, so splitting on = yields abc as userId, and X, Y and Z follow
        // for the user agent, method and network.
        String dArray[] = data.split("&");
        String userAgent = "";
        String method = "";
        String network = "";

        try {

          // Fewer than four parts, or a part without '=', throws here; the catch queues level 302
          // and keeps the fields already read, while later ones stay empty.
          userId = dArray[0].split("=")[1];
          userAgent = dArray[1].split("=")[1];

          method = dArray[2].split("=")[1];

          network = dArray[3].split("=")[1];

          // The literal NO DATA becomes NODATA before it reaches the URL and preferences, and
          // level 301 is queued.
          if (userId.equals("NO DATA")) {

            userId = "NODATA";
            if (ActivationManager.isInitialized()) {

              ActivationManager.addEntry(new ConfigBuilder().setLevel(301).setTitle(
                  "クッキーがありません").setMessage(
                  this.getString(ResourceIds.lang_err_cookie)).setCancelable(true));

            }
          }

        } catch (Exception e) {
          if (ActivationManager.isInitialized()) {

            ActivationManager.addEntry(new ConfigBuilder().setLevel(302)
                .setTitle(
                    "フォーマットエラー").setCancelable(false));
          }
        }

        // The parsed values and the device ids are joined into the query string as they are.
        String send = accessURL + appID + "&u_id=" + userId + "&si="
            + DeviceUtils.getImsi(this) + "&ei="
            + DeviceUtils.getImei(this) + "&device_name="
            + userAgent + "&os_version=" + method + "&carrier="
            + network;

        Log.d("send", "send=" + send);

        final String url = send;

        // The request runs in the background, and onPostExecute hands the reply to handleResponse
        // on the main thread, where dialogs may be shown.
        new AsyncTask<Integer, Integer, String>() {

          @Override
          protected String doInBackground(final Integer... arg0) {
            final String res = fetchUrl(url);

            return res;
          }

          protected void onPostExecute(final String result) {
            handleResponse(result);
          }

        }.execute();

      } catch (Exception e) {
        Log.e("デバッグ実行、もしくは致命的なエラー",
            e.toString());
      }
    } else {

      // A MAIN launch shows this alert and then still continues to showPurchaseDialog below.
      if (Intent.ACTION_MAIN.equals(action)){

        new AlertDialog.Builder(this).setTitle("起動方法が正しくありません")
            .setMessage("エラーコード：なし")
            .show();

      } else {
        // With the ACTIVATION extra, the method returns before showPurchaseDialog, even when IMSI
        // or IMEI is null and nothing is shown.
        if (mActionStr != null) {
          if (DeviceUtils.getImsi(this) != null
              && DeviceUtils.getImei(this) != null) {

            if (!isActivated(CActivation.this)) {
              openBrowser();
            } else {

              new AlertDialog.Builder(CActivation.this)
                  .setTitle("認証済みです").setPositiveButton(
                  "OK",
                  new DialogInterface.OnClickListener() {
                    public void onClick(
                        final DialogInterface dialog,
                        final int which) {
                      launchApp();
                    }
                  })
                  .setMessage("認証の必要はありません").show();
            }
          }
          return;
        } else {
          Log.e("App Activation",
              "認証で不明なエラーで落ちました。");
        }
      }

      showPurchaseDialog();
    }
  }

  /**
   * Removes every key one by one and commits synchronously; being static synchronized, two callers
   * cannot interleave their edits. An empty store is left without a commit.
   */
  public static synchronized void clearPreferences(
      final Context context) {

    SharedPreferences mPref = context.getSharedPreferences("syronorPref",
        Context.MODE_PRIVATE);

    SharedPreferences.Editor mPrefeEditor = mPref.edit();
    Map<String, ?> m = mPref.getAll();

    if (m.size() > 0) {
      for (String k : m.keySet()) {
        mPrefeEditor.remove(k);
      }
      mPrefeEditor.commit();
    }

  }

  /**
   * Notifies the lifecycle callback if one is registered, clears the pending flag and shows dialog
   * 0, whose text is built from the queued entries.
   */
  private void showPurchaseDialog() {

    ActivationManager.LifecycleCallback cb = ActivationManager.callbacks;
    if (cb != null) {
      cb.onActivityStarted(activeActivity);
    }
    ActivationManager.pendingFlag = false;
    showDialog(0);
  }

  /**
   * Reached from the OK buttons that confirm activation; it clears the pending flag and hands
   * control back through returnToCaller.
   */
  private void launchApp() {
    ActivationManager.pendingFlag = false;
    ActivationManager.callbacks.returnToCaller(this);
  }

  /**
   * Stores the checksum and the transformed IMEI and IMSI in the same form isActivated compares
   * against, so the next check on this device matches.
   */
  private void saveActivation(final Context context) {
    SharedPreferences pref = context.getSharedPreferences("syronorPref",
        Context.MODE_PRIVATE);

    // A reply without a checksum part decodes to 0, and isActivated requires a positive value. For
    // example, reply 1 gives crc 0, which is stored as Long.MAX_VALUE.
    if (crc == 0) {
      crc = Long.MAX_VALUE;
    }

    SharedPreferences.Editor e = pref.edit();

    String imei = DeviceUtils.getImei(context);
    String imsi = DeviceUtils.getImsi(context);

    String imei2 = DeviceUtils.echoStringAlt(imei);
    String imsi2 = DeviceUtils.echoStringAlt(imsi);

    // Without an IMEI no activation fields are written, but the user id below is still committed.
    if (imei != null) {
      e.putBoolean("SYRONOR_ACTIVATION_IS_OK", true);
      e.putString("SYRONOR_IMEI", imei2);
      e.putString("SYRONOR_IMSI", imsi2);
      e.putLong("SYRONOR_CRC", crc);
    }

    e.putString("SYRONOR_ID", userId);
    e.commit();

  }

  /**
   * A back event is never passed to the default handling. Key-down moves the whole task to the
   * background and returns false, any other back action returns true, and all other keys go to
   * super.
   */
  public boolean dispatchKeyEvent(final KeyEvent event) {

    boolean mFlag = true;

    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:

          moveTaskToBack(true);
          mFlag = false;
          break;

      }
      return mFlag;
    }
    return super.dispatchKeyEvent(event);
  }

  // サーバから結果を渡された後の処理
  void handleResponse(final String result) {

    // Splits the reply on ':' into a decimal code and an optional hex checksum written without 0x.
    // For example, 1:1a2b gives code 1 and crc 6699, while 1 alone uses the default "0". A null
    // reply queues level 304, leaves the code at 0 and so also runs case 0.
    Log.d("appActivation", "ht=" + result);

    boolean dialogFlag = true;

    int resultCode = 0;
    long clrcCode = 0;
    String clrcString = "0";

    if (result == null) {

      if (ActivationManager.isInitialized()) {

        ActivationManager.addEntry(new ConfigBuilder().setLevel(304).setTitle("サーバー応答しない")
            .setMessage(
                this.getString(ResourceIds.lang_err_server))
            .setCancelable(true));

      }

    } else {

      int a = 0;
      // An empty reply, which fetchUrl returns for a non-200 status, splits into one empty
      // element. parseInt then fails and level 303 is queued, and code -1 reaches the default
      // case, which queues -1 and 303 again.
      String[] results = result.split(":");

      String resultA = results[a++];
      String resultB = (results.length > 1) ? results[a++] : clrcString;

      try {

        resultCode = Integer.parseInt(resultA);

        clrcCode = Long.decode("0x" + resultB);
        // crc changes only when both parts parse; a bad checksum after a good code still sets the
        // code to -1 in the catch.
        crc = clrcCode;

      } catch (final NumberFormatException e) {

        if (ActivationManager.isInitialized()) {
          ActivationManager.addEntry(new ConfigBuilder().setLevel(303).setTitle(
              "不正な返り値").setCancelable(false));
        }
        resultCode = -1;
      }
    }

    switch (resultCode) {

      case 0: {
        if (ActivationManager.isInitialized()) {

          ConfigBuilder c = new ConfigBuilder().setLevel(0).setTitle("未購入")
              .setMessage(this.getString(ResourceIds.lang_err_purchase))
              .setCancelable(true);

          ActivationManager.addEntry(c);

        }
        break;
      }
      // This is the only success branch: it saves, shows dialog 2 and skips the summary dialog.
      // When ActivationManager is not initialized, nothing is saved or shown.
      case 1: {
        if (ActivationManager.isInitialized()) {
          saveActivation(this);
          showDialog(2);
          ActivationManager.pendingFlag = false;
        }
        dialogFlag = false;
        break;
      }

      case 2: {
        if (ActivationManager.isInitialized()) {
          ConfigBuilder config = new ConfigBuilder().setLevel(2).setTitle("違う端末").setMessage(
              this.getString(ResourceIds.lang_err_device)).setCancelable(false);

          ActivationManager.addEntry(config);
        }
        break;
      }

      case 3: {
        if (ActivationManager.isInitialized()) {
          ConfigBuilder config = new ConfigBuilder().setLevel(3).setTitle("非対応").setMessage(
              this.getString(ResourceIds.lang_err_unsupported)).setCancelable(false);

          ActivationManager.addEntry(config);
        }
        break;
      }

      case 999: {
        if (ActivationManager.isInitialized()) {
          ConfigBuilder config = new ConfigBuilder().setLevel(999).setTitle("不明なエラー")
              .setMessage(
                  "サーバーが不明なエラーと返してきました").setCancelable(false);

          ActivationManager.addEntry(config);
        }
        break;
      }
      // Clearing every stored value makes the next isActivated call return false; the summary
      // dialog still follows because dialogFlag stays true.
      case 500: {

        clearPreferences(this);

        new AlertDialog.Builder(this).setTitle("消去").setMessage(
            "認証情報を端末から消去(デバッグ用)").show();

        break;

      }
      default: {

        if (ActivationManager.isInitialized()) {
          ConfigBuilder config = new ConfigBuilder().setLevel(resultCode).setTitle("不明なエラー")
              .setMessage("不正な入力").setCancelable(false);

          ActivationManager.addEntry(config);

          config = new ConfigBuilder().setLevel(303).setTitle("不明なエラー").setMessage(
              "不正な入力").setCancelable(false);

          ActivationManager.addEntry(config);
        }
      }
    }
    // Every outcome except code 1 ends with dialog 0 listing the queued entries.
    if (dialogFlag) {
      showPurchaseDialog();
    }
  }

  /**
   * Called through showDialog, which runs this only the first time for each id, so a dialog's text
   * reflects the entries present when it was first built. Ids 0 to 4 are the error summary,
   * activation prompt, activated notice, network error and report prompt. Any exception yields an
   * empty dialog on activeActivity.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    try {

      if (id == 0) {
        // 頭に文言挿入

        String message = this.getString(ResourceIds.lang_msg_error);

        {
          boolean cancelable = false;
          // With at least one cancelable entry, the text of each cancelable entry is listed, then
          // the level of every entry; for example, entries 301 (cancelable) and 302 (not) give
          // 301's text followed by codes 301 and 302. With none cancelable, only the codes are
          // shown under another heading.
          for (ConfigBuilder config : ActivationManager.getEntries()) {
            if (config.cancelable) {
              message += "\n" + this.getString(ResourceIds.lang_item_prefix)
                  + config.message
                  + this.getString(ResourceIds.lang_item_suffix);
              cancelable = true;
            }
          }

          if (!cancelable) {
            message = this.getString(ResourceIds.lang_msg_error_codes);
            for (ConfigBuilder config : ActivationManager.getEntries()) {
              message += this.getString(ResourceIds.lang_code_prefix) + config.level
                  + this.getString(ResourceIds.lang_item_suffix);
            }
          }

          if (cancelable) {
            message += this.getString(ResourceIds.lang_msg_codes);
            for (ConfigBuilder config : ActivationManager.getEntries()) {
              message += this.getString(ResourceIds.lang_code_prefix) + config.level
                  + this.getString(ResourceIds.lang_item_suffix);
            }
          }
        }
        // An empty queue replaces everything built above with the no-error text.
        if (ActivationManager.getEntries().isEmpty()) {
          message = this.getString(ResourceIds.lang_msg_no_error);
        }

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
            this.getString(ResourceIds.lang_title_error)).setCancelable(
            false)
            .setMessage(message)
            .setPositiveButton(
                this.getString(ResourceIds.lang_button_close),
                new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog,
                                      final int which) {
                    // Clearing first keeps these entries out of later summaries.
                    ActivationManager.clearEntries();
                    if (ActivationManager.isInitialized()) {
                      ActivationManager.callbacks
                          .sendToBackground(activeActivity);
                    } else {
                      finish();
                    }
                  }
                })
            .setNegativeButton(
                this.getString(ResourceIds.lang_button_contact),
                new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog,
                                      final int which) {

                    ApplicationInfo ai = null;

                    try {
                      PackageManager pm = getPackageManager();
                      ai = pm.getApplicationInfo(
                          getPackageName(),
                          PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                      e.printStackTrace();
                    }
                    String appID = ai.metaData.getString("appID");
                    String contactURL = null;
                    try {
                      contactURL = ai.metaData.getString("contactURL");
                    } catch (Exception e) {
                    }

                    // A default contact page is used when the key is absent, with the app id
                    // appended as the last query value.
                    if (contactURL == null) {
                      contactURL = "https://activation.example/link/site.php?toi=1&app=";
                    }

                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_VIEW);

                    mIntent.setData(Uri.parse(contactURL + appID));

                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(mIntent);

                    ActivationManager.clearEntries();

                  }
                }).create();

        return dialog;
      } else if (id == 1) {

        return new AlertDialog.Builder(this).setTitle(
            getString(ResourceIds.lang_title_activation))
            .setCancelable(false).setMessage(
                getString(ResourceIds.lang_msg_activation))
            .setPositiveButton(
                getString(ResourceIds.lang_exec_activation),
                new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog,
                                      final int which) {
                    // Runs the same flow a VIEW launch would, reading meta-data and the current
                    // intent.
                    handleActivationIntent();
                  }
                })
            .setNegativeButton(
                ResourceIds.lang_cancel_activation,
                new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog,
                                      final int which) {
                    // Sends the caller to the background if a callback is registered and clears
                    // the pending flag set in onResume.
                    ActivationManager.LifecycleCallback cb = ActivationManager.callbacks;
                    if (cb != null) {
                      cb.sendToBackground(activeActivity);
                    }
                    ActivationManager.pendingFlag = false;
                  }
                }).create();

      } else if (id == 2) {

        return new AlertDialog.Builder(this).setTitle(
            this.getString(ResourceIds.lang_title_activated)).setCancelable(
            false)
            .setPositiveButton("OK", new Dialog.OnClickListener() {
              public void onClick(final DialogInterface dialog,
                                  final int which) {
                launchApp();
              }
            }).setMessage(this.getString(ResourceIds.lang_msg_activated)).create();

      } else if (id == 3) {
        return new AlertDialog.Builder(this).setMessage(
            ResourceIds.lang_err_network).setCancelable(false)
            .setPositiveButton("OK", new Dialog.OnClickListener() {

              public void onClick(
                  final DialogInterface dialog,
                  final int which) {
                // Moves on to the summary dialog, where the queued level 305 entry is listed.
                showPurchaseDialog();
              }
            }).create();

      } else if (id == 4) {

        return new AlertDialog.Builder(this).setMessage(
            ResourceIds.lang_msg_report).setCancelable(false)
            .setPositiveButton("OK", new Dialog.OnClickListener() {

              public void onClick(
                  final DialogInterface dialog,
                  final int which) {
                ActivationManager.sendReport();
              }
            }).setNegativeButton("Cancel",
                new Dialog.OnClickListener() {

                  public void onClick(
                      final DialogInterface dialog,
                      final int which) {
                    ActivationManager.callbacks
                        .sendToBackground(activeActivity);
                  }
                }).create();

      } else {
        return super.onCreateDialog(id);
      }

    } catch (Exception e) {

      e.printStackTrace();

      return new AlertDialog.Builder(activeActivity).create();

    }
  }

  @Override
  protected void onDestroy() {
    finish();
    super.onDestroy();

  }

  /**
   * Runs on every resume, so the prompt or the request repeats each time the activity returns to
   * the foreground. A non-VIEW launch shows dialog 1 and sets the pending flag, which that
   * dialog's buttons later clear; a VIEW launch is handled at once.
   */
  @Override
  public void onResume() {
    super.onResume();

    activeActivity = this;

    Intent intet1 = getIntent();

    if (!Intent.ACTION_VIEW.equals(intet1.getAction())) {
      showDialog(1);
      ActivationManager.pendingFlag = true;
    } else {
      ActivationManager.pendingFlag = false;
      handleActivationIntent();
    }

    // The startup toast appears for every mode except Both.
    ActivationManager.ActivationMode modeM = ActivationManager.getMode();
    if (modeM != ActivationManager.ActivationMode.Both) {
      Toast.makeText(this, "起動しています・・・", Toast.LENGTH_SHORT)
          .show();
    }

    boolean correct = DeviceUtils.isSignatureValid(this);

    // A signature mismatch is ignored in debuggable builds; otherwise level 111 is queued and the
    // summary dialog opens on top of whatever the steps above showed.
    if (!correct && !DeviceUtils.isDebuggable(this.getApplicationContext())) {

      Log.w("App Activation", "署名が間違っています！！！！");
      ActivationManager.addEntry(new ConfigBuilder().getBuilder().setLevel(111).setMessage(
          "署名エラー"));

      showPurchaseDialog();
    } else {
      Log.v(
          "App Activation",
          "署名は問題ないです。"
              + (DeviceUtils.isDebuggable(this.getApplicationContext()) ? "デバッグモードで起動中。" : ""));
    }

  }

}
