/*
 * Reads the current locale from the application context's resource configuration.
 */
package com.app.lib.util;

import android.app.Activity;

import java.util.Locale;

public class LocaleHelper {

	public static Locale getLocale(Activity activity){
		return activity.getApplicationContext().getResources().getConfiguration().locale;
	}
}
