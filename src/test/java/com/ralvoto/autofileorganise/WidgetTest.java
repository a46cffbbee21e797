/*
 * Tests the home-screen task widget by calling its list service's factory and its provider's
 * onReceive directly, as the launcher would. Each test then checks the stored tasks, the started
 * service or activity, or the rows shown. setUp mounts storage and saves one copy task, "Photos",
 * which each test deletes, toggles, runs or edits by its id. Each store call goes through a fresh
 * handle from Storage.store().
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.organising.OrganiseService;
import com.ralvoto.autofileorganise.widget.LinearWidgetService;
import com.ralvoto.autofileorganise.widget.TaskWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home-screen widget, driven through its provider and list service as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = Storage.context();
    /**
     * Saved in setUp before each test; its id links the click extras to the stored task read back
     * afterwards.
     */
    private RenameJob photos;

    @Before
    public void setUp() {
        Storage.mount();
        photos = new RenameJob();
        photos.setName("Photos");
        photos.setOperation(OperationType.copy);
        Storage.store().saveTask(photos);
    }

    private RemoteViewsService.RemoteViewsFactory factory() {
        // Builds and creates the service, then asks for a factory with an intent aimed at the
        // service itself; onCreate runs before any getCount or getViewAt, in the launcher's order.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(LinearWidgetService.class).create().get()
                .onGetViewFactory(new Intent(context, LinearWidgetService.class));
        factory.onCreate();
        return factory;
    }

    /** The broadcast a row click sends: the list template merged with the row's fill-in. */
    private void click(String action) {
        // The broadcast action is always EDIT_TASK; the extra of the same name carries the row's
        // real action, and the task id is sent as a long.
        Intent intent = new Intent("com.ralvoto.autofileorganise.widget.EDIT_TASK")
                .putExtra("com.ralvoto.autofileorganise.widget.TASK_ITEM_ID", (long) photos.getId())
                .putExtra("com.ralvoto.autofileorganise.widget.EDIT_TASK", action);
        // Calling onReceive directly runs the handling on the test thread, so the assertions after
        // click see its store writes and started intents at once.
        new TaskWidgetProvider().onReceive(context, intent);
    }

    @Test
    public void theWidgetListsTheSavedTasksWithTheirIcons() {
        RenameJob docs = new RenameJob();
        docs.setName("Docs");
        docs.setOperation(OperationType.move);
        Storage.store().saveTask(docs);
        // Creating the widget inflates widget_list for this provider; the assertion checks that
        // the layout holds the list the factory fills.
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(TaskWidgetProvider.class, R.layout.widget_list);
        assertTrue(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.list_view) != null);

        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Two saved tasks give two rows; "Docs" at index 1 makes the second saved task the second
        // row, and its move operation shows the ic_cut mipmap.
        assertEquals(2, factory.getCount());
        // apply inflates the row's RemoteViews against a throwaway FrameLayout so its title and
        // icon can be read.
        android.view.View row = factory.getViewAt(1).apply(context, new FrameLayout(context));
        assertEquals("Docs", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(R.mipmap.ic_cut, shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withNoTasksTheListIsEmpty() {
        // Deleting the only saved task leaves the store empty, which the factory reports as zero
        // rows.
        Storage.store().deleteById(photos.getId());
        assertEquals(0, factory().getCount());
    }

    @Test
    public void toggleFlipsTheStoredEnabledState() {
        // A single toggle of a freshly saved task leaves it disabled, so this expects new tasks to
        // start enabled.
        click("com.ralvoto.autofileorganise.widget.TOGGLE_TASK");
        assertFalse(Storage.store().loadTask(photos.getId()).isEnabled());
    }

    @Test
    public void runNowResetsTheLastRunAndStartsTheService() {
        Storage.store().getIntervalTable();
        // Run now must store a last run time of 0 and start OrganiseService; the started intent's
        // component names the class.
        click("com.ralvoto.autofileorganise.widget.RUN_TASK");
        assertEquals(Long.valueOf(0L), Storage.store().loadTask(photos.getId()).getSchedule().getLastRunTime());
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(OrganiseService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void editOpensTheAppOnThatTask() {
        click("com.ralvoto.autofileorganise.widget.EDIT_TASK");
        Intent started = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Photos", ((RenameJob) started.getSerializableExtra("task")).getName());
        // The activity is built from the very intent the click started; idling the main looper
        // lets posted work fill the name field before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Photos", ((TextView) activity.findViewById(R.id.txtCustomName)).getText().toString());
    }

    @Test
    public void theHeadersAddStartsANewTask() {
        // The CREATE_TASK extra alone, with no task attached, opens the app on a new task whose
        // operation list shows Copy first.
        Intent create = new Intent(context, MainActivity.class).putExtra("com.ralvoto.autofileorganise.widget.CREATE_TASK", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, create).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView operations = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals("Copy", ((TextView) operations.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
