/*
 * Shows the organise history of one rename job as a sortable list, and lets the user undo single
 * entries, undo or clear all entries, blacklist an entry, or view summary statistics. The job
 * arrives as the serializable "task" argument, and its id is set on the task manager's history
 * table before each read. refreshList reloads the entries, sorts them by the chosen field and
 * order, and gives them to a HistoryAdapter that calls back into onUndoRequested and
 * onBlackListRequested. The bulk actions hide the list while a snackbar is shown, and they only
 * act once it is dismissed without its action being pressed.
 */
package com.ralvoto.autofileorganise.blacklist;

import android.os.AsyncTask;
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
import com.ralvoto.autofileorganise.adapters.HistoryAdapter;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.database.table.HistoryTable;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.model.Target;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements HistoryAdapter.HistoryListener so that each list row can request an undo or a
 * blacklist through this fragment.
 */
public final class HistoryFragment extends SortableFileListFragment implements HistoryAdapter.HistoryListener {

    /**
     * The job whose history is shown. It is set once in onCreate, and almost every method
     * dereferences it.
     */
    private RenameJob task;
    /**
     * History table with this job's id set in onCreate. It drives the menu check and the undo-all
     * loop.
     */
    private HistoryTable history;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // By default the list is ordered by the time each entry was organised.
        setSortBy(SortBy.dateOrganised);
        // Precondition: the arguments must hold a RenameJob under "task", or the next line fails
        // on a null job.
        task = (RenameJob) getArguments().getSerializable("task");
        history = getTaskManager().getHistoryTable();
        history.setTaskId(task.getId());
        getAnalytics().logEvent("view_history", new Bundle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The undo and clear items only appear when there are entries. refreshList invalidates the
        // menu, so this check runs again after every reload.
        if (history.hasEntries()) {
            inflater.inflate(R.menu.history_menu, menu);
            MenuItem undoItem = menu.findItem(R.id.menuUndo);
            // The undo title resource is used as a format string and filled with the job's
            // operation name.
            undoItem.setTitle(String.format(undoItem.getTitle().toString(), task.getOperation().toString()));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onUndoRequested(final Target target) {
        // A detached fragment has no context, so the call does nothing at all.
        if (getContext() != null) {
            // The history row is deleted, by the entry's time, only when the undo reports success.
            // Failed entries stay in the list.
            if (target.undo(getContext(), task.getOperation())) {
                getTaskManager().getHistoryTable().deleteByStartTime(target.getTime());
            }
            // Refreshes whether or not the undo worked, so the list and the menu match the table.
            refreshList();
            logEvent("undo_organise_item");
        }
    }

    @Override
    protected void refreshList() {
        // Without a view there are no recycler or empty views to update.
        if (getView() == null) return;

        getActivity().invalidateOptionsMenu();
        HistoryTable historyTable = getTaskManager().getHistoryTable();
        // The table's task id is set again before reading, because the table object comes from the
        // shared task manager.
        historyTable.setTaskId(task.getId());
        ArrayList<Target> entries = historyTable.getEntries();
        if (!entries.isEmpty()) {
            show(getRecyclerView());
            hide(getEmptyView());
            setTitleWithCount(getString(R.string.menuHistory), entries.size());
            // Each comparison resolves both destination URIs to DocumentFiles, so sorting does
            // file lookups on every compare.
            Collections.sort(entries, new Comparator<Target>() {
                @Override
                public int compare(Target lhs, Target rhs) {
                    DocumentFile lhsFile = FileUtils.fromUriString(getContext(), lhs.getDestinationPath());
                    DocumentFile rhsFile = FileUtils.fromUriString(getContext(), rhs.getDestinationPath());
                    // Boxed Integer so that the tie check below can use equals(0).
                    Integer result = 0;
                    switch (getSortBy()) {
                        case name:
                            result = lhsFile.getName().compareToIgnoreCase(rhsFile.getName());
                            break;
                        case date:
                            result = Long.valueOf(lhsFile.lastModified()).compareTo(rhsFile.lastModified());
                            break;
                        case size:
                            result = Long.valueOf(lhsFile.length()).compareTo(rhsFile.length());
                            break;
                        case type:
                            // If either MIME type is null, result stays 0 and the name tie-break
                            // decides.
                            if (lhsFile.getType() == null || rhsFile.getType() == null) break;
                            result = lhsFile.getType().compareToIgnoreCase(rhsFile.getType());
                            break;
                        case dateOrganised:
                            result = Long.valueOf(lhs.getTime()).compareTo(rhs.getTime());
                            break;
                    }
                    // Ties in any field fall back to a case-insensitive name order, for example
                    // two entries organised at the same millisecond.
                    if (result.equals(0)) {
                        result = lhsFile.getName().compareToIgnoreCase(rhsFile.getName());
                    }
                    // Ascending keeps the natural order, while descending negates it, so a result
                    // of 1 becomes -1.
                    switch (getSortOrder()) {
                        case dsc:
                            result *= -1; // invert result
                            break;
                    }
                    return result;
                }
            });
            updateSubtitle();
            setAdapter(new HistoryAdapter(this, task, entries));
            getRecyclerView().setAdapter(getAdapter());
        } else {
            // Empty case: the title has no count, the subtitle is cleared and up navigation stays
            // available.
            show(getEmptyView());
            hide(getRecyclerView());
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(R.string.menuHistory);
                supportActionBar.setSubtitle("");
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String eventName;
        switch (item.getItemId()) {
            case R.id.menuUndo: {
                // While the snackbar shows, the list is hidden so that the pending undo looks
                // done. The action click below restores it, and the callback then sees
                // DISMISS_EVENT_ACTION and does nothing.
                Snackbar.Callback undoCallback = new Snackbar.Callback() {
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
                        // DISMISS_EVENT_ACTION means the user pressed the undo action. Every
                        // other way of dismissing goes ahead with the operation.
                        if (event != DISMISS_EVENT_ACTION) {
                            // Each entry goes through onUndoRequested, so only entries whose undo
                            // succeeds are removed. Each call also refreshes the list.
                            for (Target target : history.getEntries()) {
                                onUndoRequested(target);
                            }
                            // This final refresh also covers an empty history, where
                            // onUndoRequested never ran.
                            refreshList();
                        }
                    }
                };
                // The snackbar's action only restores the visible list. Nothing was changed yet,
                // so there is nothing to roll back.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show(getRecyclerView());
                        hide(getEmptyView());
                        getActivity().invalidateOptionsMenu();
                    }
                };
                DialogUtils.showSnackbarActionByRes(getRecyclerView(), R.string.undoAllTasks, R.string.undoRemove, clickListener, undoCallback);
                eventName = "undo_all_history";
                break;
            }
            case R.id.clearAll: {
                Snackbar.Callback clearCallback = new Snackbar.Callback() {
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
                            // Unlike undo-all, this removes the rows without undoing any
                            // entry.
                            getTaskManager().getHistoryTable().clearRows();
                            // Reloading after clearRows leaves the empty view and a menu without
                            // the undo and clear items.
                            refreshList();
                        }
                    }
                };
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show(getRecyclerView());
                        hide(getEmptyView());
                        getActivity().invalidateOptionsMenu();
                    }
                };
                DialogUtils.showSnackbarActionByRes(getRecyclerView(), R.string.clearHistory, R.string.undoRemove, clickListener, clearCallback);
                eventName = "clear_all_history";
                break;
            }
            case R.id.menuInfo: {
                // onPreExecute runs on the UI thread, opens the dialog and loads the entries.
                // doInBackground then walks the files and publishes progress after each one, so
                // the dialog text is rebuilt as the totals grow.
                new AsyncTask() {
                    Integer count = 0;
                    // The minimums start at Long.MAX_VALUE and the maximums at 0, so the first
                    // file sets both. For example, sizes 10 and 30 give min 10, max 30 and total
                    // 40. With no entries, no progress is published and the dialog stays without
                    // content.
                    Long minSize = Long.MAX_VALUE, maxSize = 0L, minTime = Long.MAX_VALUE, maxTime = 0L, totalSize = 0L;
                    MaterialDialog dialog;
                    ArrayList<Target> entries;

                    @Override
                    protected void onPreExecute() {
                        dialog = new MaterialDialog.Builder(getContext())
                                .title(R.string.menuHistory)
                                .iconRes(R.mipmap.ic_info)
                                .negativeText(R.string.confirmok)
                                .build();
                        dialog.show();
                        HistoryTable historyTable = getTaskManager().getHistoryTable();
                        historyTable.setTaskId(task.getId());
                        entries = historyTable.getEntries();
                        super.onPreExecute();
                    }

                    @Override
                    protected void onProgressUpdate(Object[] values) {
                        super.onProgressUpdate(values);
                        // Once the task is cancelled, the dialog is no longer updated.
                        if (isCancelled()) return;

                        String countLabel = formatLine(count + AppUtils.space() + "files") + "\n";
                        String totalLabel = formatLine(FileUtils.formatSize(totalSize) + AppUtils.space() + "total file size") + "\n";
                        String sizeLabel = formatLine("Size ranging from " + FileUtils.formatSize(minSize) + " to " + FileUtils.formatSize(maxSize)) + "\n";
                        String modifiedLabel = formatLine("Modified from " + TimeUtils.formatDateTimeMillis(getContext(), minTime) + " to " + TimeUtils.formatDateTimeMillis(getContext(), maxTime)) + "\n";
                        dialog.setContent(countLabel + totalLabel + sizeLabel + modifiedLabel);
                    }

                    // Prefixes each statistic line with a check mark and a space.
                    private String formatLine(String line) {
                        return "\u2713" + AppUtils.space() + line;
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        for (Target target : entries) {
                            DocumentFile file = FileUtils.fromUriString(getContext(), target.getDestinationPath());
                            totalSize += file.length();
                            count++;
                            minSize = file.length() < minSize ? file.length() : minSize;
                            maxSize = file.length() > maxSize ? file.length() : maxSize;
                            // The time range uses each destination file's last-modified time, not
                            // the time the entry was organised.
                            minTime = file.lastModified() < minTime ? file.lastModified() : minTime;
                            maxTime = file.lastModified() > maxTime ? file.lastModified() : maxTime;
                            publishProgress();
                        }
                        return null;
                    }
                }.execute();
                eventName = "view_history_details";
                break;
            }
            case R.id.refresh: {
                refreshList();
                eventName = "refresh_history";
                break;
            }
            default:
                // Other items are handled by the superclass and are not logged here.
                return super.onOptionsItemSelected(item);
        }
        // Each item handled above logs exactly one analytics event.
        logEvent(eventName);
        return true;
    }

    @Override
    public void onBlackListRequested(final Target target) {
        // The display name is read before onUndoRequested runs, and is then looked up in the
        // source folder.
        String fileName = target.getDisplayName(getContext());
        // The undo result is not checked. The blacklist step depends only on whether a file with
        // that name exists in the source folder.
        onUndoRequested(target);
        BlackListTable blackListTable = getTaskManager().getBlackListTable();
        // Sets the job id so that the blacklisted path is stored for this job.
        blackListTable.setTaskId(task.getId());
        // The file is looked up by name inside the folder that the target's source path points to.
        // Only a file that is found gets added to the blacklist.
        DocumentFile file = FileUtils.findChildByName(FileUtils.fromUriString(getContext(), target.getSourcePath()), fileName);
        logEvent("undo_organise_item_to_blacklist");
        // The stored value is the found file's URI as a string.
        if (file != null) blackListTable.addPath(file.getUri().toString());
    }
}
