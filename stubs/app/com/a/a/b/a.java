package com.a.a.b;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the au Smart Pass client, a licence service that cannot be reached here. Binding
 * always succeeds, and every membership check is refused: by default result 0 with apassStatus 0,
 * not a member. Only refuseWith, called by a test, picks another refusal code; none grants.
 */
public class a {

	/**
	 * The callback a membership check answers: result code, request id, message and result map.
	 */
	public interface d {
		void a(int resultCode, String requestId, String message, Map result);
	}

	private static int refusalCode = 0;
	private static Intent refusalIntent;

	/**
	 * Sets the refusal every later check gives, with the intent that code -93 hands on.
	 */
	public static void refuseWith(int code, Intent intent) {
		refusalCode = code;
		refusalIntent = intent;
	}

	/**
	 * Binds to the service; 0 when bound.
	 */
	public int a(Context context) {
		return 0;
	}

	/**
	 * Unbinds from the service.
	 */
	public void b(Context context) {
	}

	/**
	 * Checks the membership of packageName; the answer comes on the main thread.
	 */
	public void a(final String packageName, final d callback, final String requestId) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put("apassStatus", Integer.valueOf(0));
		if (refusalIntent != null) result.put("intent", refusalIntent);
		final int code = refusalCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.a(code, requestId, "not a member", result);
			}
		});
	}

	/**
	 * Releases the client.
	 */
	public void a() {
	}
}
