package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play's licence check, which cannot be reached here. It always refuses:
 * the answer comes on the main thread, as the real service's would, and is dontAllow.
 */
public class LicenseChecker {

	public interface Callback {
		void allow();

		void dontAllow();
	}

	public LicenseChecker(Context context) {
	}

	public void checkAccess(final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always refuses, with no reason code; Google Play's checker can also allow.
				callback.dontAllow();
			}
		});
	}
}
