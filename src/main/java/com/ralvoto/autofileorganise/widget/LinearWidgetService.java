package com.ralvoto.autofileorganise.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * The service that supplies the {@link RemoteViewsFactory} for the task widget's list.
 */
public class LinearWidgetService extends RemoteViewsService
{
	/**
	 * Each widget list gets its own factory, which loads the task list in its onCreate.
	 */
	@Override public RemoteViewsFactory onGetViewFactory (Intent intent)
	{
		return new TaskWidgetFactory(getApplicationContext(), intent);
	}
}
