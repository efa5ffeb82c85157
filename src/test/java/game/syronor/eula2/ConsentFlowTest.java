/*
 * Runs ConsentActivity against the local release house server and checks what ConsentManager
 * stores: consent per language, versions and pages. Tests launch the activity, wait until it shows
 * the consent WebView, an alert or finishes, then act through the page's JavaScript bridge the way
 * the HTML buttons do. Version strings are comma lists of version_language pairs such as
 * 1_en,1_ja, compared as stored and after saveVersions merges in downloaded ones. metaData edits
 * the installed package's manifest meta-data so a test can change a URL or flag.
 */
package game.syronor.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.a.a.consent.ConsentManager;

import game.syronor.MainLooper;
import game.syronor.R;

import magitec.android.midp.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import releasehouse.ReleaseHouseServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {
	private Context context;
	private ConsentManager store;

	@Before
	public void setUp() throws Exception {
		ReleaseHouseServer.start();
		context = RuntimeEnvironment.getApplication();
		store = new ConsentManager(context);
	}

	static Bundle metaData(Context context) {
		// The internal mutable PackageInfo is the shadow's own, so puts here are seen by later
		// reads of the manifest meta-data within the test.
		return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
	}

	private ConsentActivity launch(Intent intent) throws Exception {
		ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
		// Returns as soon as any of the three outcomes is reached, so callers check which one they
		// got.
		MainLooper.runUntil(() -> page(activity) != null || ShadowAlertDialog.getLatestAlertDialog() != null || activity.isFinishing());
		return activity;
	}

	private ConsentActivity launch() throws Exception {
		return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	private static String page(ConsentActivity activity) {
		WebView webView = activity.findViewById(R.id.consent_webview);
		// A hidden WebView yields null, which is how the second launch shows that no page was
		// loaded.
		return webView.isShown() ? shadowOf(webView).getLastLoadDataWithBaseURL().data : null;
	}

	private static void press(ConsentActivity activity, String button, String args) throws Exception {
		// syronorEulaAndroid is the JavaScript interface name the page calls; each button is a
		// method on it taking one String.
		Object bridge = shadowOf((WebView) activity.findViewById(R.id.consent_webview)).getJavascriptInterface("syronorEulaAndroid");
		Method method = bridge.getClass().getMethod(button, String.class);
		// setAccessible lets the reflective call through even when the bridge class itself is not
		// public.
		method.setAccessible(true);
		method.invoke(bridge, args);
	}

	@Test
	@Config(qualifiers = "ja")
	public void agreeingLeadsToTheGameAndIsRemembered() throws Exception {
		ConsentActivity first = launch();
		assertTrue(page(first).contains("<!--eula_agreement_confirmation_ja.html-->"));
		assertTrue(ConsentManager.getPrivacyPolicyHtml(context, "en").contains("Privacy policy"));
		// Agree goes on to MIDlet, finishes the activity and records ja as the consent language.
		press(first, "Agree", "FundingChoicesSkip=false");
		assertEquals(MIDlet.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertEquals("ja", ConsentManager.getConsentLanguage(context));

		// Once agreed, a launch finishes without showing a page and forwards to MIDlet.
		ConsentActivity second = launch();
		assertTrue(second.isFinishing());
		assertNull(page(second));
		assertEquals(MIDlet.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1_en,1_ja", ConsentManager.getConsentVersion(context));

		// The en policy is newer than the stored one, ja unchanged: consent is asked for again.
		store.savePrivacyPolicyVersion("0_en,1_ja");
		ConsentActivity third = launch();
		assertTrue(page(third).contains("<!--eula_agreement_confirmation_ja.html-->"));
		press(third, "Agree", "");
		assertEquals(MIDlet.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
		// After the renewed consent, the privacy policy screen opened from the game shows the ja
		// policy.
		Activity game = Robolectric.setupActivity(MIDlet.class);
		EulaActivity2.showPrivacyPolicy(game);
		EulaActivity2 policy = Robolectric.buildActivity(EulaActivity2.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf((WebView) policy.findViewById(R.id.eula_webview)).getLastLoadDataWithBaseURL().data.contains("<!--eula_ja.html-->"));
	}

	@Test
	public void newVersionsReplaceStoredPagesAndConsent() throws Exception {
		ConsentActivity activity = launch();
		store.saveConsent("en", "");
		store.saveConsent("ja", "");
		// A call carrying only a large version number on both lines leaves the en consent in
		// place.
		activity.saveVersions("page_ver=99999999\n", "eula_ver=99999999\n");
		assertTrue(store.hasConsent("en"));

		// A page_ver of 2_en drops only the en consent, merges the list into 1_ja,2_en, and stores
		// the en page from its start marker through the end marker line, leaving out the line
		// after it.
		activity.saveVersions("page_ver=2_en\n<!--eula_agreement_confirmation_en.html-->\nnew\n<!--end-->\ntail\n", "");
		assertFalse(store.hasConsent("en"));
		assertTrue(store.hasConsent("ja"));
		assertEquals("1_ja,2_en", ConsentManager.getConsentVersion(context));
		assertEquals("<!--eula_agreement_confirmation_en.html-->\nnew\n<!--end-->\n", ConsentManager.getConsentHtml(context, "en"));

		store.saveConsent("en", "");
		// A policy change to 2_ja drops the ja consent, and the en consent, saved again just
		// before with its policy version still 1, is dropped as well.
		activity.saveVersions("", "eula_ver=1_en,2_ja\n<!--eula_ja.html-->\npolicy\n<!--end-->\n");
		assertFalse(store.hasConsent("ja"));
		assertEquals("1_en,2_ja", ConsentManager.getPrivacyPolicyVersion(context));
		assertFalse(store.hasConsent("en"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void languageComesFromTheLocaleWithFallbacks() throws Exception {
		// With the zh-TW locale and no zh-Hant in the stored version list, the English page is
		// shown.
		ConsentActivity activity = launch();
		assertTrue(page(activity).contains("_en.html"));

		// Once the list names zh-Hant and its pages are stored, loadConsentPage shows the stored
		// zh-Hant page as is; when the list drops zh-Hant again it falls back to ja, not en.
		store.saveConsentFormVersion("1_ja,1_zh-Hant");
		store.saveConsentFormPage("zh-Hant page", "zh-Hant");
		store.savePrivacyPolicyPage("zh-Hant policy", "zh-Hant");
		activity.loadConsentPage();
		assertEquals("zh-Hant page", page(activity));

		store.saveConsentFormVersion("1_ja");
		activity.loadConsentPage();
		assertTrue(page(activity).contains("_ja.html"));
	}

	@Test
	public void noPagesShowTheErrorAlert() throws Exception {
		// An empty confirmationPageURL leaves no page to show: the error alert appears and its
		// button finishes the activity.
		metaData(context).putString("confirmationPageURL", "");
		ConsentActivity activity = launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.error_message), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.runUntil(activity::isFinishing);
	}

	@Test
	public void pageButtonsAndBackKey() throws Exception {
		ConsentActivity activity = launch();
		press(activity, "Viewprivacypolicy", "");
		Intent policy = shadowOf(activity).getNextStartedActivity();
		assertEquals(EulaActivity2.class.getName(), policy.getComponent().getClassName());
		// Viewprivacypolicy passes the en policy HTML to EulaActivity2 as the
		// SYRONOR_PRIVACY_POLICY extra.
		assertEquals(ConsentManager.getPrivacyPolicyHtml(context, "en"), policy.getStringExtra("SYRONOR_PRIVACY_POLICY"));

		// Back is consumed: a toast shows and the activity stays open, while Disagree finishes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(context.getString(R.string.back_key_message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		press(activity, "Disagree", "");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetWithAdConsentGoesToFundingChoices() throws Exception {
		// AdMob flag 1 plus a FundingChoicesActivity class name, here EulaActivity2, make an
		// agreement without skip go to that class.
		metaData(context).putInt("syronorAdMobFlag", 1);
		metaData(context).putString("FundingChoicesActivity", EulaActivity2.class.getName());
		ConsentActivity skipped = launch();
		// With FundingChoicesSkip=true the agreement goes to MIDlet even though the flag is set.
		press(skipped, "Agree", "FundingChoicesSkip=true");
		assertEquals(MIDlet.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

		// startReset removes the en consent and queues the intent that restarts ConsentActivity;
		// agreeing there without skip reaches the configured class with SYRONOR_UMP_RESET set.
		ConsentActivity.startReset(skipped);
		Intent reset = shadowOf(skipped).getNextStartedActivity();
		assertFalse(store.hasConsent("en"));
		ConsentActivity activity = launch(reset);
		press(activity, "Agree", "FundingChoicesSkip=false");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EulaActivity2.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("SYRONOR_UMP_RESET", false));
	}
}
