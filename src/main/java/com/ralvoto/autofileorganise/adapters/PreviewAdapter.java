/*
 * Previews pending FileOperations. Each operation is shown by finding its file by name in its
 * parent folder, then showing the file's name, size, icon and the action it will undergo. The item
 * list belongs to the adapter: it is created on first use by getItems, and callers fill it through
 * the live list that getItems returns. The constructor casts the fragment to both PreviewListener
 * and FileDetailsDialog.PathChosenListener. The menu sends an operation to onBlackListRequested,
 * or the file's URI to onPathChosen.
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
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.dialog.FileDetailsDialog;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.operations.FileOperation;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

public final class PreviewAdapter extends RecyclerView.Adapter<FileViewHolder> {

    public interface PreviewListener {
        void onBlackListRequested(FileOperation operation);
    }

    FileDetailsDialog.PathChosenListener host;
    /**
     * Null until getItems first runs; every read goes through getItems, so this field is not read
     * directly.
     */
    private ArrayList<FileOperation> items;

    private Context context;
    private PreviewListener listener;
    /**
     * Takes no list; rows appear only after items are added through getItems() and the adapter is
     * notified.
     */
    public PreviewAdapter(Fragment fragment){
        this.context = fragment.getContext();
        listener = (PreviewListener) fragment;
        host = (FileDetailsDialog.PathChosenListener) fragment;
    }

    private FileOperation getItem(Integer position){
        return getItems().get(position);
    }

    private String getString(Integer resId, Object... args){
        return getContext().getString(resId, args);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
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
        final FileOperation operation = getItem(position);

        // The operation stores a parent folder and a name, not a file, so the child is looked up
        // by name. That one lookup supplies the size, the icon task and the info action for the
        // row.
        final DocumentFile child = FileUtils.findChildByName(
                operation.getParentFolder(),
                operation.getName()
        );

        holder.getNameView().setText(operation.getName());
        holder.getSizeView().setText(FileUtils.formatSize(child.length()));
        // The date slot shows the toAction string filled with the operation's type instead of a
        // date.
        holder.getModifiedDateView().setText(
                getString(R.string.toAction, operation.getType().toString())
        );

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
        }.execute(child);

        // Final so the menu listener below can capture it together with operation and child.
        final Toolbar toolbar = holder.getToolbar();
        // The blacklist item is shown only for operations that have a task id. It is set again after
        // the listener is attached, with the same result.
        toolbar.getMenu().findItem(R.id.menuBlackList).setVisible(operation.getTaskId() != null);
        // Replaced on each bind so the captured operation and child belong to the row now shown.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menuBlackList:{
                        // The menuBlackList item sends the operation to onBlackListRequested.
                        listener.onBlackListRequested(operation);
                        return true;
                    }
                    case R.id.menuInfo:{
                        // Existence is checked at tap time, because the file found at bind time
                        // may since have been moved or deleted.
                        if (child.exists()){
                            host.onPathChosen(child.getUri().toString());
                        }else {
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
        toolbar.getMenu().findItem(R.id.menuBlackList).setVisible(operation.getTaskId() != null);
    }

    /**
     * Same toolbar-plus-item layout as the other adapters, inflated with the preview menu;
     * viewType is ignored.
     */
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        Toolbar toolbar = (Toolbar) AppUtils.inflate(viewGroup.getContext(),
                R.layout.toolbar, viewGroup);
        toolbar.addView(AppUtils.inflate(viewGroup.getContext(), R.layout.filelistitem,
                viewGroup));
        toolbar.inflateMenu(R.menu.preview_item_menu);
        return new FileViewHolder(toolbar);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Lazily created, so getItemCount() and getItem never meet a null list.
     */
    public ArrayList<FileOperation> getItems() {
        if(this.items == null)
            this.items = new ArrayList<>();
        return this.items;
    }
}
