/*
 * Gives tests one polling loop over Robolectric's paused main looper.
 */
package game.syronor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Helpers the tests share.
 */
public final class MainLooper {

	/**
	 * Runs the main looper until the condition holds: background work (downloads, the stand-ins'
	 * answers) posts its results there. Fails after ten seconds.
	 */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so one that already holds returns without sleeping; each
		// further round sleeps 10 ms so other threads can post their results, then idles the
		// looper to run them.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
