package com.obsatra.messengerhub;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The launcher: which messengers are tracked ("supported_services") and whether threads are pinned
 * automatically ("autopin"). Opens the tutorial until it has been finished once.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        addPreferencesFromResource(R.xml.preferences);
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ContantsClass.TUTORIAL, false)) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }
}
