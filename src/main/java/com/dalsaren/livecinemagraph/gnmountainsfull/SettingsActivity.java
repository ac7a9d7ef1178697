/*
 * Shows the preference screen defined in R.xml.preferences. The preferences save their own values,
 * so the activity has no logic of its own.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen: one preference for each key the scene and engine read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
