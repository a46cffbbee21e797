/*
 * Exercises a saved task's preview, history and blacklist screens, opened from the task row's
 * toolbar. The tests check list order, info dialogs, snackbar undo, and how each screen's changes
 * affect a real run of the task. start saves a daily copy, move or sync task and builds
 * MainActivity. open picks a row toolbar item, menu clicks an options item, and rowMenu acts on
 * one list row. Removals only reach the tables once snackbarTimesOut idles the looper for three
 * seconds. runTask starts OrganiseService and treats it setting alarmManager as the end of the
 * run.
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.blacklist.HistoryFragment;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.database.table.HistoryTable;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.organising.OrganiseService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The preview, history and blacklist screens of a saved task, opened from the task list.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private final Application context = (Application) Storage.context();
    /**
     * Five days back, used as the base modification time of the seeded files.
     */
    private final long old = System.currentTimeMillis() - 5 * TimeUtils.MILLIS_PER_DAY;
    private File src, dst;
    private RenameJob job;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Storage.mount();
        src = Storage.dir("Download");
        dst = Storage.dir("Documents");
        // Names, sizes, types and dates each give another order
        Storage.file(src, "a.txt", "alpha alpha alpha", old - 2000);
        Storage.file(src, "b.pdf", "beta", old);
        Storage.file(src, "m.doc", "mu mu mu!", old - 1000);
        Storage.file(src, "c.jpg", "gamma", old);
    }

    private void start(OperationType operation) {
        job = Storage.documentsTask(operation, src, dst);
        job.getSchedule().setRule("FREQ=DAILY");
        // A daily rule whose start lies two hours back, so the saved task carries a start time
        // already past when the service runs.
        job.getSchedule().setStartTime(System.currentTimeMillis() - 2 * TimeUtils.MILLIS_PER_HOUR);
        Storage.store().saveTask(job);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }


    private Fragment open(int menuId) {
        ((Toolbar) activity.findViewById(R.id.taskItemToolBar)).getMenu().performIdentifierAction(menuId, 0);
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    private void rowMenu(int row, int id) {
        ((Toolbar) list().getChildAt(row)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.main_container).findViewById(R.id.recyclerView);
    }

    private String names() {
        List<String> names = new ArrayList<>();
        // The isShown check yields "[]" while the list is hidden, as it is after clearing or
        // undoing everything.
        for (int i = 0; list().isShown() && i < list().getChildCount(); i++)
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        return names.toString();
    }

    private String dialogText() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The snackbar's action button, or null when none shows */
    private static Button snackbarAction(View view) {
        // A depth-first search that returns the first visible Button, so the snackbar's action
        // must be the only visible Button in the window.
        if (view instanceof Button && view.isShown()) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = snackbarAction(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void undoBySnackbar() {
        snackbarAction(activity.getWindow().getDecorView()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void snackbarTimesOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Opens the copy task's preview, sorted by name ascending */
    private void openSortedPreview() throws InterruptedException {
        start(OperationType.copy);
        open(R.id.menuPreview);
        Storage.waitFor(() -> list().getChildCount() == 3);
        menu(R.id.sortByName);
        menu(R.id.sortAsc);
    }

    /** Runs the saved task as the service does, to its end */
    private void runTask() throws InterruptedException {
        // Cleared first so that the wait below only ends once this run has set it again.
        OrganiseService.alarmManager = null;
        Robolectric.buildService(OrganiseService.class, new Intent(context, OrganiseService.class)).create().startCommand(0, 1);
        Storage.waitFor(() -> OrganiseService.alarmManager != null);
    }

    private HistoryTable history() {
        HistoryTable history = Storage.store().getHistoryTable();
        // The shared table is pointed at this job's id before reading, so entries of other tasks
        // are not counted.
        history.setTaskId(job.getId());
        return history;
    }

    private BlackListTable blacklist() {
        BlackListTable blacklist = Storage.store().getBlackListTable();
        blacklist.setTaskId(job.getId());
        return blacklist;
    }

    @Test
    public void previewListsWhatTheTaskWouldCopyAndInfoCountsIt() throws Exception {
        start(OperationType.copy);
        open(R.id.menuPreview);
        Storage.waitFor(() -> list().getChildCount() == 3);
        // In the preview, the date column reads "to copy" in place of a date, and nothing is
        // copied yet.
        assertEquals("to copy", ((TextView) list().getChildAt(0).findViewById(R.id.fileModifiedDate)).getText().toString());
        assertEquals(0, dst.list().length);
        assertEquals(4, src.list().length);

        menu(R.id.menuInfo);
        Storage.waitFor(() -> dialogText().contains("Modified"));
        // 3/4 files and 30.0 B of 35.0 B follow from c.jpg being left out, and the range runs from
        // b.pdf's 4 bytes to a.txt's 17.
        assertTrue(dialogText(), dialogText().startsWith("✓ 3/4 files\n✓ 0 directories\n✓ 30.0 B out of 35.0 B\n✓ Size ranging from 4.0 B to 17.0 B"));

        Storage.file(src, "d.txt", "delta", old);
        // After d.txt is added, refresh must rescan the folder, so the list grows to four rows.
        menu(R.id.refresh);
        Storage.waitFor(() -> list().getChildCount() == 4);
    }

    @Test
    public void previewSortsByEachKeyInBothOrders() throws Exception {
        start(OperationType.copy);
        open(R.id.menuPreview);
        Storage.waitFor(() -> list().getChildCount() == 3);
        int[] keys = {R.id.sortByName, R.id.sortBySize, R.id.sortByType, R.id.sortByDate};
        // Size ascending is 4, 9, 17 bytes and date ascending is oldest first. Picking a key alone
        // gives the descending order, as the first check in the loop shows.
        String[] ascending = {"[a.txt, b.pdf, m.doc]", "[b.pdf, m.doc, a.txt]", "[m.doc, b.pdf, a.txt]", "[a.txt, m.doc, b.pdf]"};
        String[] descending = {"[m.doc, b.pdf, a.txt]", "[a.txt, m.doc, b.pdf]", "[a.txt, b.pdf, m.doc]", "[b.pdf, m.doc, a.txt]"};
        for (int i = 0; i < keys.length; i++) {
            menu(keys[i]);
            assertEquals(descending[i], names());
            menu(R.id.sortAsc);
            assertEquals(ascending[i], names());
            menu(R.id.sortDesc);
            assertEquals(descending[i], names());
        }
    }

    @Test
    public void aPreviewEntrySentToTheBlacklistIsLeftOutOfTheRun() throws Exception {
        openSortedPreview();
        // After the name-ascending sort, row 1 is b.pdf.
        rowMenu(1, R.id.menuBlackList);
        assertEquals("[a.txt, m.doc]", names());
        // Only after the timeout is the path stored, and the following run then leaves b.pdf out
        // of Documents.
        snackbarTimesOut();
        assertEquals(1, blacklist().getPaths().size());

        runTask();
        assertTrue(new File(dst, "a.txt").exists());
        assertFalse(new File(dst, "b.pdf").exists());
    }

    @Test
    public void undoingABlacklistAddBringsThePreviewRowBack() throws Exception {
        openSortedPreview();
        rowMenu(1, R.id.menuBlackList);
        undoBySnackbar();
        assertEquals("[a.txt, b.pdf, m.doc]", names());
        snackbarTimesOut();
        assertTrue(blacklist().getPaths().isEmpty());
    }

    @Test
    public void anEntryGoneBeforeTheSnackbarEndsIsNotBlacklisted() throws Exception {
        openSortedPreview();
        rowMenu(0, R.id.menuBlackList);
        // The file is deleted while the snackbar still shows, so at the timeout a fileNotExist
        // toast appears and nothing is stored.
        new File(src, "a.txt").delete();
        snackbarTimesOut();
        assertEquals(context.getString(R.string.fileNotExist), ShadowToast.getTextOfLatestToast());
        assertTrue(blacklist().getPaths().isEmpty());
    }

    @Test
    public void fileDetailsShowTheEntrysFacts() throws Exception {
        openSortedPreview();
        rowMenu(0, R.id.menuInfo);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // Expected facts for a.txt: 17 bytes, text/plain, the primary:Download location and its
        // seeded date.
        String[] expected = {"a.txt", "17.0 B", "text/plain", "primary:Download",
                TimeUtils.formatDateTimeMillis(context, old - 2000), "Readable: true\n\nWritable: true"};
        int[] ids = {R.id.appCompactTextViewName, R.id.appCompactTextViewSize, R.id.appCompactTextViewType,
                R.id.appCompactTextViewLocation, R.id.appCompactTextViewDateModified, R.id.appCompactTextViewExtra};
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], ((TextView) details.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void historyListsTheRunWithTotalsAndUndoesOneCopy() throws Exception {
        start(OperationType.copy);
        runTask();
        open(R.id.menuHistory);
        menu(R.id.sortByName);
        menu(R.id.sortAsc);
        assertEquals("[a.txt, b.pdf, m.doc]", names());
        menu(R.id.menuInfo);
        Storage.waitFor(() -> dialogText().contains("Modified"));
        // History totals count the three files copied by the run, with 30.0 B in all.
        assertTrue(dialogText(), dialogText().startsWith("✓ 3 files\n✓ 30.0 B total file size\n✓ Size ranging from 4.0 B to 17.0 B"));
        ShadowDialog.getLatestDialog().dismiss();

        // Row 0 is a.txt, and confirming undo removes only that copy, leaving its source and the
        // other copies in place.
        rowMenu(0, R.id.menuUndo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dst, "a.txt").exists());
        assertTrue(new File(src, "a.txt").exists());
        assertTrue(new File(dst, "b.pdf").exists());
    }

    @Test
    public void historyOpensAfterASyncRemovedAFile() throws Exception {
        // A file found only in the destination is removed by the sync, and the history screen must
        // still open afterwards.
        Storage.file(dst, "stale.txt", "gone", old);
        start(OperationType.sync);
        runTask();
        assertFalse(new File(dst, "stale.txt").exists());
        assertTrue(open(R.id.menuHistory) instanceof HistoryFragment);
    }

    @Test
    public void undoingAMoveTaskPutsTheFilesBack() throws Exception {
        start(OperationType.move);
        runTask();
        assertFalse(new File(src, "a.txt").exists());
        open(R.id.menuHistory);
        menu(R.id.menuUndo);
        // The whole-history undo runs once the snackbar times out. The wait then lasts until m.doc
        // is back in Download, and a.txt returns at its full 17 bytes.
        snackbarTimesOut();
        Storage.waitFor(() -> new File(src, "m.doc").exists());
        assertEquals("alpha alpha alpha".length(), new File(src, "a.txt").length());
        assertFalse(new File(dst, "a.txt").exists());
        assertEquals("[]", names());
    }

    @Test
    public void clearingTheHistoryCanBeUndoneUntilTheSnackbarGoes() throws Exception {
        start(OperationType.copy);
        runTask();
        open(R.id.menuHistory);
        menu(R.id.clearAll);
        // Clearing hides the list at once, and undo brings back all three rows. The second clear
        // is committed by the timeout and empties the table, while the copied files stay in
        // Documents.
        assertFalse(list().isShown());
        undoBySnackbar();
        assertEquals(3, list().getChildCount());
        menu(R.id.clearAll);
        snackbarTimesOut();
        assertTrue(history().getEntries().isEmpty());
        assertTrue(new File(dst, "a.txt").exists());
    }

    @Test
    public void withoutActivationAddingToTheBlacklistOffersActivation() {
        start(OperationType.copy);
        open(R.id.menuBlackList);
        while (shadowOf(activity).getNextStartedActivityForResult() != null);
        activity.findViewById(R.id.addBlackList).performClick();
        // With no email or license key stored, the add button shows the evaluation message instead
        // of starting a picker.
        assertEquals(context.getString(R.string.evaluationNew, context.getString(R.string.txtBlackListPath)), dialogText());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void blacklistRemovalsKeepToTheirTaskAfterAnotherTaskRan() throws Exception {
        start(OperationType.copy);
        blacklist().addPath(Storage.tree(src));
        blacklist().addPath(Storage.tree(dst));
        // This task is disabled and a second task over Music is saved. The run then happens while
        // this task's blacklist screen is open, and removals must still apply to this task's own
        // entries.
        job.setEnabled(false);
        Storage.store().updateEnabled(job);
        File music = Storage.dir("Music");
        Storage.file(music, "e.txt", "epsilon", old);
        RenameJob other = Storage.documentsTask(OperationType.copy, music, Storage.dir("Backup"));
        other.getSchedule().setRule("FREQ=DAILY");
        other.getSchedule().setStartTime(System.currentTimeMillis() - 2 * TimeUtils.MILLIS_PER_HOUR);
        Storage.store().saveTask(other);
        open(R.id.menuBlackList);
        runTask();

        rowMenu(0, R.id.remove_black_list);
        snackbarTimesOut();
        assertEquals(1, blacklist().getPaths().size());
        assertEquals(1, list().getChildCount());
        menu(R.id.clearAll);
        snackbarTimesOut();
        assertTrue(blacklist().getPaths().isEmpty());
    }

    @Test
    public void blacklistAddsFoldersRemovesWithUndoAndClears() throws Exception {
        start(OperationType.copy);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("email", "tester@example.com").putString("license_key", "KEY").commit();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker);
        Fragment screen = open(R.id.menuBlackList);
        for (File folder : new File[]{src, dst}) {
            activity.findViewById(R.id.addBlackList).performClick();
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
            // The picker's answer is handed straight to the fragment, with a tree URI for the
            // folder.
            screen.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse(Storage.tree(folder))));
        }
        menu(R.id.sortByName);
        menu(R.id.sortAsc);
        // Rows show folder names, so name order puts Documents before Download.
        assertEquals("[Documents, Download]", names());

        rowMenu(0, R.id.remove_black_list);
        assertEquals("[Download]", names());
        undoBySnackbar();
        assertEquals("[Documents, Download]", names());
        rowMenu(0, R.id.remove_black_list);
        snackbarTimesOut();
        assertEquals("[Download]", names());

        // Download stays blacklisted, so the run copies nothing into Documents.
        runTask();
        assertEquals(0, dst.list().length);

        menu(R.id.clearAll);
        snackbarTimesOut();
        assertTrue(blacklist().getPaths().isEmpty());
        assertEquals("[]", names());
    }
}
