/*
 * Wraps one action row and finds its image, summary and title children by id on each getter call
 * instead of caching them.
 */
package com.ralvoto.autofileorganise.adapters;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvoto.autofileorganise.R;

public class ActionViewHolder extends RecyclerView.ViewHolder {

    private View view;

    public ActionViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
    }

    /**
     * Returns the row's imageView child; every call repeats the findViewById lookup.
     */
    public AppCompatImageView getImage() {
        return getView().findViewById(R.id.imageView);
    }


    public AppCompatTextView getSummary() {
        return getView().findViewById(R.id.summary);
    }
    public View getView() {
        return view;
    }

    public AppCompatTextView getTitle() {
        return getView().findViewById(R.id.title);
    }

}
