/*
 * Re-exports R's positive and negative button label ids as constants.
 */
package com.app.lib.res;

import game.syronor.R;

/**
 * R ids of the consent dialog's button labels.
 */
public final class Strings {
	public static final int positiveButton = R.string.positive_button;
	public static final int negativeButton = R.string.negative_button;
}
