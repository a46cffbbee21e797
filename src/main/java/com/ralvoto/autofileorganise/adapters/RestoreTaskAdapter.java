/*
 * Lists saved RenameJobs, each as a bare toolbar with the job's name as title and the operation's
 * icon as navigation icon. A tap first checks the evaluation limit for installs that are not
 * activated. It then takes one of two paths. An enabled job is set to disabled and saved through
 * the RuleStore at once. A disabled job opens a dialog whose positive button opens MainActivity
 * with the job attached for editing. The RuleStore supplies both the stored task count for the
 * limit check and the save.
 */
package com.ralvoto.autofileorganise.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.model.RenameJob;

import java.util.ArrayList;

/**
 * RecyclerView adapter listing saved RenameJobs that can be restored; rows are a bare toolbar
 * titled with the job's name.
 */
public class RestoreTaskAdapter extends RecyclerView.Adapter<FileViewHolder> {

    private ArrayList<RenameJob> tasks;
    /**
     * Used to count stored tasks for the evaluation check and to save a job that was enabled.
     */
    private RuleStore host;
    /**
     * Serves as the Context for toasts, dialogs and starting MainActivity.
     */
    private Activity activity;

    /**
     * The list is kept by reference; this adapter never adds or removes jobs.
     */
    public RestoreTaskAdapter(Activity activity, RuleStore host,
                              ArrayList<RenameJob> tasks){
        this.activity = activity;
        this.tasks = tasks;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void bindItem(FileViewHolder holder, final int position) {
        final RenameJob task = tasks.get(position);

        holder.getToolbar().setTitle(task.getName());

        holder.getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlicensed installs cannot restore once the stored task count reaches
                // AppUtils.evaluationLimit.
                if (!AppUtils.isActivated(getContext())){
                    // The count comes from the store, not from this list. With the stored count
                    // equal to the limit, the tap ends here and nothing is saved or opened.
                    if (host.countTasks() >= AppUtils.evaluationLimit){
                        DialogUtils.showToast(
                                getContext(),
                                getContext().getString(R.string.evaluationNew, "task")
                        );
                        return;
                    }
                }

                // The enabled path changes only the flag and saves the job; the row's title and
                // icon stay the same.
                if (task.isEnabled()){
                    task.setEnabled(false);
                    host.saveTask(task);
                    DialogUtils.showToastByRes(getContext(), R.string.restoreDone);
                    return;
                }
                // Reached only for jobs that are already disabled. The setEnabled(false) inside it
                // leaves the flag as it is before the job is handed to the editor.
                com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback listener = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
                            com.afollestad.materialdialogs.DialogAction which) {
                        task.setEnabled(false);
                        Intent editor = new Intent(getContext(), MainActivity.class);
                        // The job is sent as the "task" extra, so MainActivity receives it as an
                        // extra in its Intent and edits that object rather than re-reading it from
                        // the store.
                        editor.putExtra("task", task);
                        getContext().startActivity(editor);
                    }
                };

                // The dialog's icon and positive-button text both come from the job's operation;
                // the operation name is quoted into the edit_task string.
                new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                    .title(R.string.restoreTasks)
                    .content(R.string.restoreTasksInvalidPath)
                    .iconRes(task.getOperation().getIcon())
                    .positiveText(getContext().getString(R.string.edit_task, AppUtils.quote(task.getOperation().toString())))
                    .negativeText(R.string.dialogActionCancel)
                    .onPositive(listener)
                    .build()
                    .show();

            }
        });
        holder.getToolbar().setNavigationIcon(task.getOperation().getIcon());
    }

    public Context getContext(){
        return activity;
    }

    /**
     * Unlike the other adapters, no item layout or menu is added, so only the toolbar's title,
     * navigation icon and click listener are used for these rows.
     */
    public FileViewHolder createFileViewHolder(ViewGroup viewGroup, int viewType) {
        Toolbar toolbar = (Toolbar) AppUtils.inflate(viewGroup.getContext(),
                R.layout.toolbar, viewGroup);
        return new FileViewHolder(toolbar);
    }

}
