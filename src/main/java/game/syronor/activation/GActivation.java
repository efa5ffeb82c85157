/*
 * An Activity that runs a licence check as soon as it is created and remembers a pass in the
 * syronorPref preferences. On allow it sets the flag that isActivated reads and returns to the
 * caller through ActivationManager's callbacks. On refusal it records an error entry and shows a
 * dialog whose button clears the entries and sends the app to the background.
 */
package game.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.a.a.device.ConfigBuilder;
import com.a.a.device.ResourceIds;
import com.google.android.vending.licensing.LicenseChecker;

/**
 * Android mode's activation: asks Google Play's licence check for this app.
 */
public final class GActivation extends Activity {

  /**
   * Reads the flag written in allow(); it stays false until a check has passed.
   */
  public static boolean isActivated(final Context context) {
    return context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE)
        .getBoolean("GOOGLE_ACTIVATION_IS_OK", false);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    new LicenseChecker(this).checkAccess(new LicenseChecker.Callback() {
      public void allow() {
        SharedPreferences.Editor e = getSharedPreferences("syronorPref", Context.MODE_PRIVATE).edit();
        e.putBoolean("GOOGLE_ACTIVATION_IS_OK", true);
        // The commit comes before returnToCaller, so isActivated already reads true when the
        // caller resumes.
        e.commit();
        ActivationManager.callbacks.returnToCaller(GActivation.this);
      }

      public void dontAllow() {
        ActivationManager.addEntry(new ConfigBuilder().setLevel(0).setTitle("未購入")
            .setMessage(getString(ResourceIds.lang_err_purchase)).setCancelable(true));

        // setCancelable(false) leaves the close button as the only way out of the dialog.
        new AlertDialog.Builder(GActivation.this)
            .setTitle(getString(ResourceIds.lang_title_error)).setCancelable(false)
            .setMessage(getString(ResourceIds.lang_err_purchase))
            .setPositiveButton(getString(ResourceIds.lang_button_close),
                new DialogInterface.OnClickListener() {
                  public void onClick(final DialogInterface dialog, final int which) {
                    ActivationManager.clearEntries();
                    ActivationManager.callbacks.sendToBackground(GActivation.this);
                  }
                }).show();
      }
    });
  }
}
