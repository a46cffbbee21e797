/*
 * Exercises the organising service end to end on a mounted Robolectric storage with three files
 * aged five days, checking each operation type, the conflict handling, the blacklist, the
 * scheduling and the power receivers. Each test builds a task from the shared helper, saves it to
 * the rule store, starts the service and polls until the run ends. The poll watches the static
 * OrganiseService.alarmManager field, so that field and alarmIntent are cleared before every test,
 * and again before any second run in the same test.
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.database.table.HistoryTable;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.organising.OrganiseService;
import com.ralvoto.autofileorganise.receivers.AlarmReceiver;
import com.ralvoto.autofileorganise.receivers.LowBatteryReceiver;
import com.ralvoto.autofileorganise.receivers.PowerConnectionReceiver;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The organiser as the app runs it: a saved task, files on storage, and the service started.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final Context context = Storage.context();
    private File src;
    private File dst;
    /**
     * Modification time given to every seeded file, five days before the test starts.
     */
    private final long old = System.currentTimeMillis() - 5 * TimeUtils.MILLIS_PER_DAY;

    @Before
    public void setUp() throws Exception {
        // runService stops waiting once alarmManager is non-null, so a value left over from an
        // earlier test would end its wait at once.
        OrganiseService.alarmManager = null;
        OrganiseService.alarmIntent = null;
        Storage.mount();
        src = Storage.dir("Download");
        dst = Storage.dir("Documents");
        // The folder holds two documents and one image, so a documents filter matches a.txt and
        // b.pdf but not c.jpg.
        Storage.file(src, "a.txt", "alpha", old);
        Storage.file(src, "b.pdf", "beta beta", old);
        Storage.file(src, "c.jpg", "gamma", old);
    }

    /** A task of the operation from src into dst, filtering documents, due now. */
    private RenameJob task(OperationType operation) {
        RenameJob job = Storage.documentsTask(operation, src, dst);
        // Setting the start ninety minutes before the current minute makes the task already due
        // when the service runs.
        job.getSchedule().setStartTime(TimeUtils.currentMinuteMillis() - 90 * TimeUtils.MILLIS_PER_MINUTE);
        return job;
    }

    private RenameJob save(RenameJob job) {
        Storage.store().saveTask(job);
        return job;
    }

    /** Starts the service as the system does and waits until the run has finished. */
    private void runService() throws Exception {
        // Flags are 0 and the start id is 1, as in a first start by the system.
        Robolectric.buildService(OrganiseService.class, new Intent(context, OrganiseService.class)).create().startCommand(0, 1);
        // Polls up to 200 times, 25 ms apart, for about five seconds in all, letting the main
        // looper run queued work each time; alarmManager turning non-null is taken as the end of
        // the run.
        for (int i = 0; i < 200 && OrganiseService.alarmManager == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One more idle runs any main-thread work posted after the field was set.
        ShadowLooper.idleMainLooper();
    }

    private static String read(File file) throws Exception {
        // Decodes the bytes as UTF-8 so the content can be compared with the written string.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void copyPutsMatchingFilesInTheDestinationAndKeepsTheOriginals() throws Exception {
        RenameJob job = save(task(OperationType.copy));
        runService();
        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertTrue(new File(dst, "b.pdf").exists());
        assertFalse(new File(dst, "c.jpg").exists());
        assertTrue(new File(src, "a.txt").exists());
        HistoryTable history = Storage.store().getHistoryTable();
        history.setTaskId(job.getId());
        // The two matching files copied give two history entries for this task; c.jpg is filtered
        // out and adds none.
        assertEquals(2, history.getEntries().size());
    }

    @Test
    public void nameClashFollowsTheConflictPolicy() throws Exception {
        Storage.file(dst, "a.txt", "older text", old);
        Storage.file(dst, "b.pdf", "keep", old);
        RenameJob job = task(OperationType.copy);
        // With this policy code, the assertions below expect the incoming a.txt to take the
        // numbered name a(1).txt and the existing file to stay unchanged.
        job.getConflictPolicy().setCode((byte) 6);
        save(job);
        runService();
        assertEquals("alpha", read(new File(dst, "a(1).txt")));
        assertEquals("older text", read(new File(dst, "a.txt")));

        RenameJob overwrite = save(task(OperationType.copy));
        // The second task keeps the default policy and narrows the filter to names matching "b."
        // with the document type turned off, so only b.pdf is chosen.
        overwrite.getProfiles().get(0).getFilterRules().getNameFilter().getPatterns().add("b.");
        overwrite.getProfiles().get(0).getFilterRules().getTypeFilter().setDocumentEnabled(false);
        Storage.store().saveTask(overwrite);
        // Deleting the first task leaves the overwrite task as the only saved one for the second
        // run.
        Storage.store().deleteById(job.getId());
        // Cleared again so the second runService waits for its own run, not the first one.
        OrganiseService.alarmManager = null;
        runService();
        assertEquals("beta beta", read(new File(dst, "b.pdf")));
    }

    @Test
    public void replaceOverwritesASameSizedFileOfOtherContent() throws Exception {
        // "ALPHA" has the same five-byte length as "alpha" but different content, so a check on
        // size alone would not tell the two files apart.
        Storage.file(dst, "a.txt", "ALPHA", old);
        save(task(OperationType.copy));
        runService();
        assertEquals("alpha", read(new File(dst, "a.txt")));
    }

    @Test
    public void skipLeavesTheOldFile() throws Exception {
        Storage.file(dst, "a.txt", "older text", old);
        RenameJob job = task(OperationType.copy);
        job.getConflictPolicy().setCode((byte) 5);
        save(job);
        runService();
        assertEquals("older text", read(new File(dst, "a.txt")));
        assertTrue(new File(dst, "b.pdf").exists());
    }

    @Test
    public void moveTakesMatchingFilesOutOfTheSourceKeepingSubfolders() throws Exception {
        // A nested folder checks that the move keeps the relative path letters/d.txt under the
        // destination.
        File sub = Storage.dir("Download/letters");
        Storage.file(sub, "d.txt", "delta", old);
        save(task(OperationType.move));
        runService();
        assertFalse(new File(src, "a.txt").exists());
        assertTrue(new File(src, "c.jpg").exists());
        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertEquals("delta", read(new File(dst, "letters/d.txt")));
    }

    @Test
    public void deleteRemovesMatchingFilesFromTheTaskFolders() throws Exception {
        RenameJob job = task(OperationType.delete);
        // With no sources, the delete works on the folder listed as the profile destination, which
        // is set to the source tree here.
        job.getSourcePaths().clear();
        job.getProfiles().get(0).getDestinationPaths().set(0, Storage.tree(src));
        save(job);
        runService();
        assertFalse(new File(src, "a.txt").exists());
        assertFalse(new File(src, "b.pdf").exists());
        assertTrue(new File(src, "c.jpg").exists());
    }

    @Test
    public void syncCopiesAndRemovesExtraFilesFromTheOutput() throws Exception {
        Storage.file(dst, "stale.txt", "gone", old);
        save(task(OperationType.sync));
        runService();
        assertTrue(new File(dst, "a.txt").exists());
        assertFalse(new File(dst, "stale.txt").exists());
    }

    @Test
    public void syncAllFillsEveryFolderWithTheOthersFiles() throws Exception {
        Storage.file(dst, "e.txt", "epsilon", old);
        RenameJob job = task(OperationType.sync_All);
        job.getSourcePaths().clear();
        // The profile then lists both dst and src as destinations, so each folder should receive
        // the other's files.
        job.getProfiles().get(0).getDestinationPaths().add(Storage.tree(src));
        save(job);
        runService();
        assertTrue(new File(dst, "a.txt").exists());
        assertTrue(new File(src, "e.txt").exists());
    }

    @Test
    public void blacklistedPathsAreLeftAlone() throws Exception {
        RenameJob job = save(task(OperationType.move));
        BlackListTable blacklist = Storage.store().getBlackListTable();
        blacklist.setTaskId(job.getId());
        // The blacklist entry is the document URI string of a.txt, found as a child of the source
        // tree URI, so the blacklist matches against that URI form.
        blacklist.addPath(FileUtils.findChildByName(FileUtils.fromUriString(context, Storage.tree(src)), "a.txt").getUri().toString());
        runService();
        assertTrue(new File(src, "a.txt").exists());
        assertFalse(new File(src, "b.pdf").exists());
    }

    @Test
    public void afterARunTheNextRunIsScheduledByAlarm() throws Exception {
        save(task(OperationType.copy));
        runService();
        // A run ends by scheduling its next run, which appears as a pending alarm.
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void theAlarmHandsItsMessageFlagToTheService() throws Exception {
        save(task(OperationType.copy));
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("showMessage", false));
        // The default passed to getBooleanExtra is true, so the assertion only passes if the
        // receiver copied the false extra onto the service intent.
        assertFalse(shadowOf((Application) context).getNextStartedService().getBooleanExtra("showMessage", true));
    }

    @Test
    public void chargeOnlySettingWaitsForTheCharger() throws Exception {
        // With this preference on and no charger reported, the service start below is expected to
        // copy nothing.
        PrefsHelper.putBooleanByRes(context, R.string.serviceOnCharge, true);
        save(task(OperationType.copy));
        // An empty Intent is used here, and only the main looper is idled, with no polling.
        Robolectric.buildService(OrganiseService.class, new Intent()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dst, "a.txt").exists());

        Application app = (Application) context;
        new PowerConnectionReceiver().onReceive(context, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // A disconnect broadcast must not start the service.
        assertNull(shadowOf(app).getNextStartedService());
        // The receiver reads the charging state from the sticky battery broadcast, so it has to be
        // posted before the connect event is delivered.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        new PowerConnectionReceiver().onReceive(context, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(OrganiseService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stoppingTheServiceReleasesItsWakeLock() {
        ServiceController<OrganiseService> service = Robolectric.buildService(OrganiseService.class).create();
        // Creating the service acquires a wake lock, and destroying it is expected to release that
        // same lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void storageRootsAndVolumeChecksTakePathsAndTrees() {
        // The first storage root converts back to the emulated external storage directory.
        assertEquals(Environment.getExternalStorageDirectory(), FileUtils.toFile(FileUtils.getStorageRoots(context).get(0)));
        // The volume check is tried with both a tree URI and a plain file path and must say not
        // removable for both.
        assertFalse(FileUtils.isRemovable(context, FileUtils.fromUriString(context, Storage.tree(src))));
        assertFalse(FileUtils.isRemovable(context, FileUtils.fromUriString(context, src.getPath())));
    }

    @Test
    public void aPathInAnotherProfileIsRefusedWithNoProfileGiven() {
        RenameJob job = task(OperationType.move);
        // With a null profile, a path that is another profile's destination is refused with the
        // pathEqualToDestination message.
        assertEquals(context.getString(R.string.pathEqualToDestination), job.describeSkipDestination(context, null, Storage.tree(dst)));
    }

    @Test
    public void lowBatteryCancelsTheScheduledRun() throws Exception {
        save(task(OperationType.copy));
        runService();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The run schedules an alarm first; the low-battery broadcast must then cancel it.
        new LowBatteryReceiver().onReceive(context, new Intent(Intent.ACTION_BATTERY_LOW));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aTaskWithNoNextRunIsDisabled() throws Exception {
        RenameJob job = task(OperationType.copy);
        // A daily rule limited to one occurrence, with the last run set to now, leaves no further
        // run, so the service is expected to disable the task without copying anything.
        job.getSchedule().setRule("FREQ=DAILY;COUNT=1");
        job.getSchedule().setLastRunTime(System.currentTimeMillis());
        save(job);
        runService();
        RuleStore store = Storage.store();
        assertFalse(store.loadTask(job.getId()).isEnabled());
        assertFalse(new File(dst, "a.txt").exists());
    }
}
