/*
 * Preference screen for service options, loaded from the serviceprefs XML. Changing the on-charge
 * preference restarts OrganiseService and logs the chosen value, and each start logs a view event.
 */
package com.ralvoto.autofileorganise.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.organising.OrganiseService;

public final class ServiceSettingsFragment extends SettingsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.serviceprefs);
        // The listener runs before the new value is stored, so the restart is triggered while the
        // old value is still saved.
        findPreferenceByRes(R.string.serviceOnCharge).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent(getActivity(), OrganiseService.class);
                OrganiseService.restart(getActivity(), intent);
                // Event name is the preference key plus "_" plus the new value, for example key +
                // "_true". trackEvent then lowercases it and replaces spaces with underscores.
                trackEvent(getString(R.string.serviceOnCharge) + "_" +
                        newValue.toString());
                // Returning true accepts the change so the preference saves the new value.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        trackEvent("view_service_settings");
    }
}
