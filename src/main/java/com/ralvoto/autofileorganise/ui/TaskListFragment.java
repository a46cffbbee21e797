package com.ralvoto.autofileorganise.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.adapters.TaskListAdapter;

/**
 * The home screen: the saved tasks, and a button that lists the operations to add one
 */
public class TaskListFragment extends Fragment implements TaskListAdapter.TaskListener {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tasklist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new TaskListAdapter(this));
        view.findViewById(R.id.addTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showFragment(new ActionListFragment(), true);
            }
        });
        showEmptyView(view);
        return view;
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    private void showEmptyView(View view) {
        view.findViewById(R.id.emptyView).setVisibility(
                recyclerView.getAdapter().a() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEnabledChanged(Boolean enabled) {
    }

    @Override
    public void onTaskClicked(Integer id) {
        Log.i("TaskListFragment", "open task " + id);
    }

    @Override
    public void onTaskDeleted(Integer id, Integer position) {
        getMainActivity().getRuleStore().deleteById(id);
        recyclerView.getAdapter().e(position);
        showEmptyView(getView());
    }

    @Override
    public void onHistory(Integer id) {
        Log.i("TaskListFragment", "history of task " + id);
    }

    @Override
    public void onPreview(Integer id) {
        Log.i("TaskListFragment", "preview of task " + id);
    }

    @Override
    public void onBlackList(Integer id) {
        Log.i("TaskListFragment", "blacklist of task " + id);
    }

    @Override
    public void onInfo(Integer id) {
        Log.i("TaskListFragment", "info of task " + id);
    }
}
