/*
 * Backs up and restores the task list. A click stores the chosen preference, makes sure
 * write-storage permission is held, then launches a picker: the system document UI from KitKat on,
 * or the in-app directory chooser below it. The request code is the string resource id of the
 * chosen action. The result handler turns the pick into a DocumentFile. It then either writes the
 * exported tasks to it, or reads it and offers the parsed tasks in a restore dialog, and it toasts
 * any message. The rule store is reopened on every onStart and used by both paths.
 */
package com.ralvoto.autofileorganise.fragments.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.widget.LinearLayoutManager;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.DirectoryChooserActivity;
import com.ralvoto.autofileorganise.adapters.RestoreTaskAdapter;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Settings screen that backs the task list up to a text file and restores it, asking for
 * write-storage permission before opening any picker.
 */
public final class TaskBackupFragment extends SettingsFragment implements Preference.OnPreferenceClickListener {

    /**
     * Replaced with a newly opened store on every onStart; used for both export and import.
     */
    private RuleStore taskManager;
    /**
     * The preference last clicked, or, after a permission grant, the one recovered from the
     * request code. pickerAction reads its key.
     */
    private Preference selectedPreference;

    //this runnable contains the code to launch the appropriate picker action, depending on the platform
    private Runnable pickerAction = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();

            //Android versions earlier than 4.4 need to use their own custom filechooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppUtils.checkStorage(getActivity());
                // Backup creates a new document titled with the app name; restore opens an
                // existing one. Both are limited to plain text by the type set below.
                if (selectedPreference.getKey().contentEquals(getString(R.string.backUpTasks))) {
                    intent.setAction(Intent.ACTION_CREATE_DOCUMENT);
                    intent.putExtra(Intent.EXTRA_TITLE,getString(R.string.app_name));
                    trackEvent(getString(R.string.backUpTasks));
                } else if (selectedPreference.getKey().contentEquals(getString(R.string.restoreTasks))) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    trackEvent(getString(R.string.restoreTasks));
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setTypeAndNormalize("text/plain");
            } else {
                // Below KitKat the in-app chooser is told by its action whether to pick a folder
                // for backup or a file for restore.
                intent.setClass(getActivity(), DirectoryChooserActivity.class);
                if (selectedPreference.getKey().contentEquals(getString(R.string.backUpTasks))) {
                    intent.setAction("selectPath");
                    trackEvent(getString(R.string.backUpTasks));
                } else if (selectedPreference.getKey().contentEquals(getString(R.string.restoreTasks))) {
                    intent.setAction("selectFile");
                    trackEvent(getString(R.string.restoreTasks));
                }

            }

            // onActivityResult matches the request code against R.string.backUpTasks and
            // R.string.restoreTasks. Any key other than backup gets the restore code.
            startActivityForResult(intent, selectedPreference.getKey().contentEquals(getString(R.string.backUpTasks)) ? R.string.backUpTasks : R.string.restoreTasks);
        }
    };


    /**
     * Request code 1 stands for the backup preference and 2 for restore; onRequestPermissionsResult
     * finds the preference again from it, since a re-created screen has lost the click.
     */
    private void requestStoragePermission(Integer requestCode) {
        // Requests only when not yet granted. onPreferenceClick calls this only after its own
        // check has failed.
        if (!hasStoragePermission())
            android.support.v13.app.FragmentCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

    }

    private Boolean hasStoragePermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked, the same permission that is requested.
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled or failed pick falls through with no toast.
        if (resultCode == Activity.RESULT_OK) { //location Uri will be in the data intent's data attribute
            Uri fileUri = data.getData();
            android.support.v4.provider.DocumentFile fileDoc = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //use the document file class to get the file selected
                // From KitKat on, the returned URI already points at the created or chosen
                // document.
                fileDoc = android.support.v4.provider.DocumentFile.fromSingleUri(getActivity(), fileUri);
            } else {
                switch (requestCode) {
                    case R.string.backUpTasks:
                        // Below KitKat, backup returns a folder, so a file named after the app
                        // with a .txt extension is created inside it.
                        android.support.v4.provider.DocumentFile dirDoc = FileUtils.fromUriString(getActivity(), fileUri.toString());

                        fileDoc = FileUtils.createUniqueFile(getActivity(), dirDoc, getString(R.string.app_name) + ".txt");
                        break;
                    case R.string.restoreTasks:
                        fileDoc = FileUtils.fromUriString(getActivity(), fileUri.toString());
                        break;
                }
            }

            // Empty means no message. Each path below sets it only when there is something to
            // report.
            String result = "";

            if (fileDoc != null) {
                switch (requestCode) {
                    case R.string.backUpTasks:
                        String jsonString = taskManager.exportTasks();
                        // getBytes() uses the platform default charset; restore decodes with
                        // toString(), which uses the same default.
                        byte[] contents = jsonString.getBytes();

                        try {
                            OutputStream outputStream = getActivity().getContentResolver()
                                    .openOutputStream(fileDoc.getUri());
                            // The inner finally closes the stream even when write fails. That
                            // IOException then reaches the outer catch and sets the failure
                            // message.
                            try {
                                outputStream.write(contents);
                            } finally {
                                outputStream.close();
                            }

                            result = getString(R.string.backupCreated, fileDoc.getName());
                        } catch (IOException e) {
                            result = getString(R.string.backUpFailed);
                        }
                        break;
                    case R.string.restoreTasks:
                        try {
                            InputStream inputStream = getActivity().getContentResolver().openInputStream(fileDoc.getUri());

                            // The stream is read to its end and closed, since available() may
                            // report less than the whole file.
                            ByteArrayOutputStream fileContents = new ByteArrayOutputStream();
                            FileUtils.copyStream(inputStream, fileContents);
                            String backupText = fileContents.toString();

                            // Nothing is written to the store here. The parsed tasks and the store
                            // are handed to the adapter shown in the dialog.
                            ArrayList<RenameJob> tasks = taskManager.importTasks(backupText);
                            // If no tasks are parsed, the restore shows neither a dialog nor a
                            // message.
                            if (!tasks.isEmpty()) {
                                com.afollestad.materialdialogs.MaterialDialog.Builder restoreDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                                        .title(R.string.restoreTasks)
                                        .adapter(new RestoreTaskAdapter(getActivity(), taskManager, tasks), new LinearLayoutManager(getActivity())).iconRes(R.mipmap.ic_backup_restore)
                                        .negativeText(R.string.dialogActionCancel);
                                com.afollestad.materialdialogs.MaterialDialog dialog = restoreDialog.build();
                                dialog.show();
                            }
                        } catch (IOException e) {
                            result = getString(R.string.restoreFailed);
                        }
                        break;
                }
            } else {
                // No document could be resolved, so the failure message matching the request code
                // is shown.
                switch (requestCode) {
                    case R.string.backUpTasks:
                        result = getString(R.string.backUpFailed);
                        break;
                    case R.string.restoreTasks:
                        result = getString(R.string.restoreFailed);
                        break;
                }
            }
            //finally, show the appropriate message if required once the operations have been done
            if (!result.isEmpty()) {
                DialogUtils.showToast(getActivity(), result);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both preferences must exist in taskpref, since their listeners are set without null
        // checks.
        addPreferencesFromResource(R.xml.taskpref);
        Preference backup = findPreferenceByRes(R.string.backUpTasks);
        backup.setOnPreferenceClickListener(this);

        Preference restore = findPreferenceByRes(R.string.restoreTasks);
        restore.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Stored before the permission check so pickerAction can read it immediately when
        // permission is already held.
        selectedPreference = preference;

        if (hasStoragePermission()) {
            pickerAction.run();
        } else {
            // Backup maps to request code 1 and anything else to 2, matching the decoding in
            // onRequestPermissionsResult.
            requestStoragePermission(preference.getKey().contentEquals(getString(R.string.backUpTasks)) ? 1 : 2);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since exactly one permission is requested. An empty
        // array, as when the request is interrupted, counts as denied.
        if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Code 1 selects backup; any other code selects restore.
            selectedPreference = findPreferenceByRes(requestCode == 1 ? R.string.backUpTasks : R.string.restoreTasks);
            pickerAction.run();
        } else {
            DialogUtils.showToastByRes(getActivity(), R.string.noPermissionMarshmallow);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new store is created and opened on every start, so it exists before this fragment
        // handles a picker result.
        taskManager = new RuleStore();
        taskManager.setContext(getActivity());
        taskManager.open();

        trackEvent("view_task_settings");
    }

}
