package com.ralvoto.autofileorganise.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.fragments.settings.DisplaySettingsFragment;
import com.ralvoto.autofileorganise.fragments.settings.ServiceSettingsFragment;
import com.ralvoto.autofileorganise.fragments.settings.SettingsFragment;
import com.ralvoto.autofileorganise.fragments.settings.TaskBackupFragment;

/**
 * Shows the settings page named by the "fragment" extra: "display", "serviceOptions", "task" or "file"
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager has already put the page back, so adding another here
        // would stack a second copy over it.
        if (savedInstanceState != null) return;
        Fragment page;
        // String.valueOf turns a missing extra into "null" instead of null, which would throw in
        // the switch; missing or unknown names open the file page.
        switch (String.valueOf(getIntent().getStringExtra("fragment"))) {
            case "display":
                page = new DisplaySettingsFragment();
                break;
            case "serviceOptions":
                page = new ServiceSettingsFragment();
                break;
            case "task":
                page = new TaskBackupFragment();
                break;
            default:
                page = new FileSettingsFragment();
        }
        getFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
    }

    /**
     * The "file" page: the options read across the app that no other page holds
     */
    public static class FileSettingsFragment extends SettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fileprefs);
        }
    }
}
