/*
 * Builds and shows a preview of the files a sync job would touch, and lets the user blacklist
 * single entries from that list. A copied session job is scanned on a background task, and each
 * operation it reports is appended to the adapter as it arrives, replacing the progress dialog
 * with the list. Swiping an item to the blacklist removes it at once but only writes the blacklist
 * when the snackbar closes without undo. The info menu runs a second task that totals sizes and
 * dates over the listed items, then scans an organise job derived from the session to count what
 * it selects. refreshList re-sorts the adapter items by the current sort field and order and
 * switches between list and empty view.
 */
package com.ralvoto.autofileorganise.blacklist;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.model.OrganiseJob;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.model.SyncJob;
import com.ralvoto.autofileorganise.adapters.PreviewAdapter;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.operations.FileOperation;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PreviewFragment extends SortableFileListFragment implements PreviewAdapter.PreviewListener {

    /**
     * Session job, created on first use by getSession and reused for every later scan, blacklist
     * write and info request.
     */
    private SyncJob session;

    /**
     * Lazily builds the session from the "task" argument, which must hold a RenameJob or the cast
     * fails. When a Profile is also passed under its class name, the session's profiles are
     * replaced so only that one profile is scanned.
     */
    private SyncJob getSession() {
        if (session == null) {
            // Works on the object returned by copy() rather than on the argument object itself,
            // and caches it so later calls return the same session.
            session = ((RenameJob) getArguments().getSerializable("task")).copy();
            if (getArguments().containsKey(Profile.class.getName())) {
                Profile profile = (Profile) getArguments().getSerializable(Profile.class.getName());
                session.getProfiles().clear();
                session.getProfiles().add(profile);
            }
        }
        return session;
    }

    /**
     * Starts a fresh scan: a new empty adapter is installed first, so a refresh drops every
     * previously listed item before new ones arrive.
     */
    private void loadPreviews() {
        setAdapter(new PreviewAdapter(this));
        ContextAsyncTask previewList =
                new ContextAsyncTask(getContext()) {

                    private ProgressDialog dialog;

                    @SuppressWarnings("unchecked")
                    protected FileOperation buildPreview(SyncJob[] params) {
                        // Runs the session's scan with the application context, so the work is not
                        // tied to the fragment's activity; the scan result itself is not returned,
                        // since items arrive through progress updates.
                        getSession().scan(getContextRef().get().getApplicationContext());
                        return null;
                    }

                    @SuppressWarnings("unchecked")
                    protected void publishPreview(FileOperation[] values) {
                        super.onProgressUpdate(values);
                        if (!isCancelled() && PreviewFragment.this.getView() != null) {
                            // On the first item the list is shown, the empty view hidden and the
                            // options menu invalidated, so onCreateOptionsMenu now sees a
                            // non-empty list and inflates the preview menu.
                            if (getRecyclerView().getVisibility() != View.VISIBLE) {
                                show(getRecyclerView());
                                hide(getEmptyView());
                                PreviewFragment.this.getActivity().invalidateOptionsMenu();
                            }
                            ((PreviewAdapter)getAdapter()).getItems().add(values[0]);
                            // The new item is always at the end, so the insert is notified at size
                            // - 1; for example, the third item is inserted at position 2 and the
                            // title count becomes 3.
                            Integer size = ((PreviewAdapter)getAdapter()).getItems().size();
                            getAdapter().notifyItemInserted(size - 1);
                            setTitleWithCount(PreviewFragment.this.getString(R.string.menuPreview), size);
                            // The progress dialog is dismissed once the first item is shown, so
                            // the list stays usable while the scan keeps adding items.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            cancel(true);
                        }
                    }

                    // Closes the progress dialog if no progress update has already dismissed it.
                    protected void finishPreview(FileOperation result) {
                        super.onPostExecute(result);
                        if (dialog.isShowing()) {
                            if (!((PreviewAdapter)getAdapter()).getItems().isEmpty()) {
                                DialogUtils.showSnackbarByRes(getRecyclerView(), R.string.previewDone);
                            }
                            dialog.dismiss();
                        }
                    }

                    @Override
                    protected FileOperation doInBackground(SyncJob[] params) {
                        return buildPreview(params);
                    }

                    @Override
                    protected void onPostExecute(FileOperation result) {
                        finishPreview(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The progress dialog is created here rather than at construction, so it
                        // exists before any progress update or the post-execute step reads it.
                        dialog = new ProgressDialog(getContextRef().get());
                        dialog.setMessage(PreviewFragment.this.getString(R.string.gettingPreview));
                        dialog.show();
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void onProgressUpdate(FileOperation[] values) {
                        publishPreview(values);
                    }
                };
        // The task is registered as the session's listener before execute, so it is in place when
        // the scan runs.
        getSession().setListener(previewList);
        previewList.execute(new SyncJob[]{getSession()});
        // The new adapter is attached to the recycler view right after the scan is started.
        getRecyclerView().setAdapter(getAdapter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        logEvent("view_preview");

    }

    /**
     * The preview menu, including refresh and info, is inflated only while the adapter holds
     * items; an empty preview gets only what the superclass adds.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!((PreviewAdapter)getAdapter()).getItems().isEmpty()) {
            inflater.inflate(R.menu.preview_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPreviews();
    }

    @Override
    public void onBlackListRequested(final FileOperation operation) {
        Snackbar.Callback callback = new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                // The position is taken before removal, because notifyItemRemoved needs the index
                // the item had.
                Integer pos = ((PreviewAdapter)getAdapter()).getItems().indexOf(operation);
                ((PreviewAdapter)getAdapter()).getItems().remove(operation);
                getAdapter().notifyItemRemoved(pos);
                refreshList();
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // Unless the user pressed undo, the file goes to the blacklist
                if (event != DISMISS_EVENT_ACTION) {
                    BlackListTable blacklist = getTaskManager().getBlackListTable();
                    // Blacklist entries are scoped to the session's id, so the path is recorded
                    // against this job.
                    blacklist.setTaskId(getSession().getId());
                    // The file is looked up again by name in its parent folder; if it no longer
                    // exists, a toast is shown and nothing is written to the blacklist.
                    DocumentFile file = FileUtils.findChildByName(operation.getParentFolder(), operation.getName());
                    if (file != null && file.exists()) {
                        blacklist.addPath(file.getUri().toString());
                        ((PreviewAdapter)getAdapter()).getItems().remove(operation);
                    } else {
                        DialogUtils.showToastByRes(PreviewFragment.this.getContext(), R.string.fileNotExist);
                    }
                    refreshList();
                }
            }
        };
        View.OnClickListener undoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undo puts the item back; refreshList re-sorts and reshows the items, while
                // onDismissed skips the blacklist write for the action event.
                ((PreviewAdapter)getAdapter()).getItems().add(operation);
                // The restored item goes to the end of the list; refreshList then re-sorts it into
                // place.
                getAdapter().notifyItemInserted(((PreviewAdapter)getAdapter()).getItems().size() - 1);
                refreshList();
            }
        };

        DialogUtils.showSnackbarActionByRes(getView(), R.string.addBlackList,
                R.string.undoRemove, undoListener, callback);

        logEvent("add_item_to_blacklist");
    }

    /**
     * Handles refresh and info; any other item goes to the superclass and is not logged here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String action;
        switch (item.getItemId()) {

            case R.id.refresh:
                // Refresh reloads the preview from scratch and resets the title, clearing the
                // item-count subtitle.
                loadPreviews();
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.menuPreview);
                    actionBar.setSubtitle("");
                }
                action = "refresh_preview";
                break;
            case R.id.menuInfo:
                // Info uses an organise job built from the session and counts what its scan
                // reports, alongside totals over the items already listed.
                final OrganiseJob job = getSession().toOrganiseJob();
                ContextAsyncTask previewList =
                        new ContextAsyncTask(getContext()) {

                            MaterialDialog dialog;
                            // Running totals: files and totalSize cover every listed item, while
                            // filesSelected, directoriesSelected and selectedSize cover only
                            // operations reported by the organise job's scan.
                            Integer files = 0;
                            Integer filesSelected = 0;
                            Integer directoriesSelected = 0;
                            // Min and max start at Long.MAX_VALUE and 0, so the first file seen
                            // sets both; until then the minimum stays at Long.MAX_VALUE.
                            Long fileModifiedMin = Long.MAX_VALUE, fileModifiedMax = 0L;
                            Long fileSizeMin = Long.MAX_VALUE, fileSizeMax = 0L;
                            Long selectedSize = 0L;
                            Long totalSize = 0L;

                            // Puts a fixed prefix character and a space before a line of the info
                            // text.
                            private String prefixed (String value) {
                                return new StringBuilder().append('\u2713').append(AppUtils.space()).append(value).toString();
                            }

                            @SuppressWarnings("unchecked")
                            protected FileOperation buildPreview(SyncJob[] params) {
                                List<FileOperation> items = ((PreviewAdapter)getAdapter()).getItems();
                                for (FileOperation op : items) {
                                    // The loop stops as soon as the task is cancelled or the user
                                    // has closed the dialog, so closing it ends the work early.
                                    if (isCancelled() ||
                                            dialog == null || !dialog.isShowing()) return null;
                                    DocumentFile file = op.getParentFolder()
                                            .findFile(op.getName());
                                    totalSize += file.length();
                                    files++;
                                    fileSizeMin = file.length() < fileSizeMin ? file.length() : fileSizeMin;
                                    fileSizeMax = file.length() > fileSizeMax ? file.length() : fileSizeMax;
                                    fileModifiedMin = file.lastModified() < fileModifiedMin ? file.lastModified() : fileModifiedMin;
                                    fileModifiedMax = file.lastModified() > fileModifiedMax ? file.lastModified() : fileModifiedMax;
                                }
                                if (isCancelled() ||
                                        dialog == null || !dialog.isShowing()) return null;
                                // The organise job's scan runs only after the totals over the
                                // listed items are complete, so each progress update shows those
                                // full totals.
                                job.scan(getContextRef().get().getApplicationContext());
                                return null;
                            }

                            @SuppressWarnings("unchecked")
                            protected void publishPreview(FileOperation[] values) {
                                super.onProgressUpdate(values);
                                if (isCancelled() ||
                                        dialog == null || !dialog.isShowing()) return;
                                FileOperation operation = values[0];
                                DocumentFile file =
                                        operation.getParentFolder()
                                                .findFile(operation.getName());
                                // Anything that is not a plain file is counted as a directory.
                                if (file.isFile()) {
                                    filesSelected++;
                                } else {
                                    directoriesSelected++;
                                }
                                selectedSize += file.length();

                                // Shows the listed count, then the selected count; for example, 5
                                // listed items and 2 reported so far give "5/2 files".
                                String num = new StringBuilder()
                                        .append(files).append('/').append(filesSelected)
                                        .append(AppUtils.space())
                                        .append("files").toString();

                                String dirs = new StringBuilder()
                                        .append(directoriesSelected)
                                        .append(AppUtils.space())
                                        .append("directories").toString();

                                String size = new StringBuilder()
                                        .append(FileUtils.formatSize(totalSize))
                                        .append(AppUtils.space())
                                        .append("out")
                                        .append(AppUtils.space())
                                        .append("of")
                                        .append(AppUtils.space())
                                        .append(FileUtils.formatSize(selectedSize)).toString();

                                String fileSize = new StringBuilder()
                                        .append("Size ranging from ")
                                        .append(FileUtils.formatSize(fileSizeMin))
                                        .append(" to ")
                                        .append(FileUtils.formatSize(fileSizeMax)).toString();

                                String fileModified = new StringBuilder()
                                        .append("Modified from ")
                                        .append(TimeUtils.formatDateTimeMillis(PreviewFragment.this.getContext(), fileModifiedMin))
                                        .append(" to ")
                                        .append(TimeUtils.formatDateTimeMillis(PreviewFragment.this.getContext(), fileModifiedMax)).toString();

                                // The dialog content is rewritten in full on every update, so it
                                // always shows the latest totals.
                                dialog.setContent(
                                        prefixed(num) + "\n" +
                                        prefixed(dirs) + "\n" +
                                        prefixed(size) + "\n" +
                                        prefixed(fileSize) + "\n" +
                                        prefixed(fileModified) + "\n");
                            }

                    @Override
                    protected FileOperation doInBackground(SyncJob[] params) {
                        return buildPreview(params);
                    }

                    @Override
                    protected void onPreExecute() {
                        // The info dialog is built and shown before the background work starts, so
                        // the loop's isShowing check finds it open.
                        dialog = new MaterialDialog.Builder(getContextRef().get())
                                .title(R.string.txtWillAffect)
                                .iconRes(R.mipmap.ic_info)
                                .negativeText(R.string.confirmok).build();
                        dialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void onProgressUpdate(FileOperation[] values) {
                        publishPreview(values);
                    }
                };
                job.setListener(previewList);
                // The parameter array is empty because the background step reads the adapter items
                // and the job captured from the enclosing method, not its parameters.
                previewList.execute(new SyncJob[0]);
                action = "view_preview_details";
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Only handled items reach here, so each gets its own event name logged once.
        logEvent(action);
        return true;
    }

    @Override
    protected void refreshList() {
        if (getView() == null) return;
        ActionBar actionBar = getSupportActionBar();
        // The menu is invalidated on every refresh, so it appears or disappears as the list
        // becomes non-empty or empty.
        getActivity().invalidateOptionsMenu();
        if (((PreviewAdapter)getAdapter()).getItems().isEmpty()) {
            show(getEmptyView());
            hide(getRecyclerView());
            if (actionBar != null) {
                actionBar.setTitle(R.string.menuPreview);
                actionBar.setSubtitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            show(getRecyclerView());
            hide(getEmptyView());
            setTitleWithCount(getString(R.string.menuPreview),
                    ((PreviewAdapter)getAdapter()).getItems().size());
            Collections.sort(((PreviewAdapter)getAdapter()).getItems(), new Comparator<FileOperation>() {

                // Resolves both files in their parent folders and compares them by the chosen
                // field; if either MIME type is null, the type comparison stays 0.
                public int compareFiles(FileOperation left, FileOperation right) {
                    DocumentFile leftFile = left.getParentFolder().findFile(left.getName());
                    DocumentFile rightFile = right.getParentFolder().findFile(right.getName());
                    Integer result = 0;
                    switch (getSortBy()) {
                        case size:
                            result = Long.valueOf(leftFile.length()).compareTo(rightFile.length());
                            break;
                        case date:
                            result = Long.valueOf(leftFile.lastModified()).compareTo(rightFile.lastModified());
                            break;
                        case name:
                            result = leftFile.getName().compareToIgnoreCase(rightFile.getName());
                            break;
                        case type:
                            if (leftFile.getType() != null && rightFile.getType() != null) {
                                result = leftFile.getType().compareToIgnoreCase(rightFile.getType());
                            }
                            break;
                    }
                    // Ties fall back to the name
                    if (result.equals(0)) {
                        result = leftFile.getName().compareToIgnoreCase(rightFile.getName());
                    }
                    // Descending order negates the result: sizes 10 and 20 compare as negative
                    // ascending, then as positive, so the larger file comes first.
                    switch (getSortOrder()) {
                        case dsc:
                            result *= -1;
                            break;
                    }
                    return result;
                }

                @Override
                public int compare(FileOperation left, FileOperation right) {
                    return compareFiles(left, right);
                }
            });
            updateSubtitle();
            // Every position is marked changed because sorting can move any item.
            getAdapter().notifyItemRangeChanged(0, ((PreviewAdapter)getAdapter()).getItems().size());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
