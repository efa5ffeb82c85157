/*
 * Re-exports R.layout.eula_dialog so callers need not import R.
 */
package com.app.lib.res;

import game.syronor.R;

/**
 * R ids of the EULA dialog's layout.
 */
public final class Layouts {
	public static final int eulaDialog = R.layout.eula_dialog;
}
