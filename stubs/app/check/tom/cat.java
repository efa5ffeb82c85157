package check.tom;

import android.app.Activity;

/**
 * Stand-in for an outside library that the consent screen calls first thing in onCreate. Its
 * code is not in these sources and nothing reads a result from it, so the stand-in does nothing.
 */
public final class cat {

	public static void get(Activity activity) {
	}
}
