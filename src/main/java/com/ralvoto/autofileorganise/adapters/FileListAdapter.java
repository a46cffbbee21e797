/*
 * Binds a list of java.io.File entries to toolbar rows for a file browser in the host activity.
 * The entries include storage roots that exist as neither file nor directory. The constructor
 * casts the activity to both FileListListener and FileDetailsDialog.PathChosenListener. Tapping a
 * row that is not a plain file sends its display path to onPathSelected. The info menu item turns
 * the entry into a document URI string for onPathChosen. The size slot shows one of three things:
 * a child count for a directory, a byte size for a file, or free and total space for anything else
 * such as a storage root. Icons are looked up in the background, and the icon view's tag keeps
 * only the row's latest result.
 */
package com.ralvoto.autofileorganise.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.dialog.FileDetailsDialog;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {

    public interface FileListListener {
        void onPathSelected(String path);
    }

    private Context context;
    /**
     * Held by reference; the activity's list is what getItemCount and bindItem read.
     */
    private ArrayList<File> files;
    private FileListListener listener;
    FileDetailsDialog.PathChosenListener host;

    public FileListAdapter(Activity activity, ArrayList<File> files){
        this.files = files;
        context = activity;
        listener = (FileListListener) activity;
        host = (FileDetailsDialog.PathChosenListener) activity;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void bindItem(final FileViewHolder holder, final int position) {
        final File file = files.get(position);

        // Reports the path through FileUtils.toDisplayPath, not the absolute path, so the listener
        // gets the same form of path that the storage-root checks below compare against.
        holder.getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPathSelected(FileUtils.toDisplayPath(
                        context,
                        file.getAbsolutePath()
                ));
            }
        });

        // The task is tagged onto the icon view before execute is called, so the tag check in
        // onPostExecute always finds a tag set.
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>(){
            @Override
            protected Integer doInBackground(String... params) {
                // contentEquals is an exact match, so only the bare "/Removable Storage" and
                // "/Internal Storage" entries get the storage icons; a path such as "/Internal
                // Storage/DCIM" falls through to the generic lookup.
                if (params[0].contentEquals(File.separator+"Removable Storage")){
                    return R.mipmap.ic_sd_card;
                }else if (params[0].contentEquals(File.separator+"Internal Storage")){
                    return R.mipmap.ic_storage;
                }else{
                    return FileTypeFilter.getFileIcon(context,
                            FileUtils.fromUriString(context, params[0]));
                }

            }

            @Override
            protected void onPostExecute(Integer icon) {
                super.onPostExecute(icon);
                // A row rebound since then holds a later task and keeps that task's icon.
                if (isCancelled() || holder.getIconView().getTag() != this) return;
                // A null result leaves whatever icon the view already holds.
                if (icon != null){
                    holder.getIconView().setImageResource(icon);
                }

            }

        };

        holder.getIconView().setTag(task);
        task.execute(file.getAbsolutePath());

        holder.getNameView().setText(file.getName());
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, and that case shows a
            // count of 0.
            File[] children = file.listFiles();
            holder.getSizeView().setText(AppUtils.getPluralString(context, R.plurals.fileCount,
                    children == null ? 0 : children.length));
        }
        else if (file.isFile())
            holder.getSizeView().setText(FileUtils.formatSize(file.length()));
        else{
            // Entries that are neither directory nor file, such as storage roots, are mapped to a
            // real path whose usable and total space are read. The text has the form "<usable>
            // free of <total>", with AppUtils.space() between the words. For a path that names no
            // partition, java.io.File reports 0 for both values.
            File storageRoot = new File(FileUtils.toRealPath(
                    context,
                    file.getAbsolutePath()
            ));
            String size = FileUtils.formatSize(storageRoot.getUsableSpace())
                    + AppUtils.space() + "free" + AppUtils.space()
                    + "of" + AppUtils.space();
            size += FileUtils.formatSize(storageRoot.getTotalSpace());

            holder.getSizeView().setText(size);
        }

        // The modified date is shown only for existing entries; other rows clear it.
        if (file.exists())
            holder.getModifiedDateView().setText(TimeUtils.formatDateTimeMillis(
                    context,
                    file.lastModified()
            ));
        else holder.getModifiedDateView().setText("");

        Toolbar toolbar = holder.getToolbar();
        // The info item is hidden for entries that do not exist. The click handler still checks
        // exists(), because the file can vanish between bind and tap.
        toolbar.getMenu().findItem(R.id.menuInfo).setVisible(file.exists());
        // This must come after setOnClickListener, which itself makes the view clickable. Called
        // in that order, it leaves plain files non-clickable while directories and storage roots
        // stay clickable.
        toolbar.setClickable(!(file.isFile()));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menuInfo:{
                        if (file.exists()){
                            // The absolute path is turned into a DocumentFile and then back into
                            // its URI string, so the host receives a document URI like the other
                            // adapters send rather than a file-system path.
                            host.onPathChosen(FileUtils.fromUriString(getContext(), file.getAbsolutePath())
                                    .getUri().toString());
                        }else{
                            DialogUtils.showToastByRes(getContext(), R.string.fileNotExist);
                        }
                        return true;
                    }
                    default:{
                        return false;
                    }
                }
            }
        });
    }

    /**
     * Used inside the anonymous listeners, where the name context alone would not reach this field
     * so directly.
     */
    public Context getContext(){
        return context;
    }

    /**
     * Same toolbar-plus-item layout as the other adapters, with the file list menu; viewType is
     * ignored.
     */
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        Toolbar toolbar = (Toolbar) AppUtils.inflate(viewGroup.getContext(),
                R.layout.toolbar, viewGroup);
        toolbar.addView(AppUtils.inflate(viewGroup.getContext(), R.layout.filelistitem,
                viewGroup));
        toolbar.inflateMenu(R.menu.filelist_item_menu);
        return new FileViewHolder(toolbar);
    }

}
