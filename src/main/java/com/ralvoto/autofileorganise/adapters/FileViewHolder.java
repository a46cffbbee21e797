package com.ralvoto.autofileorganise.adapters;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ralvoto.autofileorganise.R;

/**
 * RecyclerView holder that shows a file's icon, name, size and modified date inside a toolbar.
 * Usually used when a list of files is needed.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {

    private Toolbar toolbar;

    public FileViewHolder(Toolbar itemView) {
        super(itemView);
        toolbar = itemView;
    }

    /**
     * Each getter calls findViewById on every use; the inflated filelistitem layout inside the
     * toolbar must hold these ids.
     */
    public TextView getModifiedDateView(){
        return toolbar.findViewById(R.id.fileModifiedDate);
    }

    public TextView getNameView(){
        return toolbar.findViewById(R.id.fileName);
    }

    public AppCompatImageView getIconView(){
        return toolbar.findViewById(R.id.fileIcon);
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    public TextView getSizeView(){
        return toolbar.findViewById(R.id.fileSize);
    }

}
