/*
 * Persists consent state in one private SharedPreferences file. It holds an entry string per
 * language under a prefixed key, one key naming the last agreed language, and per-language copies
 * of the consent and policy pages, each page kind with one global version string. Instance methods
 * write through a stored SharedPreferences and commit at once. The static readers open the same
 * file from any Context, so both sides see one store.
 */
package com.a.a.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The consent store: consent entries per language, the language last agreed in, and the
 * downloaded consent and privacy policy pages per language with their version lists.
 */
public class ConsentManager {
	private static final String PREFERENCES = "SYRONOR_CONSENT";
	/**
	 * Per-language keys are the prefix plus the language, e.g. CONSENT_ENTRY_ja; resetConsent
	 * finds entries by this prefix, which none of the other keys share.
	 */
	private static final String ENTRY = "CONSENT_ENTRY_";
	private static final String LANGUAGE = "CONSENT_LANGUAGE";
	private static final String CONSENT_PAGE = "CONSENT_PAGE_";
	private static final String CONSENT_VERSION = "CONSENT_VERSION";
	private static final String POLICY_PAGE = "PRIVACY_POLICY_PAGE_";
	private static final String POLICY_VERSION = "PRIVACY_POLICY_VERSION";

	private final SharedPreferences preferences;

	public ConsentManager(Context context) {
		preferences = preferences(context);
	}

	/**
	 * Records the consent given in a language, with what the page handed over, and makes that
	 * language the agreed one.
	 */
	public void saveConsent(String language, String entry) {
		// Entry and language go in one commit, so a reader never sees the new language without its
		// entry.
		preferences.edit().putString(ENTRY + language, entry).putString(LANGUAGE, language).commit();
	}

	/**
	 * What was saved with the consent in this language, or null where there is none.
	 */
	public String findConsentEntry(String language) {
		return preferences.getString(ENTRY + language, null);
	}

	public boolean hasConsent(String language) {
		return preferences.contains(ENTRY + language);
	}

	public void removeConsent(String language) {
		// Only the entry goes; LANGUAGE may still name this language afterwards.
		preferences.edit().remove(ENTRY + language).commit();
	}

	public void saveConsentFormPage(String html, String language) {
		preferences.edit().putString(CONSENT_PAGE + language, html).commit();
	}

	/**
	 * Versions are single keys, not per language, so the last save holds for every language.
	 */
	public void saveConsentFormVersion(String version) {
		preferences.edit().putString(CONSENT_VERSION, version).commit();
	}

	public void savePrivacyPolicyPage(String html, String language) {
		preferences.edit().putString(POLICY_PAGE + language, html).commit();
	}

	public void savePrivacyPolicyVersion(String version) {
		preferences.edit().putString(POLICY_VERSION, version).commit();
	}

	public static String getConsentVersion(Context context) {
		// Missing values read as "" here, not as null as in findConsentEntry.
		return preferences(context).getString(CONSENT_VERSION, "");
	}

	public static String getPrivacyPolicyVersion(Context context) {
		return preferences(context).getString(POLICY_VERSION, "");
	}

	public static String getConsentHtml(Context context, String language) {
		return preferences(context).getString(CONSENT_PAGE + language, "");
	}

	public static String getPrivacyPolicyHtml(Context context, String language) {
		return preferences(context).getString(POLICY_PAGE + language, "");
	}

	/**
	 * The language of the last consent, "" when none is recorded.
	 */
	public static String getConsentLanguage(Context context) {
		return preferences(context).getString(LANGUAGE, "");
	}

	/**
	 * Forgets which language was agreed in; the consent entries stay.
	 */
	public static void clearConsentStatus(Context context) {
		preferences(context).edit().remove(LANGUAGE).commit();
	}

	/**
	 * Removes the consent of every language, so the consent screen shows again.
	 */
	public static void resetConsent(Context context) {
		SharedPreferences preferences = preferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Removals are queued on the editor rather than made on the map being walked, and
			// nothing changes until the one commit below; LANGUAGE and the stored pages survive.
			if (entry.getKey().startsWith(ENTRY)) editor.remove(entry.getKey());
		}
		editor.commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
