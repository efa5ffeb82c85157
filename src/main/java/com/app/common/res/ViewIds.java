/*
 * Re-exports the consent screen's root and WebView view ids from R.
 */
package com.app.common.res;

import game.syronor.R;

/**
 * R ids of the consent screen's views.
 */
public final class ViewIds {
	public static final int rootLayout = R.id.consent_root;
	public static final int webView = R.id.consent_webview;
}
