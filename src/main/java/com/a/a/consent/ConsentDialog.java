/*
 * Shows a light-themed confirmation dialog with a caller-given title and message, built on the
 * activity's UI thread. The positive button starts the consent reset flow through ConsentActivity,
 * and the negative button only closes the dialog.
 */
package com.a.a.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.app.lib.res.Strings;

import game.syronor.eula2.ConsentActivity;

public class ConsentDialog {
	public AlertDialog dialog;
	public String title;
	public String message;
	private Activity activity;

	public ConsentDialog(Activity activity){
		this.activity = activity;
	}

	public void show2(String ttl, String msg){
		// Both fields are set on the calling thread before the UI post, so a call made while the
		// dialog is showing still overwrites them but shows nothing new.
		this.title = ttl;
		this.message = msg;
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(dialog != null && dialog.isShowing()) return;
					
					dialog =
						new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(
							activity.getString(Strings.positiveButton),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ConsentActivity.startReset(activity);
								}
							})
						.setNegativeButton(
							activity.getString(Strings.negativeButton),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// no operation
								}
							})
						.show();
				}
			});
	}
}
