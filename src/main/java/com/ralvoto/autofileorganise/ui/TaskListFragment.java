/*
 * Home screen that lists stored tasks through TaskListAdapter and answers its callbacks. Each
 * callback gets a task id and reloads the task from MainActivity's RuleStore. It then opens the
 * editor, deletes the task, shows the task's filters in a dialog, or passes the task as the "task"
 * argument to the history, preview or blacklist screen. The add button opens ActionListFragment,
 * and a change to a task's enabled switch restarts OrganiseService. The empty view replaces the
 * list whenever the adapter holds no items.
 */
package com.ralvoto.autofileorganise.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.adapters.TaskListAdapter;
import com.ralvoto.autofileorganise.blacklist.BlacklistFragment;
import com.ralvoto.autofileorganise.blacklist.HistoryFragment;
import com.ralvoto.autofileorganise.blacklist.PreviewFragment;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.organising.OrganiseService;

/**
 * The home screen: the saved tasks, and a button that lists the operations to add one
 */
public class TaskListFragment extends Fragment implements TaskListAdapter.TaskListener {

    /**
     * Kept so that deletions can notify the adapter and the empty view can read its item count.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tasklist, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new TaskListAdapter(this));
        view.findViewById(R.id.addTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showFragment(new ActionListFragment(), true);
            }
        });
        // Must come after setAdapter, because it reads the adapter's item count.
        showEmptyView(view);
        return view;
    }

    /**
     * The home screen shows the app's name, with no subtitle and no back arrow
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBar bar = getMainActivity().getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.app_name);
            bar.setSubtitle("");
            bar.setDisplayHomeAsUpEnabled(false);
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void showEmptyView(View view) {
        view.findViewById(R.id.emptyView).setVisibility(
                recyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The new value is not used here: whichever way the switch went, the service is restarted.
     */
    @Override
    public void onEnabledChanged(Boolean enabled) {
        // The service reloads the enabled tasks when it starts again
        OrganiseService.restart(getContext(), new Intent(getContext(), OrganiseService.class));
    }

    @Override
    public void onTaskClicked(Integer id) {
        getMainActivity().editTask(getMainActivity().getRuleStore().loadTask(id), false);
    }

    @Override
    public void onTaskDeleted(Integer id, Integer position) {
        // The store row goes first, then the adapter drops the row at position, then the empty
        // view is checked against the new count.
        getMainActivity().getRuleStore().deleteById(id);
        recyclerView.getAdapter().notifyItemRemoved(position);
        showEmptyView(getView());
    }

    @Override
    public void onHistory(Integer id) {
        showForTask(new HistoryFragment(), id);
    }

    @Override
    public void onPreview(Integer id) {
        showForTask(new PreviewFragment(), id);
    }

    @Override
    public void onBlackList(Integer id) {
        showForTask(new BlacklistFragment(), id);
    }

    /**
     * Hands the screen the whole loaded task under the "task" key rather than its id.
     */
    private void showForTask(Fragment screen, Integer id) {
        Bundle args = new Bundle();
        args.putSerializable("task", getMainActivity().getRuleStore().loadTask(id));
        screen.setArguments(args);
        getMainActivity().showFragment(screen, true);
    }

    /**
     * Shows the task's filters, one description each
     */
    @Override
    public void onInfo(Integer id) {
        RenameJob task = getMainActivity().getRuleStore().loadTask(id);
        StringBuilder text = new StringBuilder();
        // Descriptions are joined with a blank line after each, and trim drops the last one. So
        // profiles A and B read as A, a blank line, then B, and a task with no profiles shows
        // empty content.
        for (Profile profile : task.getProfiles()) text.append(profile.getFilterRules().describe(getContext())).append("\n\n");
        new MaterialDialog.Builder(getContext()).title(task.getName()).iconRes(R.mipmap.ic_info).content(text.toString().trim())
                .negativeText(R.string.confirmok).show();
    }
}
