/*
 * Shows the list of operations and starts a blank task for the one picked. ActionAdapter calls
 * back onActionSelected, which builds the task, removes this chooser from the back stack and hands
 * the task to MainActivity's editor.
 */
package com.ralvoto.autofileorganise.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.adapters.ActionAdapter;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;

/**
 * Lists the operations a new task can perform
 */
public class ActionListFragment extends Fragment implements ActionAdapter.ActionListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is itself the list, so the cast holds only while the
        // actionlist layout keeps a RecyclerView at its top.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.actionlist, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ActionAdapter(this));
        return recyclerView;
    }

    @Override
    public void onActionSelected(OperationType operation) {
        // Only the operation is set here; everything else is filled in through the editor.
        RenameJob task = new RenameJob();
        task.setOperation(operation);
        // The editor takes the chooser's place, so leaving the editor returns to the task list
        getFragmentManager().popBackStack();
        ((MainActivity) getActivity()).editTask(task, false);
    }
}
