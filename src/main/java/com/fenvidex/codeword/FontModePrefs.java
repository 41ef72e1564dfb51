/*
 * Loads and merges a string set kept under the "fontMode" key of the default shared preferences,
 * running every entry through TextDecoder.decodeText.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class FontModePrefs {
	public static void loadFontModes(Context context, Set<String> targetSet) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Set<String> storedSet = prefs.getStringSet("fontMode", new HashSet<>());

		for (String entry : storedSet) {
			targetSet.add(TextDecoder.decodeText(entry));
		}
	}

	public static void saveFontModes(Context context, Set<String> values) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// copy, since the set returned by getStringSet must not be modified
		Set<String> info = new HashSet<>(prefs.getStringSet("fontMode", new HashSet<>()));
		SharedPreferences.Editor editor = prefs.edit();

		for (String value : values) {
			// decodeText undoes itself, so this stores the encoded form that loadFontModes turns
			// back; merging into the stored set means saving never removes an entry.
			info.add(TextDecoder.decodeText(value));
		}

		editor.putStringSet("fontMode", info);
		editor.apply();
	}
}
