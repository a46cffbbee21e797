package com.ralvoto.autofileorganise.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.organising.OrganiseService;

import java.util.ArrayList;

/**
 * Adapter for the task list; each row shows a task's name, operation icon, a countdown
 * refreshed every second while attached, and a toolbar menu.
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskViewHolder> {

    private ArrayList<RenameJob> tasks;

    private RuleStore taskStore;
    private Context context;

    public TaskListener listener;

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        bindTask(holder, position);
    }

    /**
     * The fragment must implement TaskListener and its context must be a MainActivity, or the
     * casts throw ClassCastException.
     */
    public TaskListAdapter(android.support.v4.app.Fragment fragment) {
        this.context = fragment.getContext();
        this.listener = (TaskListener) fragment;
        this.taskStore = ((MainActivity) context).getRuleStore();
        // Loaded once; later store changes show only through the per-row refresh, not in the list
        // itself.
        this.tasks = taskStore.loadAllTasks();
    }

    public void bindTask(final TaskViewHolder holder, int position) {

        final RenameJob job = tasks.get(position);

        holder.getView().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    listener.onTaskClicked(job.getId());
                                                }
                                            }
        );

        holder.getTitle().setText(job.getName());
        holder.getIcon().setImageResource(job.getOperation().getIcon());

        Toolbar toolbar = holder.getToolbar();
        // A rebound row drops the menu of its previous task before the menu is inflated again.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.context_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menuRunNow:
                        // Run now stores the task as enabled and resets its last run time to 0 so
                        // the service picks it up on its next pass, while the in-memory job keeps
                        // its old flag.
                        Boolean enabled = job.isEnabled();
                        job.setEnabled(true);//temporarily save the task as enabled
                        taskStore.updateEnabled(job);
                        job.setEnabled(enabled);//revert to the previous value
                        IntervalTable intervalTable = taskStore.getIntervalTable();
                        intervalTable.setTaskId(job.getId());
                        intervalTable.updateLastRunTime(0L);
                        OrganiseService.startIfAllowed(context, new Intent(context, OrganiseService.class));
                        // Disabled until the refresh loop sees a non-zero last run time, which
                        // means the run happened.
                        menuItem.setEnabled(false);
                        menuItem.setIcon(R.mipmap.ic_run_now_disabled);
                        return true;
                    case R.id.menutoggle:
                        toggleEnabled(job, menuItem);
                        return true;
                    case R.id.menudelete:
                        // Removes by the holder's current position, so the list and the listener
                        // agree even after earlier deletions shifted rows.
                        tasks.remove(holder.getAdapterPosition());
                        listener.onTaskDeleted(job.getId(), holder.getAdapterPosition());
                        return true;
                    case R.id.menuInfo:
                        listener.onInfo(job.getId());
                        return true;
                    case R.id.menuPreview:
                        listener.onPreview(job.getId());
                        return true;
                    case R.id.menuHistory:
                        listener.onHistory(job.getId());
                        return true;
                    case R.id.menuBlackList:
                        listener.onBlackList(job.getId());
                        return true;
                }
                return false;
            }
        });

        MenuItem toggleItem = toolbar.getMenu().findItem(R.id.menutoggle);
        toggleItem.setTitle(job.isEnabled() ? R.string.disable : R.string.enable);
        toggleItem.setIcon(job.isEnabled() ? R.mipmap.ic_resume : R.mipmap.ic_pause);

        final AppCompatTextView timeLeft = holder.getTimeLeft();

        // Polls the store once a second through this row's own view, which holds the loop while the
        // row is detached and runs it again once it is attached; a rebind ends the previous loop.
        timeLeft.removeCallbacks((Runnable) timeLeft.getTag());
        timeLeft.setTag(new Runnable() {
            @Override
            public void run() {
                if (timeLeft.getTag() != this) return;
                String text = "";
                RenameJob updatedTask = job;
                // A task missing from the store shows the calculating text and keeps the stale job
                // for the checks below.
                if (taskStore.taskExists(updatedTask.getId())) {
                    updatedTask = taskStore.loadTask(updatedTask.getId());
                    Long timeUntilNext = updatedTask.getSchedule().getTimeUntilNext();
                    // Order matters: disabled wins over the countdown, and a negative time left
                    // means the run is due, so the text then shows the service state or that it is
                    // waiting to be allowed.
                    if (!updatedTask.isEnabled())
                        text = getContext().getString(R.string.disabled) + AppUtils.space() + AppUtils.statusSuffix();
                    else if (timeUntilNext >= 0)
                        text = new TimeUtils.DurationParts(timeUntilNext).toString();
                    else if (OrganiseService.isAllowedToRun(getContext())) {
                        if (OrganiseService.isServiceRunning(getContext()))
                            text = getContext().getString(R.string.servicerunning);
                        else text = getContext().getString(R.string.servicestarted);
                    } else text = getContext().getString(R.string.waitingCharge);
                } else text = getContext().getString(R.string.calculating);
                timeLeft.setText(text);

                // Once the task has run, the stored enabled flag is written back from the
                // in-memory job, undoing the temporary enable made by Run now.
                if (updatedTask.getSchedule().getLastRunTime() != 0) {
                    taskStore.updateEnabled(job);
                    MenuItem runNowItem = holder.getToolbar().getMenu().findItem(R.id.menuRunNow);
                    runNowItem.setEnabled(true);
                    runNowItem.setIcon(R.mipmap.ic_run_now);
                }
                timeLeft.postDelayed(this, TimeUtils.MILLIS_PER_SECOND);
            }
        });
        timeLeft.post((Runnable) timeLeft.getTag());

        // Example: a next runtime of yesterday evening is before the current minute, so Run now is
        // visible.
        MenuItem runNowItem = toolbar.getMenu().findItem(R.id.menuRunNow);
        Long nextRuntime = job.getSchedule().getNextRunTime();
        //run now is only available to tasks whose next runtime has passed
        runNowItem.setVisible(nextRuntime < TimeUtils.currentMinuteMillis());

        toolbar.getMenu().findItem(R.id.menuHistory).setVisible(!job.getOperation().isDelete());

    }

    public Context getContext() {
        return context;
    }

    public TaskViewHolder createTaskViewHolder(ViewGroup parent, int viewType) {
        View view = AppUtils.inflate(parent.getContext(), R.layout.tasklistitem, parent);
        return new TaskViewHolder(view);
    }

    /**
     * Persists the flipped state and updates the menu title and icon to offer the opposite action.
     */
    private void toggleEnabled(RenameJob task, MenuItem menuItem) {

        Boolean enabled = task.toggleEnabled();
        menuItem.setTitle(enabled ? R.string.disable : R.string.enable);
        menuItem.setIcon(enabled ? R.mipmap.ic_resume : R.mipmap.ic_pause);

        taskStore.updateEnabled(task);
        listener.onEnabledChanged(enabled);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public interface TaskListener {

        void onEnabledChanged(Boolean enabled);

        void onTaskClicked(Integer id);

        void onTaskDeleted(Integer id, Integer position);

        void onHistory(Integer id);

        void onPreview(Integer id);

        void onBlackList(Integer id);

        void onInfo(Integer id);

    }

}
