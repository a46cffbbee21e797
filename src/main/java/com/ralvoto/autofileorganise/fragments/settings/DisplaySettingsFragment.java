/*
 * Preference screen for display options, loaded from the displayprefs XML. On Lollipop and later,
 * the date-picker preference is removed from the display header category, and each start logs a
 * view event.
 */
package com.ralvoto.autofileorganise.fragments.settings;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceCategory;

import com.ralvoto.autofileorganise.R;

public final class DisplaySettingsFragment extends SettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.displayprefs);
        // From API 21 on, the date-picker entry is taken out of its category, so it only appears
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PreferenceCategory displayHeader = (PreferenceCategory)
                    findPreference(getString(R.string.displayHeader));
            displayHeader.removePreference(findPreference(getString(R.string.titleDatePicker)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        trackEvent("view_display_settings");
    }
}
