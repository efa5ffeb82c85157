/*
 * The launcher Activity. It initialises the ActivationManager singleton in Auto mode, starts
 * activation only when the app is not yet activated, and exposes a ringer-mode check.
 */
package magitec.android.midp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import game.syronor.activation.ActivationManager;

/**
 * The game's main Activity (the consent screen's AuthActivity). It starts the activation
 * manager and, while the app is not activated, its activation screen.
 */
public class MIDlet extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init returns the manager itself, so the isActivated call below runs on the initialised
		// instance.
		ActivationManager manager = ActivationManager.getInstance().init(this, ActivationManager.ActivationMode.Auto);
		if (!manager.isActivated()) {
			manager.startActivation();
		}
	}

	/**
	 * True while the ringer is silent or on vibrate, when no sound may start.
	 */
	public boolean isRingMode() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}
}
