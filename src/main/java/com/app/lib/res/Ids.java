/*
 * Re-exports three button view ids from R for the EULA dialog.
 */
package com.app.lib.res;

import game.syronor.R;

/**
 * R ids of the EULA dialog's buttons.
 */
public final class Ids {
	public static final int showButton = R.id.show_button;
	public static final int agreeButton = R.id.agree_button;
	public static final int dontButton = R.id.dont_button;
}
