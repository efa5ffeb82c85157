/*
 * Follows the same flow as ConfirmationPageLoader, but for the eulaPageURL key. The constructor
 * starts the task, the shared fetch runs in the background, and onEulaLoaded then
 * onEulaLoadCompleted receive the text or null.
 */
package com.a.a.consent;

import android.app.Activity;

import com.app.lib.util.AsyncStringTask;

/**
 * Downloads the privacy policy, sending the stored version list to the URL in the manifest's
 * eulaPageURL meta-data. Starts on construction; the callbacks run on the UI thread.
 */
public abstract class EulaPageLoader extends AsyncStringTask {
	private final Activity activity;
	private final String version;

	public EulaPageLoader(Activity activity, String version) {
		super(activity);
		this.activity = activity;
		this.version = version;
		execute2();
	}

	/**
	 * The downloaded text, or null when the download failed.
	 */
	public abstract void onEulaLoaded(String response);

	/**
	 * Called after onEulaLoaded, whether or not the download arrived.
	 */
	public abstract void onEulaLoadCompleted();

	@Override
	protected String doInBackground() {
		// Reuses ConfirmationPageLoader.fetch, so timeouts, the ver parameter and null-on-failure
		// are the same for both pages.
		return ConfirmationPageLoader.fetch(activity, "eulaPageURL", version);
	}

	@Override
	protected void onPostExecute(String response) {
		onEulaLoaded(response);
		onEulaLoadCompleted();
	}
}
