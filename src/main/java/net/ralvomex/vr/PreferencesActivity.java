/*
 * Builds the settings screen: the static preferences from XML first, then one CheckBoxPreference
 * per stored folder name, appended to the pref_key_buckets category. The checkboxes are ordinary
 * keyed preferences, so checking one writes its flag to the default SharedPreferences without
 * further code here.
 */
package net.ralvomex.vr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.TreeSet;

/**
 * Shows R.xml.preferences plus one switch per video folder. The folders are the "buckets" set
 * that MenuActivity keeps; each switch is the "pref_key_bucket_" + folder flag the menu reads.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The XML must define this category; if it is missing, the first folder's addPreference
        // throws NullPointerException.
        PreferenceCategory bucketCategory = (PreferenceCategory) findPreference("pref_key_buckets");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sorted, in the order the menu shows the folders. A flag with no stored value shows
        // unchecked, as the menu reads it as false.
        for (String bucket : new TreeSet<>(prefs.getStringSet("buckets", new HashSet<String>()))) {
            CheckBoxPreference bucketPreference = new CheckBoxPreference(this);
            // E.g. the folder Movies gets the key pref_key_bucket_Movies; the set holds no
            // duplicates, so each key is added once.
            bucketPreference.setKey("pref_key_bucket_" + bucket);
            bucketPreference.setTitle(bucket);
            bucketCategory.addPreference(bucketPreference);
        }
    }
}
