/*
 * Shows the settings screen loaded from LayoutIds.preferences. Each resume either removes the
 * status-bar checkbox, on devices whose manufacturer string contains "Research In Motion", or
 * applies that setting to this window by switching between fullscreen and forced non-fullscreen.
 */
package com.fenvidex.codeword;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class CodewordPrefActivity extends PreferenceActivity {
	/**
	 * Read once per instance and checked with contains, so any manufacturer string holding that
	 * phrase matches.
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

		if (manufacturer.contains("Research In Motion")) { // BlackBerry
			CheckBoxPreference pref;
			pref = (CheckBoxPreference) findPreference("pref_showstatusbar");
			// On these devices the setting is removed and the window flags are left as they are.
			getPreferenceScreen().removePreference(pref);
		} else {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// loading preference for showstatusbar
			boolean showStatusBar = settings.getBoolean("pref_showstatusbar", false);

			if (showStatusBar) {
				// Sets FLAG_FORCE_NOT_FULLSCREEN and clears FLAG_FULLSCREEN.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			} else {
				// Fullscreen: hide the status bar, setting FLAG_FULLSCREEN and clearing
				// FLAG_FORCE_NOT_FULLSCREEN.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}

	}

}
