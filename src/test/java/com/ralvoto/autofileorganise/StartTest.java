/*
 * Checks the start screen's task list against tasks saved directly through Storage.store(): what
 * the rows show, the operations offered for a new task, a full save and load of a task, and the
 * row menu actions. Each test saves its tasks first, then builds MainActivity and idles the main
 * looper so the list is bound before any row is read. Menu actions are fired with
 * performIdentifierAction. Their effects are read back from the store, or from the OrganiseService
 * start the shadow application records.
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.organising.OrganiseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: the task list, and the list of operations a new task can take.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before every test.
        Storage.mount();
    }

    /**
     * Only the name and operation are set; every other field keeps its default.
     */
    private static RenameJob saveTask(String name, OperationType operation) {
        RenameJob job = new RenameJob();
        job.setName(name);
        job.setOperation(operation);
        Storage.store().saveTask(job);
        return job;
    }

    private static MainActivity start() {
        // setup() resumes the activity and the idle lets the list bind.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void freshInstallOpensOnAnEmptyTaskList() {
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.toolbar));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // No rows, with the empty view shown in their place.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void savedTasksAreListedWithTheirOperationIcons() {
        saveTask("Photos", OperationType.copy);
        saveTask("Docs", OperationType.move);
        RecyclerView list = (RecyclerView) start().findViewById(R.id.recyclerView);
        // Rows follow the order in which the tasks were saved.
        assertEquals(2, list.getChildCount());
        assertEquals("Photos", ((TextView) list.getChildAt(0).findViewById(R.id.taskItemTitle)).getText().toString());
        assertEquals("Docs", ((TextView) list.getChildAt(1).findViewById(R.id.taskItemTitle)).getText().toString());
        ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.taskItemIcon);
        // The copy task's icon must come from the ic_copy resource.
        assertEquals(R.mipmap.ic_copy, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addListsTheFiveOperationsWithSummaries() {
        MainActivity activity = start();
        // The add button fills the same list with operation rows.
        activity.findViewById(R.id.addTask).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(5, list.getChildCount());
        // Expected titles in row order, each with a non-empty summary.
        String[] names = {"Copy", "Delete", "Move", "Sync", "Sync All"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.summary)).getText().toString().isEmpty());
        }
    }

    @Test
    public void aTaskSurvivesTheStoreRoundTrip() {
        RenameJob job = new RenameJob();
        job.setName("Backup");
        job.setOperation(OperationType.sync);
        // A non-default conflict code, stored as a byte, that must come back as 6.
        job.getConflictPolicy().setCode((byte) 6);
        job.getSourcePaths().add("content://source");
        job.getSchedule().setRule("FREQ=MINUTELY;INTERVAL=15");
        job.getSchedule().setStartTime(1000L);
        Profile profile = new Profile();
        profile.setKeepHierarchy(false);
        profile.getDestinationPaths().add("content://out");
        profile.getFilterRules().setMatchAll(false);
        profile.getFilterRules().getTypeFilter().setImageEnabled(true);
        // The apostrophe checks that quoted text reaches storage and comes back unchanged.
        profile.getFilterRules().getNameFilter().getPatterns().add("it's");
        profile.getFilterRules().getSizeFilter().setMaxSize(2048L);
        job.getProfiles().add(profile);
        RuleStore store = Storage.store();
        store.saveTask(job);
        android.database.sqlite.SQLiteDatabase connection = store.getDatabase();
        // Repeated store lookups share one open connection.
        assertSame(connection, Storage.store().getDatabase());
        assertTrue(connection.isOpen());

        RenameJob loaded = store.loadTask(job.getId());
        assertEquals("Backup", loaded.getName());
        assertEquals(OperationType.sync, loaded.getOperation());
        assertEquals(6, loaded.getConflictPolicy().getCode());
        assertEquals("content://source", loaded.getSourcePaths().get(0));
        assertEquals("FREQ=MINUTELY;INTERVAL=15", loaded.getSchedule().getRule());
        assertEquals(Long.valueOf(1000L), loaded.getSchedule().getStartTime());
        Profile back = loaded.getProfiles().get(0);
        assertFalse(back.isKeepHierarchy());
        assertEquals("content://out", back.getDestinationPaths().get(0));
        assertFalse(back.getFilterRules().isMatchAll());
        assertTrue(back.getFilterRules().getTypeFilter().isImageEnabled());
        assertEquals("it's", back.getFilterRules().getNameFilter().getPatterns().get(0));
        assertEquals(Long.valueOf(2048L), back.getFilterRules().getSizeFilter().getUpperBound());
    }

    @Test
    public void theListMenuTogglesTheStoredEnabledFlag() {
        RenameJob job = saveTask("Photos", OperationType.copy);
        MainActivity activity = start();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar)
                ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.taskItemToolBar);
        toolbar.getMenu().performIdentifierAction(R.id.menutoggle, 0);
        assertFalse(Storage.store().loadTask(job.getId()).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.menutoggle, 0);
        assertTrue(Storage.store().loadTask(job.getId()).isEnabled());
        assertEquals(OrganiseService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void runNowAndDeleteFromTheListMenuReachTheStore() {
        RenameJob job = new RenameJob();
        job.setName("Old");
        job.setOperation(OperationType.copy);
        // A daily task that started three days ago and last ran two days ago, saved disabled.
        job.getSchedule().setStartTime(TimeUtils.currentMinuteMillis() - 3 * TimeUtils.MILLIS_PER_DAY);
        job.getSchedule().setRule("FREQ=DAILY");
        job.getSchedule().setLastRunTime(TimeUtils.currentMinuteMillis() - 2 * TimeUtils.MILLIS_PER_DAY);
        job.setEnabled(false);
        Storage.store().saveTask(job);
        MainActivity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) list.getChildAt(0).findViewById(R.id.taskItemToolBar)).getMenu();
        // Run-now is visible on this task's row menu.
        assertTrue(menu.findItem(R.id.menuRunNow).isVisible());
        // Run-now enables the task, resets its last run time to 0 and starts OrganiseService.
        menu.performIdentifierAction(R.id.menuRunNow, 0);
        RenameJob stored = Storage.store().loadTask(job.getId());
        assertTrue(stored.isEnabled());
        assertEquals(Long.valueOf(0L), stored.getSchedule().getLastRunTime());
        assertEquals(OrganiseService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // Delete removes the task from the store and its row from the list.
        menu.performIdentifierAction(R.id.menudelete, 0);
        assertFalse(Storage.store().taskExists(job.getId()));
        assertEquals(0, list.getChildCount());
    }

    private static String timeLeft(RecyclerView list, int row) {
        // Reads the countdown text of the given row.
        return ((TextView) list.getChildAt(row).findViewById(R.id.taskItemTimeLeft)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReboundRowKeepsOneMenuAndEachRowItsOwnCountdown() {
        RenameJob[] jobs = {saveTask("Photos", OperationType.copy), saveTask("Docs", OperationType.move), saveTask("Music", OperationType.copy)};
        // Docs is disabled in the store before the list loads, so its countdown shows the disabled
        // text.
        jobs[1].setEnabled(false);
        Storage.store().updateEnabled(jobs[1]);
        MainActivity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) list.getChildAt(0).findViewById(R.id.taskItemToolBar)).getMenu();
        int items = menu.size();
        String disabled = activity.getString(R.string.disabled);
        // Photos is enabled, so its row shows no disabled text.
        assertFalse(timeLeft(list, 0).startsWith(disabled));

        // The first row is rebound to Docs, as a scrolled list recycles it
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The holders are read from the list's "holders" field, and holder 0 is bound to position
        // 1 as a recycled row would be.
        java.util.List<RecyclerView.ViewHolder> holders = ReflectionHelpers.getField(list, "holders");
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(holders.get(0), 1);
        // Rebinding must not add menu items a second time.
        assertEquals(items, menu.size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // After the next tick, row 0 counts down for Docs and so shows the disabled text.
        assertTrue(timeLeft(list, 0).startsWith(disabled));

        // Music's row leaves the list; the rows still shown keep counting
        ((android.support.v7.widget.Toolbar) list.getChildAt(2).findViewById(R.id.taskItemToolBar)).getMenu()
                .performIdentifierAction(R.id.menudelete, 0);
        // After Music's row is deleted, Docs is enabled again in the store.
        jobs[1].setEnabled(true);
        Storage.store().updateEnabled(jobs[1]);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Two seconds of ticks later, row 1 reflects the re-enabled task.
        assertFalse(timeLeft(list, 1).startsWith(disabled));
    }
}
