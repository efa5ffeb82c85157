/*
 * Static, stateless helpers over Android's system services and package manager. Each call looks
 * the service up again from the Context it is given, and nothing is cached. Readers that the
 * system can refuse turn an exception into null or false rather than throwing.
 */
package com.a.a.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.io.File;
import java.security.MessageDigest;

/**
 * Device state read from Android's own services.
 */
public final class DeviceUtils {
	/**
	 * SHA-256 of the release house's signing certificate. These sources don't hold it, so no
	 * package here passes isSignatureValid.
	 */
	private static final String RELEASE_CERTIFICATE_SHA256 = "";

	private static final String[] SU_PACKAGES = {"eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser"};
	private static final String[] SU_FILES = {"/system/bin/su", "/system/xbin/su"};

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static NetworkInfo.State getMobileNetworkState(Context context) {
		return networkState(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static NetworkInfo.State getWifiNetworkState(Context context) {
		return networkState(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Null when the device has no IMEI or the app may not read it.
	 */
	public static String getImei(Context context) {
		try {
			// Without the phone-state permission this throws SecurityException; the catch turns
			// that and any other failure into null.
			return telephony(context).getImei();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null when there is no SIM or the app may not read it.
	 */
	public static String getImsi(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The form an id is stored and compared in: the id itself, and "" for a missing one.
	 */
	public static String echoStringAlt(String value) {
		// E.g. null becomes "" and "123" stays "123", so two missing ids compare equal.
		return value == null ? "" : value;
	}

	public static boolean isDebuggable(Context context) {
		// FLAG_DEBUGGABLE is one bit of flags, so the mask is nonzero only when the app is marked
		// debuggable.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String formatDateTime(Context context, long millis) {
		return DateUtils.formatDateTime(context, millis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}

	public static boolean isSuperUserInstalled(Context context) {
		// Installed packages are checked first; getPackageInfo throws NameNotFoundException for an
		// absent one, and the loop moves on to the next name.
		for (String name : SU_PACKAGES) {
			try {
				context.getPackageManager().getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Only when no package matched are the fixed su paths checked on disk.
		for (String path : SU_FILES) {
			if (new File(path).exists()) return true;
		}
		return false;
	}

	/**
	 * True when the context's package is signed with the release certificate.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isSignatureValid(Context context) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null) return false;
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (Signature signature : signatures) {
				StringBuilder hex = new StringBuilder();
				// Each digest byte becomes two lowercase hex digits, with -1 formatted as ff, so a
				// 32-byte SHA-256 yields 64 characters.
				for (byte b : digest.digest(signature.toByteArray())) hex.append(String.format("%02x", b));
				if (hex.toString().equals(RELEASE_CERTIFICATE_SHA256)) return true;
			}
		} catch (Exception e) {
		}
		// Any failure, such as an unknown package or a missing digest algorithm, ends here as
		// false.
		return false;
	}

	private static NetworkInfo.State networkState(Context context, int type) {
		NetworkInfo info = connectivity(context).getNetworkInfo(type);
		// getNetworkInfo gives null for a type the device lacks, and the caller then gets null
		// rather than a State.
		return info == null ? null : info.getState();
	}

	private static ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
