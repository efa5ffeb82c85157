/*
 * Tests ActivationManager's mode handling, its entry log with callback and mail report, and
 * GActivation's refusal path. The manager is a process-wide singleton guarded by a static
 * initialized flag, so setUp and init clear that flag by reflection to let each test run init
 * again. setUp also swaps in a callback that records every added ConfigBuilder and every activity
 * sent to the background in seen.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.a.a.device.ConfigBuilder;

import game.syronor.MainLooper;
import game.syronor.R;

import magitec.android.midp.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {
	private Application app;
	/**
	 * Holds ConfigBuilder entries and activities in arrival order; tests read index 0 or call
	 * contains.
	 */
	final List<Object> seen = new ArrayList<Object>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(ActivationManager.class, "initialized", false);
		// The inner-class creation is bound to the singleton instance; sendToBackground calls
		// super after recording so the manager's own handling still runs.
		ActivationManager.callbacks = ActivationManager.getInstance().new LifecycleCallback() {
			@Override
			protected void onEntryAdded(ConfigBuilder cb) {
				seen.add(cb);
			}

			@Override
			protected void sendToBackground(Activity activity) {
				seen.add(activity);
				super.sendToBackground(activity);
			}
		};
	}

	/**
	 * Starts the manager afresh, as the app's first start does.
	 */
	static ActivationManager init(ActivationManager.ActivationMode mode) {
		ReflectionHelpers.setStaticField(ActivationManager.class, "initialized", false);
		return ActivationManager.getInstance().init(RuntimeEnvironment.getApplication(), mode);
	}

	/**
	 * Pops the next started intent from the application, or null when none is queued; each call
	 * consumes one intent.
	 */
	private String started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void theGameStartLeadsToGoogleActivationsRefusal() throws Exception {
		// Starting MIDlet queues GActivation; the test then runs it until its purchase-error
		// dialog appears, with a level 0 entry recorded.
		Robolectric.setupActivity(MIDlet.class);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GActivation.class.getName(), intent.getComponent().getClassName());
		GActivation activity = Robolectric.buildActivity(GActivation.class, intent).setup().get();
		MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.lang_err_purchase), shadowOf(dialog).getMessage());
		assertEquals(0, ((ConfigBuilder) seen.get(0)).level);
		// Confirming the dialog sends the activity to the background, clears the entries and
		// leaves both GActivation and the manager unactivated.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.runUntil(() -> seen.contains(activity));
		assertTrue(ActivationManager.getEntries().isEmpty());
		assertFalse(GActivation.isActivated(app));
		assertFalse(ActivationManager.getInstance().isActivated());
	}

	@Test
	public void eachModeStartsItsActivation() {
		// manager is the singleton, so each later init resets and reconfigures this same object.
		ActivationManager manager = init(ActivationManager.ActivationMode.Auto);
		manager.startActivation();
		assertEquals(GActivation.class.getName(), started());
		assertFalse(manager.isActivated());

		init(ActivationManager.ActivationMode.Syronor).startActivation();
		Intent syronor = shadowOf(app).getNextStartedActivity();
		assertEquals(CActivation.class.getName(), syronor.getComponent().getClassName());
		assertEquals("GO", syronor.getStringExtra("ACTIVATION"));
		assertFalse(manager.isActivated());

		// In Both mode successive startActivation calls alternate GActivation, CActivation,
		// GActivation.
		init(ActivationManager.ActivationMode.Both);
		manager.startActivation();
		manager.startActivation();
		manager.startActivation();
		assertEquals(GActivation.class.getName(), started());
		assertEquals(CActivation.class.getName(), started());
		assertEquals(GActivation.class.getName(), started());
		assertFalse(manager.isActivated());

		// Disabled mode starts nothing and counts as activated at once.
		init(ActivationManager.ActivationMode.Disabled).startActivation();
		assertNull(started());
		assertTrue(manager.isActivated());
		// Without clearing initialized, a second init returns the same manager and keeps Disabled
		// instead of switching to Android.
		assertSame(manager, manager.init(app, ActivationManager.ActivationMode.Android));
		assertEquals(ActivationManager.ActivationMode.Disabled, ActivationManager.getMode());
	}

	@Test
	public void entriesReachTheCallbackAndTheReport() {
		init(ActivationManager.ActivationMode.Syronor);
		// addEntry hands the entry straight to the callback, before any report is sent.
		ConfigBuilder entry = new ConfigBuilder().setLevel(304).setMessage("no answer");
		ActivationManager.addEntry(entry);
		assertSame(entry, seen.get(0));
		// The report is a mailto SENDTO intent whose text starts with report_header and holds one
		// line each for the app, the init mode and every entry as level:"message".
		ActivationManager.sendReport();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(app.getString(R.string.report_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(app.getString(R.string.report_header)));
		assertTrue(text.contains("App:game.syronor\n"));
		assertTrue(text.contains("Init:Syronor\n"));
		assertTrue(text.contains("304:\"no answer\"\n"));
		ActivationManager.clearEntries();
		assertTrue(ActivationManager.getEntries().isEmpty());
	}

	@Test
	public void anUnsignedDebugAppDoesNotLicense() {
		PackageInfo debug = new PackageInfo();
		// With a package of this name installed in the shadow package manager, Android mode still
		// starts GActivation and stays unactivated.
		debug.packageName = "jp.syronor.activation.debug";
		shadowOf(app.getPackageManager()).installPackage(debug);
		ActivationManager manager = init(ActivationManager.ActivationMode.Android);
		manager.startActivation();
		assertEquals(GActivation.class.getName(), started());
		assertFalse(manager.isActivated());
	}
}
