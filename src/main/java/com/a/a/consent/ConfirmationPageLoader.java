/*
 * Fetches the consent page off the UI thread and hands the result to two abstract callbacks: the
 * text first, then completion. The constructor stores its arguments and starts the task itself, so
 * a subclass only overrides the callbacks. The static fetch does the HTTP work and is shared with
 * EulaPageLoader, which passes its own meta-data key.
 */
package com.a.a.consent;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.app.lib.util.AsyncStringTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the consent page, sending the stored version list to the URL in the manifest's
 * confirmationPageURL meta-data. Starts on construction; the callbacks run on the UI thread.
 */
public abstract class ConfirmationPageLoader extends AsyncStringTask {
	private final Activity activity;
	private final String version;

	public ConfirmationPageLoader(Activity activity, String version) {
		super(activity);
		this.activity = activity;
		this.version = version;
		execute2();
	}

	/**
	 * The downloaded text, or null when the download failed.
	 */
	public abstract void onPageLoaded(String response);

	/**
	 * Called after onPageLoaded, whether or not the download arrived.
	 */
	public abstract void onPageLoadCompleted();

	@Override
	protected String doInBackground() {
		return fetch(activity, "confirmationPageURL", version);
	}

	@Override
	protected void onPostExecute(String response) {
		// onPageLoaded always runs before onPageLoadCompleted, so completion handling can rely on
		// the text or the null having been dealt with.
		onPageLoaded(response);
		onPageLoadCompleted();
	}

	/**
	 * GETs the meta-data's URL with the version list as "ver"; null on any failure.
	 */
	static String fetch(Activity activity, String urlKey, String version) {
		try {
			String url = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString(urlKey);
			// The version list travels URL-encoded as a single query value, so 1,2 goes out as
			// ver=1%2C2.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?ver=" + URLEncoder.encode(version, "UTF-8")).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// A missing meta-data bundle throws here, and so does a missing key, because the URL
			// string becomes "null?ver=…", which has no protocol. Timeouts and read errors throw
			// too, and every such case returns null.
			return null;
		}
	}
}
