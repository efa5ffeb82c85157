/*
 * Static helpers that store and read an IBinder in a Bundle under a given key, passing straight to
 * the Bundle's own binder methods.
 */
package com.app.lib.compat;

import android.os.Bundle;
import android.os.IBinder;

public final class BundleBinders {

	public static IBinder getBinder(Bundle bundle, String key){
		return bundle.getBinder(key);
	}

	public static void putBinder(Bundle bundle, String key, IBinder token){
		bundle.putBinder(key, token);
	}
}
