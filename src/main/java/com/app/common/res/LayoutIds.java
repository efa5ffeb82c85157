/*
 * Re-exports R.layout.consent_activity so callers need not import R.
 */
package com.app.common.res;

import game.syronor.R;

/**
 * R ids of the consent screen's layout.
 */
public final class LayoutIds {
	public static final int consentActivity = R.layout.consent_activity;
}
