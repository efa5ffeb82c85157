/*
 * Re-exports five R.string ids used by the consent screen, so callers need not import R; each
 * field holds the same int as its R counterpart.
 */
package com.app.common.res;

import game.syronor.R;

/**
 * R ids of the consent screen's texts.
 */
public final class StringIds {
	public static final int okButton = R.string.ok_button;
	public static final int errorTitle = R.string.error_title;
	public static final int errorMessage = R.string.error_message;
	public static final int backKeyMessage = R.string.back_key_message;
	public static final int noticeMessage = R.string.notice_message;
}
