/*
 * Binds a list of stored path strings to rows that show each file's icon, name and size, and sends
 * each row's menu actions back to the hosting fragment. The constructor casts the fragment to both
 * BlackListListener and FileDetailsDialog.PathChosenListener, so the fragment must implement both.
 * Each bind resolves the path string into a DocumentFile through FileUtils.fromUriString and fills
 * the row from it. It also starts a background icon lookup and replaces the toolbar's menu
 * listener. The adapter keeps the caller's list itself and passes that same list to
 * onRemoveRequested.
 */
package com.ralvoto.autofileorganise.adapters;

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
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

public final class BlackListAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Receives the adapter's own backing list together with the tapped row's path; nothing in this
     * adapter removes the entry or refreshes the rows, so that is left to the implementer.
     */
    public interface BlackListListener {
        void onRemoveRequested(ArrayList<String> paths, String path);
    }

    /**
     * Set from the same fragment as listener; it receives the row's raw path string when the info
     * item is tapped.
     */
    FileDetailsDialog.PathChosenListener host;
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount always reports the current size of the list
     * the fragment owns.
     */
    private ArrayList<String> paths;
    private BlackListListener listener;

    /**
     * The context comes from fragment.getContext() at construction, so it is null if the fragment
     * is not attached at that moment.
     */
    public BlackListAdapter(Fragment fragment, ArrayList<String> paths){
        this.paths = paths;
        context = fragment.getContext();
        listener = (BlackListListener) fragment;
        host = (FileDetailsDialog.PathChosenListener) fragment;
    }

    @Override
    public int getItemCount() {
        return paths.size();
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
        final String path = paths.get(position);
        // Paths are stored as URI strings, so they go through fromUriString rather than
        // java.io.File; the resulting DocumentFile feeds the icon task, the name and the size.
        DocumentFile file = FileUtils.fromUriString(context, path);

        // This task is not cancelled when the holder is recycled; the icon view's tag names the
        // row's latest task, so only that task's result is shown.
        new AsyncTask<DocumentFile, Void, Integer>(){
            @Override
            protected Integer doInBackground(DocumentFile... params) {
                return FileTypeFilter.getFileIcon(context, params[0]);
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


        holder.getNameView().setText(file.getName());
        // A directory shows its child count through the fileCount plural (three children give the
        // plural text for 3); anything else shows its byte length through formatSize.
        if (file.isDirectory())
            holder.getSizeView().setText(AppUtils.getPluralString(context, R.plurals.fileCount,
                    file.listFiles().length));
        else
            holder.getSizeView().setText(FileUtils.formatSize(file.length()));


        // The listener is set again on every bind, so a recycled toolbar captures the path of the
        // row it now shows, not the row it showed before.
        holder.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menuInfo:{
                        host.onPathChosen(path);

                        return true;
                    }
                    case R.id.remove_black_list:{
                        listener.onRemoveRequested(paths, path);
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
     * Each row is a toolbar inflated from R.layout.toolbar with the file item layout added inside
     * it and the blacklist menu inflated into it; viewType is ignored because all rows look the
     * same.
     */
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        Toolbar toolbar = (Toolbar) AppUtils.inflate(viewGroup.getContext(),
                R.layout.toolbar, viewGroup);
        toolbar.addView(AppUtils.inflate(viewGroup.getContext(), R.layout.filelistitem,
                viewGroup));
        toolbar.inflateMenu(R.menu.blacklist_item_menu);
        return new FileViewHolder(toolbar);
    }

}
