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

		addPreferencesFromResource(LayoutIds.j);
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
				// Mask 2048 leaves 1024 outside the mask, so this only clears bit 2048 and leaves
				// bit 1024 as it was.
				getWindow().setFlags(1024, 2048);

			} else {
				// Fullscreen: hide the status bar.
				getWindow().setFlags(1024, 1024);
			}
		}

	}

}
