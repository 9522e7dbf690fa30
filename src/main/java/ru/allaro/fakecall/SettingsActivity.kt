package ru.allaro.fakecall

import android.os.Bundle
import android.preference.PreferenceActivity

/** Changes the call layout type, the preference "layoutType", and shows its value. */
class SettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings)
        val layoutType = findPreference("layoutType")
        layoutType.summary = preferenceManager.sharedPreferences.getString("layoutType", "")
        layoutType.setOnPreferenceChangeListener { preference, value ->
            preference.summary = value as String
            true
        }
    }
}
