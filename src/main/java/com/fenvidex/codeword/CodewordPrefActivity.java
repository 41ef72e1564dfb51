package com.fenvidex.codeword;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class CodewordPrefActivity extends PreferenceActivity {
	/**
	 * Read once per instance, when the activity is constructed.
	 */
	String manufacturer = Build.MANUFACTURER;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(LayoutIds.preferences);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// On these devices the status-bar preference is removed entirely, and no window flags are
		// set here.
		if (manufacturer.contains("Research In Motion")) { // BlackBerry
			CheckBoxPreference pref;
			pref = (CheckBoxPreference) findPreference("pref_showstatusbar");
			getPreferenceScreen().removePreference(pref);
		} else {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// loading preference for showstatusbar
			boolean oldStyle = settings.getBoolean("pref_showstatusbar", false);

			if (oldStyle) {
				// Sets bit 2048 (force not fullscreen) and clears bit 1024 (fullscreen).
				getWindow().setFlags(2048, 1024 | 2048);

			} else {
				// Fullscreen: hide the status bar, setting bit 1024 and clearing bit 2048.
				getWindow().setFlags(1024, 1024 | 2048);
			}
		}

	}

}
