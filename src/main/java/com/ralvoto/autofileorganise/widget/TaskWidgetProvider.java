/*
 * Drives the home-screen task list widget and handles taps on its rows. onUpdate gives each widget
 * a list adapter backed by LinearWidgetService, click intents for the title and the add button,
 * and one broadcast template back to this provider. Each row's fill-in extras complete that
 * template, so every row tap arrives here with action EDIT_TASK, a task ID and a sub-action (run,
 * toggle or edit). onReceive switches on that sub-action. A lazily opened RuleStore is shared by
 * all steps of one instance.
 */
package com.ralvoto.autofileorganise.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.organising.OrganiseService;

/**
 * The main {@link AppWidgetProvider} for the list of tasks.
 */
public class TaskWidgetProvider extends AppWidgetProvider
{
	private RuleStore taskManager;

	private FirebaseAnalytics analytics;

	@Override public void onReceive (final Context context, Intent intent)
	{
		// Set on every broadcast before super.onReceive dispatches to onEnabled, onDisabled or
		// onUpdate, which is why those methods can use the field.
		analytics = FirebaseAnalytics.getInstance(context);
		Boolean analyticsEnabled = PrefsHelper.getBooleanDefaultTrueByRes(context, R.string.keyAnalytics);
		analytics.setAnalyticsCollectionEnabled(analyticsEnabled);

		if (!TextUtils.isEmpty(intent.getAction())) {

			switch (intent.getAction()) {
				case "com.ralvoto.autofileorganise.widget.EDIT_TASK" :

					// A missing ID falls back to -1; the long is narrowed to int because loadTask
					// takes an int.
					Long taskItemId = intent.getLongExtra("com.ralvoto.autofileorganise.widget.TASK_ITEM_ID", -1L);
					final RenameJob job = getTaskManager(context).loadTask(taskItemId.intValue());

					switch (intent.getStringExtra("com.ralvoto.autofileorganise.widget.EDIT_TASK")) {
						case "com.ralvoto.autofileorganise.widget.RUN_TASK":
							analytics.logEvent("widget_run_task", new Bundle());

							// Forces the job on just long enough for the service to pick it up.
							// The previous flag is restored 5 s later (5 × 1000 ms); the broadcast
							// stays open until then, so the process is kept alive to restore it.
							final PendingResult pending = goAsync();
							// Keeps the task's real flag so the delayed runnable can put it back
							// once the service has started.
							final Boolean enabled = job.isEnabled();
							job.setEnabled(true);
							getTaskManager(context).updateEnabled(job);
							IntervalTable runTable = getTaskManager(context).getIntervalTable();
							runTable.setTaskId(job.getId());
							runTable.updateLastRunTime(0L);
							OrganiseService.startIfAllowed(context, new Intent(context, OrganiseService.class));
							// The Handler binds to the looper of the receiving thread, so the
							// restore runs on that thread after the delay.
							new Handler().postDelayed(new Runnable() {
								@Override public void run() {
									job.setEnabled(enabled);
									getTaskManager(context).updateEnabled(job);
									pending.finish();
								}
							}, TimeUtils.MILLIS_PER_SECOND * 5);

							break;
						case "com.ralvoto.autofileorganise.widget.TOGGLE_TASK":
							analytics.logEvent("widget_toggle_task", new Bundle());

							// The new state is saved before the toast and the restart, so the
							// restarted service and the reloaded list both see it.
							job.toggleEnabled();
							getTaskManager(context).updateEnabled(job);

							DialogUtils.showToastByRes(context, job.isEnabled() ? R.string.enabled : R
									.string.disabled);

							OrganiseService.restart(context, new Intent(context, OrganiseService.class));

							AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
							// Makes each widget's TaskWidgetFactory run onDataSetChanged, which
							// reloads all tasks so the pause/resume icon matches the new state.
							widgetManager.notifyAppWidgetViewDataChanged(widgetManager
									.getAppWidgetIds(new ComponentName(context, TaskWidgetProvider.class)),
											R.id.list_view);
							break;
						case "com.ralvoto.autofileorganise.widget.EDIT_TASK" :
							analytics.logEvent("widget_edit_task", new Bundle());

							Intent editIntent = new Intent(context, MainActivity.class);
							editIntent.putExtra("task", job);
							editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(editIntent);
							break;
					}
					break;
			}
		}

		// Hands standard widget broadcasts (update, enabled, disabled) on to the matching
		// callbacks; the custom row action has no handler there.
		super.onReceive(context, intent);
	}

	@Override public void onEnabled (Context context)
	{
		super.onEnabled(context);
		analytics.logEvent("create_widget", new Bundle());
	}

	@Override public void onDisabled (Context context)
	{
		super.onDisabled(context);
		analytics.logEvent("remove_widget", new Bundle());
	}

	public TaskWidgetProvider()
	{ }

	@Override public void onUpdate (Context context, AppWidgetManager appWidgetManager,
	                          int[] appWidgetIds)
	{
		// Each widget gets its own RemoteViews and adapter intent, keyed by its ID.
		for (int appWidgetId : appWidgetIds) {
			final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout
					.widget_list);

			Intent intent = new Intent(context, LinearWidgetService.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Writing the extras into the data URI makes each widget's intent differ under
			// Intent.filterEquals, so widgets with different IDs do not share one factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			remoteViews.setRemoteAdapter(R.id.list_view, intent);
			remoteViews.setEmptyView(R.id.list_view, R.id.empty_view);

			bindClickIntents(context, remoteViews);
			bindEditTemplate(context, remoteViews, appWidgetId);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private void bindClickIntents (Context context, RemoteViews remoteViews)
	{
		Intent createIntent = new Intent(context, MainActivity.class);
		createIntent.putExtra("com.ralvoto.autofileorganise.widget.CREATE_TASK", true);
		// Encode the extras into the data URI
		createIntent.setData(Uri.parse(createIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// Request code 0 and no flags; the data URI carrying the create flag keeps this
		// PendingIntent apart from the title's plain MainActivity intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createIntent, 0);

		// With no tasks, the add button is hidden and the whole empty view becomes the create
		// target. Otherwise only the add button is clickable.
		if (getTaskManager(context).isEmpty()) {
			// If the widget is empty, we should fill the whole widget with a click event.
			remoteViews.setViewVisibility(R.id.addTask, View.GONE);
			remoteViews.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
		} else {
			remoteViews.setViewVisibility(R.id.addTask, View.VISIBLE);
			remoteViews.setOnClickPendingIntent(R.id.addTask, pendingIntent);
		}

		// Tapping the title opens the main screen with no extras.
		remoteViews.setOnClickPendingIntent(R.id.widget_title, PendingIntent.getActivity(context,
				0, new Intent(context, MainActivity.class), 0));
	}

	private void bindEditTemplate (Context context, RemoteViews remoteViews,
	                                     Integer appWidgetId)
	{
		Intent editIntent = new Intent(context, TaskWidgetProvider.class);
		editIntent.setAction("com.ralvoto.autofileorganise.widget.EDIT_TASK");
		editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Encode the extras into the data URI
		editIntent.setData(Uri.parse(editIntent.toUri(Intent.URI_INTENT_SCHEME)));

		// Register pending intent template for editing items per provider
		PendingIntent editPendingIntent = PendingIntent.getBroadcast(context, 0, editIntent, 0);
		// List rows cannot carry their own PendingIntents; the factory's per-row fill-in intents
		// merge into this template, adding TASK_ITEM_ID and the sub-action extra that onReceive
		// reads.
		remoteViews.setPendingIntentTemplate(R.id.list_view, editPendingIntent);
	}

	/**
	 * Opens the store on first use and reuses it for later calls on this provider instance.
	 */
	public RuleStore getTaskManager (Context context)
	{
		if (taskManager == null) {
			taskManager = new RuleStore();
			taskManager.setContext(context);
			taskManager.open();
		}
		return taskManager;
	}
}
