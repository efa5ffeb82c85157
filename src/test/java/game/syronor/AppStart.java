/*
 * Launches the app's launcher activity from the manifest's launch intent while the release house
 * server runs, waits on the main looper for a consent page, a dialog or a finishing activity, and
 * prints which of these was reached.
 */
package game.syronor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import releasehouse.ReleaseHouseServer;

/**
 * Starts the app as its users do: the manifest's launcher activity, with the stand-in release
 * house server running, then prints the screen reached and what it shows. Run it with
 * mvn test -Dtest=AppStart (the README's start command); the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ReleaseHouseServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage reads the manifest's launcher entry, so the run follows
		// whichever activity the manifest names.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		WebView webView = activity.findViewById(R.id.consent_webview);
		// Waiting stops at whichever comes first: the consent WebView becomes visible, any dialog
		// appears, or the activity finishes; after ten seconds runUntil fails.
		MainLooper.runUntil(() -> webView.isShown() || ShadowDialog.getLatestDialog() != null || activity.isFinishing());

		System.out.println("Screen: " + activity.getClass().getName());
		if (webView.isShown()) {
			// The printed page is the HTML last passed to loadDataWithBaseURL, not a rendered
			// page.
			System.out.println("Shows the consent page:\n" + shadowOf(webView).getLastLoadDataWithBaseURL().data);
		} else if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("Shows the alert: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		} else {
			// Prints null when the activity started nothing.
			System.out.println("Went on to: " + shadowOf(activity).getNextStartedActivity());
		}
	}
}
