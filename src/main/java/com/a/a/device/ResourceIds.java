/*
 * Re-exports string resource ids from the app's R class as int constants for the activation code,
 * so callers like GActivation refer to them without importing R. Each field holds exactly the id
 * of its R.string counterpart.
 */
package com.a.a.device;

import game.syronor.R;

/**
 * R ids of the activation screens' texts.
 */
public final class ResourceIds {
	public static final int lang_title_activation = R.string.lang_title_activation;
	public static final int lang_msg_activation = R.string.lang_msg_activation;
	public static final int lang_exec_activation = R.string.lang_exec_activation;
	public static final int lang_cancel_activation = R.string.lang_cancel_activation;
	public static final int lang_title_activated = R.string.lang_title_activated;
	public static final int lang_msg_activated = R.string.lang_msg_activated;
	/**
	 * Used as the title of GActivation's refusal dialog.
	 */
	public static final int lang_title_error = R.string.lang_title_error;
	public static final int lang_msg_error = R.string.lang_msg_error;
	public static final int lang_msg_error_codes = R.string.lang_msg_error_codes;
	public static final int lang_msg_codes = R.string.lang_msg_codes;
	public static final int lang_msg_no_error = R.string.lang_msg_no_error;
	public static final int lang_item_prefix = R.string.lang_item_prefix;
	public static final int lang_item_suffix = R.string.lang_item_suffix;
	public static final int lang_code_prefix = R.string.lang_code_prefix;
	/**
	 * Label of that dialog's only button.
	 */
	public static final int lang_button_close = R.string.lang_button_close;
	public static final int lang_button_contact = R.string.lang_button_contact;
	public static final int lang_err_network = R.string.lang_err_network;
	public static final int lang_err_cookie = R.string.lang_err_cookie;
	public static final int lang_err_server = R.string.lang_err_server;
	/**
	 * GActivation shows this text twice: as the recorded entry's message and as the refusal
	 * dialog's message.
	 */
	public static final int lang_err_purchase = R.string.lang_err_purchase;
	public static final int lang_err_device = R.string.lang_err_device;
	public static final int lang_err_unsupported = R.string.lang_err_unsupported;
	public static final int lang_msg_report = R.string.lang_msg_report;
	/**
	 * These two map to R names that differ from the field names: report_header and report_subject.
	 */
	public static final int reportHeader = R.string.report_header;
	public static final int reportSubject = R.string.report_subject;
}
