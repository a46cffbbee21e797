/*
 * Drives the settings pages, task backup and restore, and the upgrading of old data through
 * Robolectric. Most tests start MainActivity, open a SettingsActivity page from the about menu
 * with openPage, and tap a preference row with clickRow. When a row opens the system file picker,
 * pickFile answers it with a document Uri under Download. Upgrade tests write an old data.db or a
 * serialized legacy task map before anything reads the store, then check the task Storage.store()
 * returns. After each step, idle() runs queued main-looper work so dialogs, toasts and started
 * intents exist before the assertions read them.
 */
package com.ralvoto.autofileorganise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.activities.SettingsActivity;
import com.ralvoto.autofileorganise.activities.SplashActivity;
import com.ralvoto.autofileorganise.adapters.RestoreTaskAdapter;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.database.table.CatalogueTable;
import com.ralvoto.autofileorganise.database.table.DbTable;
import com.ralvoto.autofileorganise.database.table.HistoryTable;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.database.table.TasksTable;
import com.ralvoto.autofileorganise.fragments.settings.DisplaySettingsFragment;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.organising.OrganiseService;
import com.ralvoto.autofileorganise.ui.EditTaskFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings pages reached from the about screen, task backup and restore, and upgrading old data.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before every test. It stores the intro as already shown and grants write-storage
     * permission, so the backup rows go straight to the picker; the permission test revokes the
     * grant itself.
     */
    @Before
    public void setUp() {
        Storage.mount();
        PrefsHelper.putBoolean(Storage.context(), SplashActivity.INTRO_SHOWN, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Clicks and list loading post work to the main looper, so each step that triggers them calls
     * this before anything is asserted.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle lets the task list
     * bind its rows.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Depth-first search that returns the first view of the given type in child order, or null if
     * there is none.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // With a null text any view of the type matches; for example find(decor,
        // RecyclerView.class, null) returns the first RecyclerView. A non-null text casts to
        // TextView, so it only suits TextView types.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text)))
            return type.cast(root);
        // A view that is not a ViewGroup fails the loop condition at once, so leaves end the
        // recursion.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** From the start: the about screen's settings action with the label opens its page. */
    private static PreferenceFragment openPage(int label) {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.menuAbout);
        idle();
        find(main.getWindow().getDecorView(), TextView.class, main.getString(label)).performClick();
        // The click starts SettingsActivity rather than showing it, so its recorded intent is used
        // to build a real activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // The page is the fragment placed in the content container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Clicks the preference list item at that position, passing the position as the id and a null
     * view, then idles so the click's work completes.
     */
    private static void clickRow(PreferenceFragment page, int position) {
        ((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, position, position);
        idle();
    }

    /**
     * A null source leaves the source list empty. The single profile's name filter holds "IMG_",
     * and the job is returned so tests can compare it with what comes back.
     */
    private static RenameJob saveTask(String name, String source) {
        RenameJob job = new RenameJob();
        job.setName(name);
        job.setOperation(OperationType.copy);
        if (source != null) job.getSourcePaths().add(source);
        Profile profile = new Profile();
        profile.getFilterRules().getNameFilter().getPatterns().add("IMG_");
        job.getProfiles().add(profile);
        Storage.store().saveTask(job);
        return job;
    }

    /** Taps the row, then answers the system file picker it opened with Download/name, as the host would. */
    private static void pickFile(PreferenceFragment page, int row, String action, String name) throws Exception {
        clickRow(page, row);
        // The tap must have started an activity for a result; its action tells the create picker
        // from the open picker.
        ShadowActivity.IntentForResult request = shadowOf(page.getActivity()).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // createNewFile leaves an existing file untouched, so a backup written by an earlier pick,
        // or text written by the test, is still there to be read.
        new File(Storage.dir("Download"), name).createNewFile();
        Uri document = DocumentsContract.buildDocumentUri(Storage.AUTHORITY, "primary:Download/" + name);
        // Delivers the picker's answer straight to the fragment, using the request code the tap
        // used.
        page.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(document));
        idle();
    }

    @Test
    public void displayPageOpensWithItsCategoryAndNoDatePickerOnThisSdk() {
        // The display page must resolve to DisplaySettingsFragment.
        PreferenceFragment page = openPage(R.string.displayHeader);
        assertTrue(page instanceof DisplaySettingsFragment);
        PreferenceCategory header = (PreferenceCategory) page.findPreference(page.getString(R.string.displayHeader));
        // Its category holds no preferences, and the date picker preference is absent altogether.
        assertEquals(0, header.getPreferenceCount());
        assertNull(page.findPreference(page.getString(R.string.titleDatePicker)));
    }

    @Test
    public void chargingOnlyIsSavedAndRestartsTheService() {
        saveTask("Photos", null);
        PreferenceFragment page = openPage(R.string.serciceCategory);
        // Row 1 of the service page toggles the charging-only setting from false to true.
        clickRow(page, 1);
        assertTrue(PrefsHelper.getBooleanByRes(Storage.context(), R.string.serviceOnCharge, false));
        // The toggle also starts OrganiseService, which the shadow application records.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OrganiseService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void backUpWritesTheTasksToThePickedFileAndRestoreBringsThemBack() throws Exception {
        saveTask("Photos", null);
        // Download/Gone is never created, so on restore this task has a missing source folder.
        RenameJob moved = saveTask("Moved", Storage.tree(new File(Storage.dir("Download"), "Gone")));
        PreferenceFragment page = openPage(R.string.backUpTitle);
        // Row 1 creates the backup document; the toast names the chosen file.
        pickFile(page, 1, Intent.ACTION_CREATE_DOCUMENT, "tasks.txt");
        assertEquals(page.getString(R.string.backupCreated, "tasks.txt"), ShadowToast.getTextOfLatestToast());

        // The store is emptied so the restored tasks can only come from the file.
        Storage.store().deleteAll();
        pickFile(page, 2, Intent.ACTION_OPEN_DOCUMENT, "tasks.txt");
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, null);
        // The restore dialog lists one row per task in the backup, here Photos and Moved.
        assertEquals(2, list.getChildCount());
        // A task whose folders all exist is saved at once, disabled
        list.getChildAt(0).performClick();
        assertEquals(page.getString(R.string.restoreDone), ShadowToast.getTextOfLatestToast());
        assertEquals("Photos", Storage.store().loadAllTasks().get(0).getName());
        assertFalse(Storage.store().loadAllTasks().get(0).isEnabled());
        // One with a missing folder opens in the editor
        list.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirm button is tapped, the editor intent carries the restored task under
        // the "task" extra with its original source paths.
        Intent edit = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(moved.getSourcePaths(), ((RenameJob) edit.getSerializableExtra("task")).getSourcePaths());
        // Building MainActivity from that intent must show the editor fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof EditTaskFragment);
    }

    @Test
    public void restoreReadsAProviderStreamThatHandsItsBytesOverInParts() throws Exception {
        saveTask("Photos", null);
        // The export string's bytes are the content the provider stream will hand back.
        byte[] backup = Storage.store().exportTasks().getBytes();
        Storage.store().deleteAll();
        Uri document = DocumentsContract.buildDocumentUri(Storage.AUTHORITY, "primary:Download/parts.txt");
        // The registered stream replaces the empty file pickFile creates. It is split after 10
        // bytes, so one read returns only part of the backup, and the restore must read until the
        // end to parse it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document, new SequenceInputStream(
                new ByteArrayInputStream(backup, 0, 10), new ByteArrayInputStream(backup, 10, backup.length - 10)));
        pickFile(openPage(R.string.backUpTitle), 2, Intent.ACTION_OPEN_DOCUMENT, "parts.txt");
        // One task in the backup gives one row in the restore dialog.
        assertEquals(1, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, null).getChildCount());
    }

    @Test
    public void grantingThePermissionAfterTheBackupPageIsRecreatedOpensThePicker() {
        // With the permission denied, tapping a backup row asks for it instead of opening the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The "task" extra opens the backup page directly, without going through MainActivity.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("fragment", "task")).setup();
        clickRow((PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content), 1);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings.get()).getNextStartedActivityForResult().intent.getAction());
        // recreate() destroys the activity and its fragment and builds new ones, so the permission
        // result reaches a fresh instance.
        settings.recreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fragment is looked up again after the recreation, and the result uses request code
        // 1.
        settings.get().getFragmentManager().findFragmentById(android.R.id.content).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The recreated page still knows which action it was waiting for and opens the
        // create-document picker.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(settings.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aFileThatIsNotABackupGivesTheInvalidFileMessageAndRestoresNothing() throws Exception {
        PreferenceFragment page = openPage(R.string.backUpTitle);
        // Plain text written before the pick, which createNewFile then leaves as it is.
        Files.write(new File(Storage.dir("Download"), "notes.txt").toPath(), "shopping list".getBytes());
        pickFile(page, 2, Intent.ACTION_OPEN_DOCUMENT, "notes.txt");
        assertEquals(page.getString(R.string.backUpInvalidFile), ShadowToast.getTextOfLatestToast());
        // No restore dialog is shown and nothing is stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, (int) Storage.store().countTasks());
    }

    /**
     * Writes private fields through reflection. getDeclaredField only searches the object's own
     * class, so the field must be declared there.
     */
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void legacyTasksAreStoredAtStartAndTheOldFileIsRemoved() throws Exception {
        // Builds a legacy task with its fields set by reflection, including a source list in the
        // extensions field.
        TaskDbMigrator.LegacyTask legacy = new TaskDbMigrator.LegacyTask();
        set(legacy, "name", "Old photos");
        set(legacy, "recursive", true);
        set(legacy, "notify", false);
        set(legacy, "enabled", true);
        set(legacy, "destination", "content://out");
        set(legacy, "extensions", new ArrayList<>(Arrays.asList("content://in")));
        // LegacyTaskFlags is an inner class, so each instance needs the legacy task as its
        // enclosing object.
        TaskDbMigrator.LegacyTask.LegacyTaskFlags flags = legacy.new LegacyTaskFlags();
        // Every named flag is false, and the filters list carries the name pattern.
        for (String flag : new String[]{"deleteSource", "overwrite", "includeHidden", "matchCase",
                "moveSubfolders", "skipDuplicates", "renameOnConflict"}) set(flags, flag, false);
        set(flags, "filters", new ArrayList<>(Arrays.asList("IMG_")));
        set(legacy, "options", flags);
        // The map keyed by id is what gets written with Java serialization to the legacy path.
        HashMap<Long, TaskDbMigrator.LegacyTask> tasks = new HashMap<>();
        tasks.put(1L, legacy);
        File file = new File(TaskDbMigrator.getLegacyDbPath(Storage.context()));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tasks);
        }

        // Starting the app runs the migration.
        start();
        // The migration removes the legacy file and reports success in a dialog.
        assertFalse(file.exists());
        assertEquals(Storage.context().getString(R.string.dataBaseUpgradeSuccess),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        RenameJob job = Storage.store().loadAllTasks().get(0);
        assertEquals("Old photos", job.getName());
        assertEquals(OperationType.move, job.getOperation());
        // The legacy task was enabled but is stored disabled, and its operation comes back as
        // move.
        assertFalse(job.isEnabled());
        assertEquals("content://out", job.getProfiles().get(0).getDestinationPaths().get(0));
        assertEquals("IMG_", job.getProfiles().get(0).getFilterRules().getNameFilter().getPatterns().get(0));
        // Each flag keeps the legacy value of its own name
        assertTrue(job.getProfiles().get(0).isKeepHierarchy());
        assertTrue(job.getProfiles().get(0).isIncludeSubfolders());
        assertFalse(job.getProfiles().get(0).isKeepEmptyFolders());
    }

    /** Writes data.db as the schema of that version held it, with one task, as an older install left it. */
    private static void oldDatabase(int version) {
        // The same path the store opens, so the store finds this file already present.
        File path = Storage.context().getDatabasePath("data.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Starts from the current table set and removes what the given version lacked.
        for (DbTable table : new RuleStore().getTables()) {
            if (version < 3 && table instanceof BlackListTable) continue;
            if (version < 2 && (table instanceof HistoryTable || table instanceof IntervalTable)) continue;
            // Giving not-null columns a default of 0 lets the inserts below name only a few
            // columns. The filter table names are also changed back to their catalogue names.
            String sql = table.createTableSql().replace(" not null", " not null default 0")
                    .replace("filterDestinationTable", "catalogueDestinationTable")
                    .replace("customFilterTable", "customCatalogueTable");
            // A version 1 task row also held the schedule and folder options; these columns go in
            // before the closing ");".
            if (version < 2 && table instanceof TasksTable)
                sql = sql.replace(");", ", lastRunTime text, interval text, hierarchy integer, subfolder integer, keepEmptyFolders integer);");
            // Version 1 kept file types as one integer column per kind in catalogueTable,
            // replacing the current definition.
            if (version < 2 && table instanceof CatalogueTable)
                sql = "create table catalogueTable(rowId integer, catalogueRowId integer primary key autoincrement, "
                        + "catalogueArchive integer not null default 0, catalogueDocument integer not null default 0, "
                        + "catalogueImage integer not null default 0, catalogueMusic integer not null default 0, "
                        + "catalogueOther integer not null default 0, catalogueProgram integer not null default 0, "
                        + "catalogueVideo integer not null default 0);";
            db.execSQL(sql);
        }
        // One task with rowId 1, whose catalogue row 7 links its image type, destination and name
        // pattern.
        db.execSQL("insert into tasksTable(rowId, customName, organiseFile, conflictAction, enabled) values (1, 'Old', 0, 4, 1)");
        db.execSQL("insert into sourcesTable(rowId, sourcePath) values (1, 'content://in')");
        db.execSQL("insert into catalogueTable(rowId, catalogueRowId, catalogueImage) values (1, 7, 1)");
        db.execSQL("insert into catalogueDestinationTable(rowId, catalogueRowId, catalogueDestinationPath) values (1, 7, 'content://out')");
        db.execSQL("insert into customCatalogueTable(rowId, catalogueRowId, catalogueCustom) values (1, 7, 'IMG_')");
        // Version 1 stores the schedule on the task row, where interval '30' must upgrade to
        // FREQ=MINUTELY;INTERVAL=30; later versions keep the rule in intervalTable.
        if (version < 2)
            db.execSQL("update tasksTable set lastRunTime = '0', interval = '30', hierarchy = 0, subfolder = 1, keepEmptyFolders = 0");
        else
            db.execSQL("insert into intervalTable(rowId, rule, lastRunTime, startTime) values (1, 'FREQ=HOURLY;INTERVAL=2', '0', '0')");
        // The stored version number tells the store which upgrade steps to run when it opens the
        // file.
        db.setVersion(version);
        db.close();
    }

    /** Opens the store, which upgrades the file, and checks the task is whole. */
    private static RenameJob upgraded() {
        // Every version must keep its name, source, image type, destination and pattern, and must
        // end with an empty blacklist.
        RenameJob job = Storage.store().loadAllTasks().get(0);
        assertEquals("Old", job.getName());
        assertEquals("content://in", job.getSourcePaths().get(0));
        Profile profile = job.getProfiles().get(0);
        assertTrue(profile.getFilterRules().getTypeFilter().isImageEnabled());
        assertEquals("content://out", profile.getDestinationPaths().get(0));
        assertEquals("IMG_", profile.getFilterRules().getNameFilter().getPatterns().get(0));
        assertTrue(Storage.store().getBlackListTable().selectRows(null).isEmpty());
        return job;
    }

    @Test
    public void aVersion3DatabaseIsUpgradedAtStartAndKeepsItsTasks() {
        oldDatabase(3);
        MainActivity main = start();
        // The upgraded task is shown in the main list.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals("Old", ((TextView) list.getChildAt(0).findViewById(R.id.taskItemTitle)).getText().toString());
        assertEquals("FREQ=HOURLY;INTERVAL=2", upgraded().getSchedule().getRule());
    }

    @Test
    public void aVersion2DatabaseGetsTheBlacklistAndTheLaterSteps() {
        oldDatabase(2);
        assertEquals("FREQ=HOURLY;INTERVAL=2", upgraded().getSchedule().getRule());
    }

    @Test
    public void aVersion1DatabaseMovesTheScheduleAndFolderOptionsOutOfTheTaskRow() {
        // subfolder 1 and hierarchy 0 on the old row must become include-subfolders true and
        // keep-hierarchy false.
        oldDatabase(1);
        RenameJob job = upgraded();
        assertEquals("FREQ=MINUTELY;INTERVAL=30", job.getSchedule().getRule());
        assertTrue(job.getProfiles().get(0).isIncludeSubfolders());
        assertFalse(job.getProfiles().get(0).isKeepHierarchy());
    }

    @Test
    public void exportAndImportKeepEveryPartOfATask() {
        RenameJob job = saveTask("Photos", null);
        job.getSchedule().setRule("FREQ=DAILY");
        String out = Storage.tree(Storage.dir("Out"));
        job.getProfiles().get(0).getDestinationPaths().add(out);
        job.getProfiles().get(0).getFilterRules().getTypeFilter().setVideoEnabled(true);
        job.getProfiles().get(0).getFilterRules().getSizeFilter().setMaxSize(2048L);
        // The second save stores the changes made to the task after the first save.
        Storage.store().saveTask(job);
        // Importing the export string returns the tasks it holds, here just one.
        RenameJob back = Storage.store().importTasks(Storage.store().exportTasks()).get(0);
        assertEquals("Photos", back.getName());
        assertEquals(OperationType.copy, back.getOperation());
        assertEquals("FREQ=DAILY", back.getSchedule().getRule());
        Profile profile = back.getProfiles().get(0);
        assertEquals(out, profile.getDestinationPaths().get(0));
        assertTrue(profile.getFilterRules().getTypeFilter().isVideoEnabled());
        // The value set with setMaxSize is read back through getUpperBound.
        assertEquals(Long.valueOf(2048L), profile.getFilterRules().getSizeFilter().getUpperBound());
        assertEquals(Arrays.asList("IMG_"), profile.getFilterRules().getNameFilter().getPatterns());
    }

    @Test
    public void aBackupFromThisDeviceMustMatchItsHashAndOneFromAnotherRestoresDisabled() throws Exception {
        saveTask("Photos", null);
        JSONObject backup = new JSONObject(Storage.store().exportTasks());
        // A hash of other text, so the hash no longer matches the content.
        backup.put("hash", AppUtils.computeHash("changed"));
        // With a mismatched hash and this device's id, nothing is imported and the invalid-file
        // toast appears.
        assertTrue(Storage.store().importTasks(backup.toString()).isEmpty());
        assertEquals(Storage.context().getString(R.string.backUpInvalidFile), ShadowToast.getTextOfLatestToast());

        // The hash is still mismatched, but a different device id lets the import go through, with
        // the task disabled and a different-device toast.
        backup.put("deviceId", "another device");
        RenameJob job = Storage.store().importTasks(backup.toString()).get(0);
        assertFalse(job.isEnabled());
        assertEquals(Storage.context().getString(R.string.backUpDifferentDevice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decryptInvertsEncryptAndGivesNothingForOtherText() {
        // The ü checks that text outside ASCII survives the round trip.
        String text = "[{\"customName\":\"Fotos ü\"}]";
        assertFalse(text.equals(AppUtils.encrypt(text)));
        assertEquals(text, AppUtils.decrypt(AppUtils.encrypt(text)));
        // Text that was not encrypted decrypts to an empty string.
        assertEquals("", AppUtils.decrypt("not encrypted"));
    }

    @Test
    public void anUnactivatedCopyRestoresNoMoreOnceTheEvaluationLimitIsReached() {
        saveTask("One", null);
        saveTask("Two", null);
        MainActivity main = start();
        RecyclerView list = new RecyclerView(main);
        // A restore adapter over the tasks already stored, with two present before the tap.
        list.setAdapter(new RestoreTaskAdapter(main, Storage.store(), Storage.store().loadAllTasks()));
        list.getChildAt(0).performClick();
        assertEquals(main.getString(R.string.evaluationNew, "task"), ShadowToast.getTextOfLatestToast());
        // The tap shows the evaluationNew message and stores nothing, so the count stays at 2.
        assertEquals(2, (int) Storage.store().countTasks());
    }
}
