/*
 * Wraps one task row and finds its countdown text, operation icon, toolbar and title by id on each
 * getter call.
 */
package com.ralvoto.autofileorganise.adapters;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralvoto.autofileorganise.R;

public class TaskViewHolder extends RecyclerView.ViewHolder {

    /**
     * Same view as the inherited itemView, kept in a private field for getView.
     */
    private View itemView;

    public TaskViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Returns the taskItemTimeLeft text view; each call repeats the findViewById lookup.
     */
    public AppCompatTextView getTimeLeft() {
        return getView().findViewById(R.id.taskItemTimeLeft);
    }

    public AppCompatImageView getIcon() {
        return getView().findViewById(R.id.taskItemIcon);
    }

    public Toolbar getToolbar() {
        return getView().findViewById(R.id.taskItemToolBar);
    }

    public View getView() {
        return itemView;
    }

    public AppCompatTextView getTitle() {
        return getView().findViewById(R.id.taskItemTitle);
    }

}
