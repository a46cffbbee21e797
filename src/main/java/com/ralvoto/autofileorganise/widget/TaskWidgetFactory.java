package com.ralvoto.autofileorganise.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.model.RenameJob;

import java.util.ArrayList;

/**
 * The {@link RemoteViewsService.RemoteViewsFactory} for creating each task item row in the
 * widget's list.
 */
public class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
	private ArrayList<RenameJob> tasks;
	private Context context;

	private RuleStore taskManager;

	/**
	 * The intent is not read; every instance shows the full task list.
	 */
	public TaskWidgetFactory (Context context, Intent intent)
	{
		this.context = context;
	}

	/**
	 * Fetch and load data, which could be heavy.
	 */
	@Override public void onCreate ()
	{
		// If this load fails, tasks stays null and getCount throws.
		tasks = getTaskManager().loadAllTasks();
	}

	@Override public void onDestroy ()
	{ }

	/**
	 * Return count of list items.
	 */
	@Override public int getCount ()
	{
		return tasks.size();
	}

	/**
	 * Construct a RemoteViews item based on the item layout XML file and item data indexed by {@param
	 * position}.
	 *
	 * @param position
	 */
	@Override public RemoteViews getViewAt (int position)
	{
		// Position indexes the list from the last load, which onDataSetChanged may replace between
		// calls.
		RenameJob job = tasks.get(position);

		RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(), R.layout
				.widget_task_item);
		remoteViews.setImageViewResource(R.id.imageView, job.getOperation().getIcon());
		remoteViews.setTextViewText(R.id.titleTextView, job.getName());
		remoteViews.setImageViewResource(R.id.menutoggle, job.isEnabled() ? R.mipmap.ic_resume : R
				.mipmap.ic_pause);

		Bundle edit = new Bundle();
		// All three bundles carry the same ID. The EDIT_TASK key's value picks edit, toggle or run
		// in the provider's switch.
		edit.putLong("com.ralvoto.autofileorganise.widget.TASK_ITEM_ID", getItemId(position));
		edit.putString("com.ralvoto.autofileorganise.widget.EDIT_TASK",
				"com.ralvoto.autofileorganise.widget.EDIT_TASK");

		Bundle toggle = new Bundle();
		toggle.putLong("com.ralvoto.autofileorganise.widget.TASK_ITEM_ID", getItemId(position));
		toggle.putString("com.ralvoto.autofileorganise.widget.EDIT_TASK",
				"com.ralvoto.autofileorganise.widget.TOGGLE_TASK");

		Bundle run = new Bundle();
		run.putLong("com.ralvoto.autofileorganise.widget.TASK_ITEM_ID", getItemId(position));
		run.putString("com.ralvoto.autofileorganise.widget.EDIT_TASK",
				"com.ralvoto.autofileorganise.widget.RUN_TASK");

		// Each target view merges its own fill-in into the list template, so the three clicks
		// differ only by that string.
		remoteViews.setOnClickFillInIntent(R.id.task_item, new Intent().putExtras(edit));
		remoteViews.setOnClickFillInIntent(R.id.menutoggle, new Intent().putExtras(toggle));
		remoteViews.setOnClickFillInIntent(R.id.menuRunNow, new Intent().putExtras(run));

		return remoteViews;
	}

	/**
	 * This allows for the use of a custom loading view which appears between the time that
	 * {@link #getViewAt(int)} is called and returns. If null is returned, a default loading view
	 * will be used.
	 *
	 * @return The RemoteViews representing the desired loading view.
	 */
	@Override public RemoteViews getLoadingView ()
	{
		RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(),
				R.layout.widget_task_item);
		remoteViews.setImageViewResource(R.id.imageView, R.mipmap.ic_launcher_color);
		// Shown only while getViewAt is still running for that row.
		remoteViews.setTextViewText(R.id.titleTextView, "Task");
		remoteViews.setImageViewResource(R.id.menutoggle, R.mipmap.ic_pause);

		return remoteViews;
	}

	/**
	 * This is needed to indicate to the container whether all the items in the container have
	 * stable IDs.
	 */
	@Override public boolean hasStableIds ()
	{
		// True is valid because row IDs come from the task IDs, not from positions.
		return true;
	}

	/**
	 * Return the item ID of a task.
	 *
	 * @param position
	 */
	@Override public long getItemId (int position)
	{
		return tasks.get(position).getId();
	}

	/**
	 * Called when notifyDataSetChanged() is triggered on the remote adapter. This allows a
	 * RemoteViewsFactory to respond to data changes by updating any internal references.
	 */
	@Override public void onDataSetChanged ()
	{
		// This is triggered when AppWidgetManager#notifyAppWidgetViewDataChanged is called
		tasks = getTaskManager().loadAllTasks();
	}

	/**
	 * Count of view types available. For performance reasons, it is strongly recommended that
	 * RemoteViews objects returned by {@link #getViewAt(int)} have view types that are allocated
	 * in monotonically increasing order. Ex. 0, 1, 2, 3...
	 */
	@Override public int getViewTypeCount ()
	{
		// Every row, and the loading view, inflate widget_task_item.
		return 1;
	}

	public Context getContext ()
	{
		return context;
	}

	public RuleStore getTaskManager()
	{
		if (taskManager == null) {
			taskManager = new RuleStore();
			taskManager.setContext(getContext());
			taskManager.open();
		}

		return taskManager;
	}
}
