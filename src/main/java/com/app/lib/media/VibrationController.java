/*
 * Starts and stops an open-ended vibration for type 4 requests, keeping the activity and the
 * on/off flag in static fields that every instance shares.
 */
package com.app.lib.media;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrationController {
	private static Activity activity;
	private static boolean vibrating;

	private VibrationController(Activity a) {
		VibrationController.activity = a;
	}

	public static VibrationController create(Activity a){
		return new VibrationController(a);
	}

	// types 5 and 6 are accepted but unsupported; only type 4 drives the vibrator
	public boolean vibrate(int type, boolean start){
		// Types other than 4, 5 and 6 throw IllegalArgumentException.
		if(!(type == 5 || type == 6 || type == 4))
			throw new IllegalArgumentException();

		if(type == 5){
			return false;
		} else if(type == 6){
			return false;
		} else if(type == 4){
			Vibrator vibrator = (Vibrator) VibrationController.activity.getSystemService(Context.VIBRATOR_SERVICE);
			if(start && !vibrating){
				// Integer.MAX_VALUE milliseconds is about 24.8 days, so the vibration runs until
				// it is cancelled.
				vibrator.vibrate(Integer.MAX_VALUE);
			} else if(start || !vibrating){
				return false;
			} else {
				vibrator.cancel();
			}
			vibrating = start;
			return true;
		} else {
			return false;
		}
	}
}
