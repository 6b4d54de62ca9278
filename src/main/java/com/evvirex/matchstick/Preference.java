/*
 * Settings activity whose whole list comes from R.xml.preferences; the framework saves the chosen
 * values to the default shared preferences, where the torch screen reads them.
 */
package com.evvirex.matchstick;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen built from R.xml.preferences: the "model" and "languageMenu" values that the torch
 * screen reads.
 */
public class Preference extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

}
