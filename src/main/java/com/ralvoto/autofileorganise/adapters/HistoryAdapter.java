/*
 * Lists the targets of one RenameJob, with one row per target's destination file. A row shows the
 * destination file's name, how long ago the target was processed, and the job's operation name.
 * The constructor casts the fragment to both HistoryListener and
 * FileDetailsDialog.PathChosenListener. The info item sends the destination path to onPathChosen.
 * The undo item opens a dialog: its positive button calls onUndoRequested and its neutral button
 * calls onBlackListRequested, and each shows a progress dialog around that call. The job is fixed
 * at construction and is read both when holders are created and when rows are bound.
 */
package com.ralvoto.autofileorganise.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.dialog.FileDetailsDialog;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.model.Target;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the targets of one RenameJob; every row shows that job's operation name.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Taken from the fragment at construction; null if the fragment is not yet attached.
     */
    Context context;
    /**
     * The single job whose targets are listed; its operation name fills every row's date slot, the
     * undo menu title and the undo dialog text.
     */
    RenameJob task;
    FileDetailsDialog.PathChosenListener host;
    /**
     * Held by reference; the fragment's list drives getItemCount and getItem.
     */
    ArrayList<Target> items;
    private HistoryListener listener;
    public HistoryAdapter(Fragment fragment, RenameJob task, ArrayList<Target> items){
        this.context = fragment.getContext();
        this.task = task;
        this.items = items;
        listener = (HistoryListener) fragment;
        host = (FileDetailsDialog.PathChosenListener) fragment;
    }

    private Target getItem(Integer position) {
        return items.get(position);
    }

    /**
     * Formats a string resource with arguments; for example undoTask is filled with the job's
     * operation name.
     */
    private String getString(Integer resId, Object... args) {
        return getContext().getString(resId, args);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void bindItem(final FileViewHolder holder, int position) {
        final Target target = getItem(position);

        // Targets store their destination as a URI string, so it is resolved with fromUriString;
        // the file's name and icon come from the destination, not from where the file came from.
        DocumentFile file = FileUtils.fromUriString(getContext(), target.getDestinationPath());

        holder.getNameView().setText(file.getName());

        // The target time is formatted as an abbreviated relative time; the result goes in the
        // size slot.
        String time = net.danlew.android.joda.DateUtils.getRelativeTimeSpanString(
                context,
                org.joda.time.DateTime.now().withMillis(target.getTime()),
                net.danlew.android.joda.DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString();
        holder.getSizeView().setText(time);
        // The date slot shows the job's operation name rather than a modification date, and it is
        // the same for every row.
        holder.getModifiedDateView().setText(task.getOperation().toString());

        // The icon is found in the background with a placeholder shown first; the icon view's tag
        // names the row's latest task, so a task outlived by a rebind sets no icon.
        new AsyncTask<DocumentFile, Void, Integer>(){
            @Override
            protected Integer doInBackground(DocumentFile... params) {
                return FileTypeFilter.getFileIcon(getContext(), params[0]);
            }

            @Override
            protected void onPostExecute(Integer icon) {
                super.onPostExecute(icon);
                // A row rebound since then holds a later task and keeps that task's icon.
                if (holder.getIconView().getTag() == this) holder.getIconView().setImageResource(icon);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                holder.getIconView().setTag(this);
                holder.getIconView().setImageResource(R.mipmap.ic_filter_other);
            }
        }.execute(file);



        holder.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menuInfo:{
                        // Passes the stored destination path string unchanged, not a freshly
                        // resolved URI.
                        host.onPathChosen(target.getDestinationPath());
                        return true;
                    }
                    case R.id.menuUndo:{
                        // The dialog's title is the menu item's title, which createFileViewHolder
                        // has already filled with the operation name.
                        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext());
                        builder
                        .content(getString(R.string.undoTask, HistoryAdapter.this.task.getOperation().toString()))
                        .title(item.getTitle())
                        .iconRes(R.mipmap.ic_undo)
                        .positiveText(R.string.justUndo)
                        .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
                                    com.afollestad.materialdialogs.DialogAction which) {
                                // The destination is resolved again when the button is tapped,
                                // only to name the file in the progress message.
                                DocumentFile file = FileUtils.fromUriString(getContext(), target.getDestinationPath());
                                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                                progressDialog.setMessage(getString(R.string.processing, file.getName()));
                                progressDialog.setIcon(R.mipmap.ic_history);
                                // The progress dialog is shown and onUndoRequested runs on the UI
                                // thread. The dialog is then dismissed, if it is still showing, as
                                // soon as the call returns, so it stays up only for as long as
                                // that call takes.
                                progressDialog.show();
                                listener.onUndoRequested(target);
                                if(progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        })
                        .negativeText(R.string.dialogActionCancel)
                        .neutralText(R.string.addToBlackList)
                        .onNeutral(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
                                    com.afollestad.materialdialogs.DialogAction which) {
                                // Same flow as the undo button, but the target is handed to
                                // onBlackListRequested.
                                DocumentFile file = FileUtils.fromUriString(getContext(), target.getDestinationPath());
                                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                                progressDialog.setMessage(getString(R.string.processing, file.getName()));
                                progressDialog.setIcon(R.mipmap.ic_history);
                                progressDialog.show();
                                listener.onBlackListRequested(target);
                                if(progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        })
                        .show();
                        // Returns true whether or not the dialog is later confirmed; the menu
                        // click is consumed once the dialog is shown.
                        return true;
                    }
                    default:{
                        return false;
                    }
                }
            }
        });
    }

    public Context getContext(){
        return context;
    }

    /**
     * Inflates the history menu into the toolbar-plus-item layout; this needs task to be set,
     * which the constructor guarantees.
     */
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        Toolbar toolbar = (Toolbar) AppUtils.inflate(viewGroup.getContext(),
                R.layout.toolbar, viewGroup);
        toolbar.addView(AppUtils.inflate(viewGroup.getContext(), R.layout.filelistitem,
                viewGroup));
        toolbar.inflateMenu(R.menu.history_item_menu);

        // Only holder creation edits this item's title. Because every bind reuses the formatted
        // title, formatting it again there would apply an already-filled string as the format.
        MenuItem undoItem = toolbar.getMenu().findItem(R.id.menuUndo);
        // The menu title is a format string that gets the operation name; this is done once, when the
        // holder is created, because all rows share one job.
        undoItem.setTitle(String.format(undoItem.getTitle().toString(), task.getOperation().toString()));

        return new FileViewHolder(toolbar);
    }

    /**
     * Implemented by the hosting fragment. Both methods get the Target row the user chose from the
     * undo dialog.
     */
    public interface HistoryListener {
        void onUndoRequested(Target target);

        void onBlackListRequested(Target target);
    }
}
