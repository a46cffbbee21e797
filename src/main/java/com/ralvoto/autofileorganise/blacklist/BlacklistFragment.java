/*
 * Shows and edits the blacklisted paths of one RenameJob, which is passed in the fragment
 * arguments under "task". The paths live in the shared BlackListTable, which is pointed at this
 * task's id before every read or write; refreshList reloads, sorts and rebinds them. A path is
 * added through chooseBlackListPath: an activation check, then the storage permission, then a
 * folder picker whose result onActivityResult stores. Removing one path or clearing all first
 * changes only the view while an undo snackbar shows, and changes the table only when that
 * snackbar is dismissed without undo.
 */
package com.ralvoto.autofileorganise.blacklist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.DirectoryChooserActivity;
import com.ralvoto.autofileorganise.adapters.BlackListAdapter;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.fragments.settings.PurchaseFragment;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class BlacklistFragment extends SortableFileListFragment implements View.OnClickListener, BlackListAdapter.BlackListListener {

    /**
     * The job whose blacklist is shown, read from the arguments in onCreate, so the fragment needs
     * a serialized RenameJob under "task".
     */
    private RenameJob task;
    /**
     * Shared table whose task id decides which rows are read or changed, so each use below sets
     * that id first.
     */
    private BlackListTable blacklistStore;
    /**
     * Latest list from the table, sorted and handed to a new adapter by refreshList.
     */
    private ArrayList<String> paths;

    /**
     * Request code 42 is also used for the picker in startActivityForResult; the two results come
     * back through different callbacks, so they do not mix.
     */
    private void requestStoragePermission() {
        if (!hasStoragePermission()) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
        }
    }

    private Boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Offers the purchase screen when a feature needs activation; item is the feature's display
     * text, used both in the message and in the logged event name.
     */
    private void showActivateDialog(String item) {
        String msg = getString(R.string.evaluationNew, item);
        new MaterialDialog.Builder(getContext())
                .content(msg)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_activate)
                .positiveText(R.string.activate)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Added to the back stack so Back returns to this list.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.main_container, new PurchaseFragment())
                                .addToBackStack(null)
                                .commit();
                    }
                })
                .negativeText(R.string.dialogActionCancel)
                .show();
        logEvent("show_activate_message_" + item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker stores nothing.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 42:
                Uri uri = resultData.getData();
                // From Lollipop the result is a tree URI from the system picker. The persistable
                // grant keeps read and write access after restarts, and fromTreeUri turns the URI
                // into that of the tree's root document, which is what gets stored. Older versions
                // store the chooser's URI as returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uri = DocumentFile.fromTreeUri(getContext(), uri).getUri();
                }

                // The table is fetched again and pointed at this task, as the field is elsewhere,
                // before the path is added as a string.
                BlackListTable blacklistStore = getTaskManager().getBlackListTable();
                blacklistStore.setTaskId(task.getId());
                blacklistStore.addPath(uri.toString());

                logEvent("add_path_to_blacklist");
                // Reloads so the new path appears and the menu is rebuilt.
                refreshList();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 42: {
                // An empty result means the request was interrupted, and it is treated like a
                // denial. On grant the chooser flow restarts and now reaches the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseBlackListPath();
                } else
                    DialogUtils.showToastByRes(getContext(), R.string.noPermissionMarshmallow);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The table is pointed at the job here, so that onCreateOptionsMenu can ask it for rows.
        task = (RenameJob) getArguments().getSerializable("task");
        blacklistStore = getTaskManager().getBlackListTable();
        blacklistStore.setTaskId(task.getId());

        getAnalytics().logEvent("view_blacklist", new Bundle());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear-all and refresh appear only when this task has rows; refreshList invalidates the
        // menu, so this check runs again after each change.
        if (blacklistStore.hasRows())
            inflater.inflate(R.menu.blacklist_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The floating add button is shown and routed to onClick.
        FloatingActionButton addBlackListButton = view.findViewById(R.id.addBlackList);
        show(addBlackListButton);
        addBlackListButton.setOnClickListener(this);
    }

    /**
     * Called by the adapter with its own list. The path leaves that list when the undo snackbar
     * appears, and leaves the table only when the snackbar is dismissed.
     */
    @Override
    public void onRemoveRequested(final ArrayList<String> paths, final String path) {

        Snackbar.Callback callback = new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                // The index is taken before removal so the adapter animates the right row;
                // removing the second of three paths notifies position 1.
                Integer index = paths.indexOf(path);
                paths.remove(path);
                getRecyclerView().getAdapter().notifyItemRemoved(index);

            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Dismissal by timeout or swipe commits the delete. The undo action skips this,
                // and its listener reloads the unchanged store. The shared table is pointed at
                // this task again first, since another task's run may have moved it.
                if (event != DISMISS_EVENT_ACTION) {
                    blacklistStore.setTaskId(task.getId());
                    blacklistStore.removePath(path);
                    refreshList();
                }
            }
        };

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Undo only reloads from the table, which still holds the path, so the row comes
                // back.
                refreshList();
            }
        };

        DialogUtils.showSnackbarActionByRes(getView(), R.string.removeBlackList, R.string.undoRemove, listener, callback);
        logEvent("remove_item_blacklist");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String eventName;
        switch (item.getItemId()) {
            case R.id.clearAll:
                // Clear all works like single removal: the list is hidden at once, and the rows
                // are deleted only if the snackbar closes without undo.
                Snackbar.Callback callback = new Snackbar.Callback() {

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        show(getEmptyView());
                        hide(getRecyclerView());
                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (event != DISMISS_EVENT_ACTION) {
                            blacklistStore.setTaskId(task.getId());
                            blacklistStore.clearRows();
                            refreshList();
                        }
                    }
                };

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Undo only restores the view, because the table was never changed.
                        show(getRecyclerView());
                        hide(getEmptyView());
                        getActivity().invalidateOptionsMenu();
                    }
                };

                DialogUtils.showSnackbarActionByRes(getRecyclerView(), R.string.clearBlackList, R.string.undoRemove, listener, callback);
                eventName = "clear_all_blacklist";
                break;
            case R.id.refresh:
                refreshList();
                eventName = "refresh_blacklist";
                break;
            default:
                // Sort items and any other ids go to the base class, which refreshes on its own.
                return super.onOptionsItemSelected(item);
        }
        // Only the two handled items reach here, and each has set eventName.
        logEvent(eventName);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBlackList:
                chooseBlackListPath();
                break;
        }
    }

    /**
     * Three checks run in order: activation, storage permission, then the picker. Without
     * permission it asks for it, and onRequestPermissionsResult calls back here on grant.
     */
    public void chooseBlackListPath() {
        if (!AppUtils.isActivated(getContext())) {
            showActivateDialog(getString(R.string.txtBlackListPath));
        } else if (hasStoragePermission()) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With no app to handle the tree picker, nothing happens.
                if (!AppUtils.hasDocumentPicker(getActivity()))
                    return;
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            } else {
                // Before Lollipop the in-app chooser is used, and its result comes back under the
                // same code 42.
                intent.setClass(getContext(), DirectoryChooserActivity.class);
                intent.setAction("selectPath");
            }
            startActivityForResult(intent, 42);
        } else {
            requestStoragePermission();
        }
    }

    @Override
    protected void refreshList() {
        // Callers include onResume and snackbar callbacks, which may run after the view is gone.
        if (getView() == null) return;
        // Runs onCreateOptionsMenu again, so the menu follows whether rows remain.
        getActivity().invalidateOptionsMenu();

        blacklistStore.setTaskId(task.getId());
        paths = blacklistStore.getPaths();
        if (!paths.isEmpty()) {
            show(getRecyclerView());
            hide(getEmptyView());
            setTitleWithCount(getString(R.string.menuBlackList), paths.size());

            // Each comparison builds a DocumentFile for both paths and compares them by the
            // current key. Ties are broken by case-insensitive name, and the result is negated for
            // descending order.
            Collections.sort(paths, new Comparator() {
                public int compareEntries(String leftPath, String rightPath) {
                    Integer result = 0;
                    DocumentFile leftFile = FileUtils.fromUriString(getContext(), leftPath);
                    DocumentFile rightFile = FileUtils.fromUriString(getContext(), rightPath);
                    switch (getSortBy()) {
                        case name:
                            result = leftFile.getName().compareToIgnoreCase(rightFile.getName());
                            break;
                        case size:
                            // Folders compare by child count and files by byte length. A file
                            // against a folder compares isDirectory, false before true, so a file
                            // comes before a folder in ascending order; the default descending
                            // order reverses that.
                            if (leftFile.isDirectory() && rightFile.isDirectory())
                                result = Integer.valueOf(leftFile.listFiles().length).compareTo(rightFile.listFiles().length);
                            else if (leftFile.isFile() && rightFile.isFile())
                                result = Long.valueOf(leftFile.length()).compareTo(rightFile.length());
                            else
                                result = Boolean.valueOf(leftFile.isDirectory()).compareTo(rightFile.isDirectory());
                            break;
                        case date:
                            result = Long.valueOf(leftFile.lastModified()).compareTo(rightFile.lastModified());
                            break;
                        // If either MIME type is null the result stays 0 and the name decides.
                        // dateOrganised has no case here, so it sorts by name alone.
                        case type:
                            if (leftFile.getType() != null && rightFile.getType() != null)
                                result = leftFile.getType().compareToIgnoreCase(rightFile.getType());
                            break;
                    }

                    if (result.equals(0)) {
                        result = leftFile.getName().compareToIgnoreCase(rightFile.getName());
                    }
                    switch (getSortOrder()) {
                        case dsc:
                            // In descending order, names "a" and "b" give a negative result, which
                            // is negated to positive, so "b" comes first.
                            return result * -1;
                    }

                    return result;
                }

                @Override
                public int compare(Object left, Object right) {
                    return compareEntries((String) left, (String) right);
                }

            });

            updateSubtitle();
            // A new adapter is built from the sorted list on each refresh.
            setAdapter(new BlackListAdapter(this, paths));
            getRecyclerView().setAdapter(getAdapter());
        } else {
            show(getEmptyView());
            // The list is made INVISIBLE rather than GONE, and the title loses its count.
            getRecyclerView().setVisibility(View.INVISIBLE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.menuBlackList);
                actionBar.setSubtitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

    }

}
