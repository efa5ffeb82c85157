/*
 * Exercises the dialogs that checkAndUpdate shows over a running game, the EulaActivity2 policy
 * screen and the older EulaActivity. Each test first stores consent or pages through
 * ConsentManager or shared preferences, then reads the HTML handed to the eula WebView and the
 * intents the screens start. shown pulls that HTML from the WebView shadow.
 */
package game.syronor.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import com.a.a.consent.ConsentManager;
import com.a.a.consent.EulaDialog;

import game.syronor.MainLooper;
import game.syronor.R;
import game.syronor.eula.EulaActivity;

import magitec.android.midp.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static String shown(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.eula_webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void dialogsOfferPolicyAgreementAndReset() throws Exception {
		// With en consent saved, checkAndUpdate on the game shows a dialog whose show button opens
		// EulaActivity2 and dismisses it.
		new ConsentManager(context).saveConsent("en", "");
		Activity caller = Robolectric.setupActivity(MIDlet.class);
		ConsentActivity.checkAndUpdate(caller);
		// The dialog appears through background work, so the test waits until the main looper
		// delivers it.
		MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		eula.findViewById(R.id.show_button).performClick();
		assertEquals(EulaActivity2.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
		assertFalse(eula.isShowing());

		ConsentActivity.checkAndUpdate(caller);
		// Each further call builds a new dialog; the wait compares against the previous one so the
		// old dialog is not mistaken for it.
		MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != eula);
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		second.findViewById(R.id.dont_button).performClick();
		assertFalse(second.isShowing());

		ConsentActivity.checkAndUpdate(caller);
		MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != second);
		// The agree button leads to a notice alert; confirming it restarts ConsentActivity with
		// SYRONOR_RESET and removes the en consent.
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
		MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& context.getString(R.string.notice_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.runUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
		Intent reset = shadowOf(caller).getNextStartedActivity();
		assertEquals(ConsentActivity.class.getName(), reset.getComponent().getClassName());
		assertTrue(reset.getBooleanExtra("SYRONOR_RESET", false));
		assertFalse(new ConsentManager(context).hasConsent("en"));

		// A dismissed EulaDialog can be shown again from the same object.
		EulaDialog reused = new EulaDialog(caller);
		reused.show();
		reused.view.findViewById(R.id.dont_button).performClick();
		reused.show();
		assertTrue(reused.dialog.isShowing());
	}

	@Test
	public void policyScreenShowsTheAgreedPageAndReturns() {
		// With ja consent and a ja policy page stored, showPrivacyPolicy displays that stored page
		// verbatim with a Japanese close label.
		new ConsentManager(context).saveConsent("ja", "");
		new ConsentManager(context).savePrivacyPolicyPage("<p>policy ja</p>", "ja");
		Activity caller = Robolectric.setupActivity(MIDlet.class);
		EulaActivity2.showPrivacyPolicy(caller);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		EulaActivity2 policy = Robolectric.buildActivity(EulaActivity2.class, intent).setup().get();
		assertEquals("<p>policy ja</p>", shown(policy));
		Button close = policy.findViewById(R.id.eula_bt_close);
		assertEquals("閉じる", close.getText().toString());
		close.performClick();
		Intent back = shadowOf(policy).getNextStartedActivity();
		assertEquals(MIDlet.class.getName(), back.getComponent().getClassName());
		// Closing returns to MIDlet with FLAG_ACTIVITY_CLEAR_TOP and finishes the policy screen.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(policy.isFinishing());

		// HTML passed in directly is shown as given; for en the close button carries another
		// label, and the back key finishes the screen.
		EulaActivity2.showPrivacyPolicyHtml(caller, "<p>given</p>", "en");
		EulaActivity2 given = Robolectric.buildActivity(EulaActivity2.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		assertEquals("<p>given</p>", shown(given));
		assertNotEquals("閉じる", ((Button) given.findViewById(R.id.eula_bt_close)).getText().toString());
		given.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(given.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja")
	public void legacyEulaShowsTheBundledSectionForTheLocale() {
		// nextActivity is static, so each test sets it before launching; closing starts it.
		EulaActivity.nextActivity = MIDlet.class;
		EulaActivity eula = Robolectric.setupActivity(EulaActivity.class);
		// Under the ja locale the bundled text shows only the Japanese section.
		assertTrue(shown(eula).contains("使用許諾契約"));
		assertFalse(shown(eula).contains("End user"));
		eula.findViewById(R.id.eula_bt_close).performClick();
		assertEquals(MIDlet.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void legacyEulaPrefersTheStoredText() {
		context.getSharedPreferences("SYRONOR_EULA", Context.MODE_PRIVATE).edit()
				.putString("EULA_STRING", "eulalang=ja\n<HTML>ja</HTML>\neulalang=en\n<HTML>stored en</HTML>\nafter\n").commit();
		EulaActivity.nextActivity = MIDlet.class;
		EulaActivity eula = Robolectric.setupActivity(EulaActivity.class);
		assertEquals("<HTML>stored en</HTML>\n", shown(eula));
		// Back is consumed and moves on to nextActivity like the close button.
		assertTrue(eula.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MIDlet.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
	}
}
