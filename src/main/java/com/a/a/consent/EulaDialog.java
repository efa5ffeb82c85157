/*
 * Builds a EULA dialog from an inflated layout with three buttons, each of which closes the dialog
 * after its action. One opens the privacy policy through EulaActivity2, one shows the consent
 * message through ConsentActivity, and one only dismisses. The view and its listeners are made
 * once in the constructor. show() wraps that same view in a fresh AlertDialog on the UI thread
 * whenever no dialog is showing.
 */
package com.a.a.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.lib.res.Ids;
import com.app.lib.res.Layouts;

import game.syronor.eula2.ConsentActivity;
import game.syronor.eula2.EulaActivity2;

public class EulaDialog {

	public AlertDialog dialog = null;
	public View view = null;

	private Activity activity;

	public EulaDialog(Activity activity){
		this.activity = activity;

		// The view is inflated with the application context and no parent, so it can be moved into
		// each new dialog.
		view = LayoutInflater.from(activity.getApplicationContext()).inflate(Layouts.eulaDialog, null);

		Button showButton = view.findViewById(Ids.showButton);
		showButton.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					EulaActivity2.showPrivacyPolicy(EulaDialog.this.activity);
					// The null check covers clicks that arrive before show() has created a dialog,
					// so only the action runs.
					if(dialog != null){
						dialog.dismiss();
					}
				}
			});

		Button agreeButton = view.findViewById(Ids.agreeButton);
		agreeButton.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ConsentActivity.showMessage(EulaDialog.this.activity);
					if(dialog != null){
						dialog.dismiss();
					}
				} });

		Button dontButton = view.findViewById(Ids.dontButton);
		dontButton.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(EulaDialog.this.dialog != null){
						EulaDialog.this.dialog.dismiss();
					}
				} });
	}

	public void show(){
		activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// A call while the dialog is up is ignored; after dismissal a new AlertDialog
					// wraps the same view, taken out of the old one first.
					if(dialog != null && dialog.isShowing()) return;
					if(view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
					
					dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view).create();
					dialog.show();
				}
			});
	}
}
