/*
 * Hosts the wallpaper's preference screen from xml/settings. It points the screen at the
 * "settings" preferences file before inflating it, so every preference reads and writes that file.
 */
package com.garrivan.motion.vaultcode;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The wallpaper's settings screen: xml/star_fields names it, so the picker offers it. */
public class StarFieldsSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine reads the shared preferences named "settings".
		getPreferenceManager().setSharedPreferencesName("settings");
		addPreferencesFromResource(R.xml.settings);
	}
}
