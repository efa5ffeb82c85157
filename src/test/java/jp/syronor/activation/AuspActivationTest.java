/*
 * Robolectric tests that build AuspActivation against the stub client a, whose refusal code each
 * test sets through refuseWith before the activity starts, and then read the toast, the dialog or
 * the finishing state it ends in. The helper check waits until one of those ends is reached. A
 * stored authorization flag with an expiry in KDDI_AUTH preferences decides whether any check runs
 * at all.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.a.a.b.a;

import game.syronor.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuspActivationTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// refuseWith keeps its code and intent in static fields, so this puts back code 0 with no
		// intent; otherwise a code set by an earlier test would carry into the next one.
		a.refuseWith(0, null);
	}

	private AuspActivation check() throws Exception {
		AuspActivation activity = Robolectric.buildActivity(AuspActivation.class).setup().get();
		// The stub answers by posting to the main looper, so nothing is decided at setup; this
		// waits until either a dialog exists or the activity is finishing, the two end states the
		// tests expect.
		MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || activity.isFinishing());
		return activity;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aNonMemberIsStopped() throws Exception {
		// The flag is true but its expiry is 1 ms in the past, so the test expects the cache to be
		// ignored, the check to run and the default code 0 to refuse it.
		app.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE).edit()
				.putBoolean("KDDI_AUTH_OK", true).putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() - 1).commit();
		check();
		assertEquals("認証を行います", ShadowToast.getTextOfLatestToast());
		assertEquals("au スマートパスの入会状態が確認できませんでした。", dialogMessage());
		// After that refusal the stored true flag must no longer count as authorized.
		assertFalse(AuspActivation.isAuthorized(app));
	}

	@Test
	public void aCachedAuthorizationSkipsTheCheck() {
		// A fresh authorization is saved first; the assertions follow setup directly, without
		// running the looper, and expect no toast, no dialog and an open activity.
		AuspActivation.saveAuthorization(app);
		AuspActivation activity = Robolectric.buildActivity(AuspActivation.class).setup().get();
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void eachRefusalEndsInItsDialog() throws Exception {
		// Codes pair with message fragments by index, so both arrays must keep the same length and
		// order.
		int[] codes = {-1, -2, -3, -5, -7, -98, -99};
		String[] messages = {"通信に失敗", "KDDIのサーバーと通信", "メンテナンス中", "アップデート中", "回数が多すぎ", "接続できません", "再起動"};
		for (int i = 0; i < codes.length; i++) {
			// Without this reset, check would stop at once on the previous code's dialog and the
			// assertion would read that dialog's text.
			ShadowAlertDialog.reset();
			a.refuseWith(codes[i], null);
			check();
			assertTrue(codes[i] + ": " + dialogMessage(), dialogMessage().contains(messages[i]));
		}
	}

	@Test
	public void eachRefusalEndsInItsToast() throws Exception {
		// These codes should finish the activity and show a toast rather than a dialog; -4 and -9
		// expect the same fragment.
		int[] codes = {-4, -6, -8, -9, -40, -50};
		String[] toasts = {"パスワードを確認", "アップデートが必要", "不明な入力値", "パスワードを確認", "設定を行って", "不明なエラー"};
		for (int i = 0; i < codes.length; i++) {
			a.refuseWith(codes[i], null);
			AuspActivation activity = check();
			assertTrue(activity.isFinishing());
			// check returns as soon as the activity is finishing, so the looper is idled before
			// the latest toast is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(codes[i] + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(toasts[i]));
		}
	}

	@Test
	public void anInvalidAuIdHandsOnTheGivenIntent() throws Exception {
		// Any intent serves; the stub puts it in the result map under "intent", and the test
		// checks that this same intent is started.
		Intent settings = new Intent(Intent.ACTION_VIEW, Uri.parse("https://au.example/settings"));
		a.refuseWith(-93, settings);
		AuspActivation activity = check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogMessage().startsWith("au IDの設定が無効"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the activity to finish after the click before reading which activity it
		// started.
		MainLooper.runUntil(activity::isFinishing);
		assertEquals(settings, shadowOf(activity).getNextStartedActivity());
	}
}
