/*
 * Runs CActivation in Syronor mode against the local release house server, checking its dialogs,
 * the browser round trip, the entry levels each outcome records and the stop for a release build.
 * setUp marks the app debuggable, gives the telephony shadow fixed identifiers and re-runs
 * ActivationManager init, so each test starts with a fresh manager. The helpers read dialog text
 * and the recorded levels and press dialog buttons.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.a.a.device.ConfigBuilder;

import game.syronor.MainLooper;
import game.syronor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import releasehouse.ReleaseHouseServer;

@RunWith(RobolectricTestRunner.class)
public class CActivationTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		ReleaseHouseServer.start();
		app = RuntimeEnvironment.getApplication();
		// Every test runs with the debuggable flag except
		// aReleaseBuildWithoutTheReleaseSignatureIsStopped, which clears it to reach level 111.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setImei("350000000000001");
		shadowOf(telephony).setSubscriberId("440100000000001");
		ActivationManagerTest.init(ActivationManager.ActivationMode.Syronor);
	}

	private static CActivation launch(Intent intent) {
		return Robolectric.buildActivity(CActivation.class, intent).setup().get();
	}

	private CActivation launchForActivation() {
		return launch(new Intent(app, CActivation.class).putExtra("ACTIVATION", "GO"));
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static List<Integer> levels() {
		List<Integer> levels = new ArrayList<Integer>();
		for (ConfigBuilder entry : ActivationManager.getEntries()) levels.add(entry.level);
		return levels;
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the button's handler posts to the main looper before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theBrowsersReturnIsCertifiedAndRefused() throws Exception {
		CActivation activity = launchForActivation();
		assertEquals(app.getString(R.string.lang_msg_activation), message(ShadowAlertDialog.getLatestAlertDialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The positive button opens a browser on the server's cookieget link with app_code and an
		// stime parameter whose value is not checked.
		assertTrue(browser.getDataString().startsWith("http://127.0.0.1:18080/link/cookieget?app_code=SYRONOR01&stime="));

		CActivation back = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("syronor://activation?u_id=42&ua=Phone&os=15&carrier=Net")));
		MainLooper.runUntil(() -> !ActivationManager.getEntries().isEmpty());
		assertEquals(List.of(0), levels());
		String shown = message(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shown.startsWith(app.getString(R.string.lang_msg_error)));
		assertTrue(shown.contains(app.getString(R.string.lang_err_purchase)));
		assertFalse(CActivation.isActivated(app));
		assertFalse(ActivationManager.getInstance().isActivated());

		// The negative button opens the app's contact page and clears the recorded entries.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://127.0.0.1:18080/link/contact?app=SYRONOR01", shadowOf(back).getNextStartedActivity().getDataString());
		assertTrue(ActivationManager.getEntries().isEmpty());
	}

	@Test
	public void noNetworkShowsItsDialog() {
		// With no active network, the positive button shows the network error and records 305;
		// pressing again shows a dialog that still contains that message.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launchForActivation();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.lang_err_network), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(List.of(305), levels());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains(app.getString(R.string.lang_err_network)));
	}

	@Test
	public void eachAnswerIsRecorded() {
		CActivation activity = launchForActivation();
		// The five answers (null, non-numeric, colon-separated and two plain numbers) leave eight
		// entries in this order, so some answers record more than one level.
		activity.handleResponse(null);
		activity.handleResponse("abc");
		activity.handleResponse("2:1f");
		activity.handleResponse("3");
		activity.handleResponse("999");
		assertEquals(List.of(304, 0, 303, -1, 303, 2, 3, 999), levels());
		// With SYRONOR_ID stored, answer 500 empties the whole syronorPref preferences file.
		app.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).edit().putString("SYRONOR_ID", "42").commit();
		activity.handleResponse("500");
		assertTrue(app.getSharedPreferences("syronorPref", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void aReleaseBuildWithoutTheReleaseSignatureIsStopped() {
		// Without the debuggable flag the launch records 111 and shows a startup toast; confirming
		// clears the entries and the back key is then not consumed.
		app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		CActivation activity = launchForActivation();
		assertEquals(List.of(111), levels());
		assertEquals("起動しています・・・", ShadowToast.getTextOfLatestToast());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ActivationManager.getEntries().isEmpty());
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
