/*
 * Base class for the preference screens. It creates a Firebase Analytics instance in onCreate and
 * reapplies the collection setting from the keyAnalytics preference on each resume. It also offers
 * lookup of preferences by string resource and event logging, and both rely on onCreate having run
 * first.
 */
package com.ralvoto.autofileorganise.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;

public abstract class SettingsFragment extends PreferenceFragment {

    private FirebaseAnalytics analytics;

    /**
     * Resolves the string resource to its text and looks the preference up by that key.
     */
    public Preference findPreferenceByRes(int key) {
        return findPreference(getString(key));
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }


    /**
     * Normalises the event name before logging it with an empty bundle; for example "View Display"
     * becomes "view_display".
     */
    public void trackEvent(String event) {
        getAnalytics().logEvent(event.toLowerCase().
                replace(" ", "_"), new Bundle());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(
                getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to true, so collection stays on until the user turns it off.
        Boolean enabled = PrefsHelper.getBooleanDefaultTrueByRes(getActivity(), R.string.keyAnalytics);
        analytics.setAnalyticsCollectionEnabled(enabled);
    }
}
