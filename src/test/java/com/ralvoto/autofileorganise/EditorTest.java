/*
 * Robolectric tests for the task editor (EditTaskFragment inside MainActivity) and the filter
 * editor it opens. Each test mounts storage, makes Pictures and Backup folders, marks the intro as
 * shown and grants storage write access. It also registers an activity for
 * ACTION_OPEN_DOCUMENT_TREE, so the editor can send its folder requests. Tests start MainActivity
 * either bare, to go through the task list, or with a "task" extra that opens that task in the
 * editor. Results are read back from RuleStore, waiting where saving is asynchronous, or from the
 * Profile object the test handed in.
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
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import be.billington.calendar.recurrencepicker.EventRecurrence;

import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.activities.SplashActivity;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.filters.DateFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.ui.EditTaskFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Creating and editing a task, from the task list through the task editor, the filter editor and
 * their dialogs. The tests play the system folder picker by answering the editor's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Kept so tests can pause, resume and recreate the activity; activity is read again after each
     * recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File pictures, backup;
    private RuleStore store;

    @Before
    public void setUp() {
        Storage.mount();
        // The store over the mounted storage, used to seed tasks and to read back what the editor
        // saved.
        store = Storage.store();
        pictures = Storage.dir("Pictures");
        backup = Storage.dir("Backup");
        PrefsHelper.putBoolean(Storage.context(), SplashActivity.INTRO_SHOWN, true);
        // Makes the package manager resolve ACTION_OPEN_DOCUMENT_TREE, so the editor finds a
        // picker to start; answerPicker then supplies the picker's result.
        shadowOf(Storage.context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker());
        // Write access is granted up front for the folder steps.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Only the package and activity names are filled in; the entry just lets the tree intent
     * resolve.
     */
    private static ResolveInfo picker() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.documentsui";
        info.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        return info;
    }

    private void start(Intent intent) {
        // setup drives the activity through create, start and resume; idle then runs posted work
        // such as fragment transactions.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }


    private void click(View view) {
        view.performClick();
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private EditTaskFragment editor() {
        // Reads the framework FragmentManager, where the editor sits in main_container; the cast
        // fails if another screen holds that container.
        return (EditTaskFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Depth-first in child order, so index 0 of the list is the first matching view in layout
     * order, which setRecurrence relies on.
     */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    /** Plays the system folder picker: answers the editor's request with the folder; gives the request code. */
    private int answerPicker(File folder) {
        // Takes the next intent started for a result and checks that it asks for a folder tree.
        // The folder's tree URI then goes straight to the editor fragment, between pause and
        // resume, as happens when returning from the picker.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        controller.pause();
        editor().onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse(Storage.tree(folder))));
        controller.resume();
        idle();
        return request.requestCode;
    }

    /** The recurrence dialog: every {@code interval} of the unit at {@code frequency} (0 secondly ... 6 yearly). */
    private static void setRecurrence(int frequency, int interval) {
        // The interval is the first picker found and the unit the second; the positive button then
        // hands the rule to the listener.
        List<NumberPicker> pickers = all(dialog().getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        pickers.get(0).setValue(interval);
        pickers.get(1).setValue(frequency);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the date in the date field of the filter's date dialog. */
    private void pickDate(AlertDialog dates, int field, int year, int month, int day) {
        // Clicking the field opens a DatePickerDialog over the date dialog, which stays open for
        // the next field.
        click(dates.findViewById(field));
        ((DatePickerDialog) dialog()).updateDate(year, month, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void save() {
        // Saves through the toolbar item; when a field is missing, a prompt appears instead, and
        // message() reads it.
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        idle();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** A task with a source, one filter (names holding "jpg") and its destination. */
    private RenameJob task(OperationType operation) {
        RenameJob job = new RenameJob();
        job.setName("Photos");
        job.setOperation(operation);
        job.getSchedule().setRule("FREQ=DAILY");
        job.getSourcePaths().add(Storage.tree(pictures));
        Profile profile = new Profile();
        profile.getFilterRules().getNameFilter().getPatterns().add("jpg");
        profile.getDestinationPaths().add(Storage.tree(backup));
        job.getProfiles().add(profile);
        return job;
    }

    /** A new copy task whose one filter row holds the profile. */
    private static RenameJob blank(Profile profile) {
        // No name or source is set. Tests that read profile afterwards receive the editor's
        // changes through this same instance.
        RenameJob job = new RenameJob();
        job.setOperation(OperationType.copy);
        job.getProfiles().add(profile);
        return job;
    }

    /** Opens the stored task from the task list. */
    private void openFromList(RenameJob job) throws InterruptedException {
        start(new Intent());
        // The only stored task is the first row. Opening it switches the task off in the store
        // asynchronously, so the test waits for that.
        click(((RecyclerView) view(R.id.recyclerView)).getChildAt(0));
        Storage.waitFor(() -> !store.loadTask(job.getId()).isEnabled());
    }

    private ViewGroup catalogueRow(int index) {
        // The child index counts filter rows in the task editor; each row has a txtPath summary, a
        // destinationLayout and an options button.
        return (ViewGroup) ((ViewGroup) view(R.id.catalogueLayout)).getChildAt(index);
    }

    @Test
    public void aNewCopyTaskIsBuiltInTheEditorAndSaved() throws Exception {
        start(new Intent());
        click(view(R.id.addTask));
        // The first row of the operations list is Copy, so the editor's title reads "New Copy
        // task".
        click(((RecyclerView) view(R.id.recyclerView)).getChildAt(0));
        assertEquals("New Copy task", activity.getActionBar().getTitle().toString());

        ((EditText) view(R.id.txtCustomName)).setText("Photos");
        click(view(R.id.txtFrequency));
        // Unit index 3 is daily, so an interval of 2 reads "Every 2 days" and is stored as
        // FREQ=DAILY;INTERVAL=2.
        setRecurrence(3, 2);
        assertEquals("Every 2 days", text(R.id.txtFrequency));
        // DatePickerDialog counts months from 0 and LocalDateTime from 1, so month 0 here matches
        // month 1 in the start-time check below.
        click(view(R.id.txtStartDate));
        ((DatePickerDialog) dialog()).updateDate(2030, 0, 15);
        press(DialogInterface.BUTTON_POSITIVE);
        click(view(R.id.txtStartTime));
        ((TimePickerDialog) dialog()).updateTime(9, 30);
        press(DialogInterface.BUTTON_POSITIVE);
        click(((ViewGroup) view(R.id.sourcesList)).getChildAt(0).findViewById(R.id.txtPath));
        // The source field's picker request uses code 78; the destination's, further down, uses
        // 54.
        assertEquals(78, answerPicker(pictures));

        // Opens the filter editor for the first filter row; onBackPressed later returns to the
        // task editor with that row's summary updated.
        click(catalogueRow(0).findViewById(R.id.txtPath));
        click(view(R.id.editTextFileName));
        ((EditText) dialog().findViewById(R.id.txtPath)).setText("jpg");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name having jpg", text(R.id.editTextFileName));
        activity.onBackPressed();
        idle();
        // Each filter that is set appears in the row's summary, prefixed with a check mark.
        assertEquals("\u2713Name having jpg", ((TextView) catalogueRow(0).findViewById(R.id.txtPath)).getText().toString());

        click(catalogueRow(0).findViewById(R.id.destinationLayout).findViewById(R.id.txtPath));
        assertEquals(54, answerPicker(backup));
        save();
        // The save finishes asynchronously; once the store holds one task, idling lets the list
        // screen appear.
        Storage.waitFor(() -> store.loadAllTasks().size() == 1);
        idle();

        assertEquals("Photos", ((TextView) ((RecyclerView) view(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.taskItemTitle)).getText().toString());
        // Back on the list, TaskListFragment.onResume has reset the action bar: the app's name, no
        // subtitle and no up arrow.
        assertEquals(string(R.string.app_name), activity.getActionBar().getTitle().toString());
        assertTrue(android.text.TextUtils.isEmpty(activity.getActionBar().getSubtitle()));
        assertEquals(0, activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP);
        RenameJob saved = store.loadAllTasks().get(0);
        assertEquals("Photos", saved.getName());
        assertEquals(OperationType.copy, saved.getOperation());
        assertEquals("FREQ=DAILY;INTERVAL=2", saved.getSchedule().getRule());
        assertEquals(new LocalDateTime(2030, 1, 15, 9, 30).toDateTime().getMillis(), (long) saved.getSchedule().getStartTime());
        assertEquals(Storage.tree(pictures), saved.getSourcePaths().get(0));
        Profile profile = saved.getProfiles().get(0);
        assertEquals(Storage.tree(backup), profile.getDestinationPaths().get(0));
        assertEquals("jpg", profile.getFilterRules().getNameFilter().getPatterns().get(0));
    }

    @Test
    public void eachFilterDialogShowsItsDescription() {
        Profile profile = new Profile();
        start(new Intent().putExtra("task", blank(profile)));
        click(catalogueRow(0).findViewById(R.id.txtPath));

        click(view(R.id.editTextFileName));
        // Each row of customfilter holds one name pattern; ticking isRegexCheckBox turns "having"
        // into "matching" in the description.
        ViewGroup rows = (ViewGroup) dialog().findViewById(R.id.customfilter);
        ((EditText) rows.getChildAt(0).findViewById(R.id.txtPath)).setText("jpg");
        ((EditText) rows.getChildAt(1).findViewById(R.id.txtPath)).setText(".+\\.png");
        rows.getChildAt(1).findViewById(R.id.isRegexCheckBox).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name having jpg and matching .+\\.png", text(R.id.editTextFileName));

        click(view(R.id.editTextFileType));
        ListView types = (ListView) dialog().findViewById(R.id.list_view);
        // The type list is searched by label rather than by position.
        for (int i = 0; i < types.getCount(); i++)
            if (types.getItemAtPosition(i).equals("Image")) types.performItemClick(null, i, i);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Of type Image", text(R.id.editTextFileType));

        // Size preset 4 sets an upper bound of 16 MB, and the description ends with a space.
        click(view(R.id.editTextSizeRange));
        ((ListView) dialog().findViewById(R.id.list_view)).performItemClick(null, 4, 4);
        press(DialogInterface.BUTTON_POSITIVE);
        String sixteen = FileUtils.formatSize(16 * FileUtils.MEGABYTE);
        assertEquals("Size below " + sixteen + " ", text(R.id.editTextSizeRange));
        click(view(R.id.editTextSizeRange));
        // The neutral button replaces the preset list with the advanced dialog, which has two
        // bounds.
        press(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog advanced = dialog();
        // Unit index 2 with the amount 1.5 sets the lower bound to 1.5 MB, as the expected text
        // shows.
        click(advanced.findViewById(R.id.editTextSizeOne));
        ((NumberPicker) dialog().findViewById(R.id.number_size_picker)).setValue(2);
        ((EditText) dialog().findViewById(R.id.number_picker)).setText("1.5");
        press(DialogInterface.BUTTON_POSITIVE);
        // The amount dialog is now the latest one, so the advanced dialog is confirmed through the
        // reference kept from before.
        advanced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Size between " + FileUtils.formatSize(3 * FileUtils.MEGABYTE / 2) + " and " + sixteen + " ",
                text(R.id.editTextSizeRange));

        // The later date is picked as "from": the description still reads from the earlier one.
        click(view(R.id.editTextDateModified));
        AlertDialog dates = dialog();
        pickDate(dates, R.id.editTextDateFrom, 2021, 5, 30);
        pickDate(dates, R.id.editTextDateTo, 2020, 0, 1);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DateFilter range = profile.getFilterRules().getDateFilter();
        // The filter stores the earlier date as earliest and the later one as latest, whichever
        // field each was picked in.
        assertEquals(2020, new LocalDateTime(range.getEarliestDate()).getYear());
        assertEquals(2021, new LocalDateTime(range.getLatestDate()).getYear());
        assertEquals("Modified between " + TimeUtils.formatDateTimeMillis(activity, range.getEarliestDate())
                + " and " + TimeUtils.formatDateTimeMillis(activity, range.getLatestDate()), text(R.id.editTextDateModified));

        // Period preset 3 is one day.
        click(view(R.id.editTextPeriodModified));
        ((ListView) dialog().findViewById(R.id.list_view)).performItemClick(null, 3, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Modified in the last " + new TimeUtils.DurationParts(TimeUtils.MILLIS_PER_DAY), text(R.id.editTextPeriodModified));

        // The how-to-filter choice is visible here; ticking anyAllCheckBox makes the row's summary
        // open with the either-one header.
        assertEquals(View.VISIBLE, view(R.id.howToFilterLayout).getVisibility());
        click(view(R.id.anyAllCheckBox));
        activity.onBackPressed();
        idle();
        assertTrue(((TextView) catalogueRow(0).findViewById(R.id.txtPath)).getText().toString()
                .startsWith("Files having either one of these parameters\n\u2713Modified between"));
    }

    @Test
    public void aFilterEditedInAnEditorTheSystemRebuiltReachesTheTask() {
        start(new Intent().putExtra("task", blank(new Profile())));
        click(catalogueRow(0).findViewById(R.id.txtPath));
        // The activity is rebuilt while the filter editor is open; the rebuilt editor must still
        // write into the task's profile.
        controller.recreate();
        activity = controller.get();
        idle();
        click(view(R.id.editTextFileName));
        ((EditText) dialog().findViewById(R.id.txtPath)).setText("jpg");
        press(DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        idle();
        assertEquals("\u2713Name having jpg", ((TextView) catalogueRow(0).findViewById(R.id.txtPath)).getText().toString());
    }

    @Test
    public void savingAsksForFrequencySourceFilterDestinationAndNameInTurn() throws Exception {
        RenameJob job = new RenameJob();
        job.setOperation(OperationType.move);
        // An empty rule makes frequency the first missing field.
        job.getSchedule().setRule("");
        start(new Intent().putExtra("task", job));

        save();
        // Each save checks one field in a fixed order and stops at the first missing one. The
        // positive button opens that field's own input, so the test fills it in straight away.
        assertEquals(string(R.string.noTxtFrequency), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Unit index 2 is hourly, and an interval of 1 reads "Every hour".
        setRecurrence(2, 1);
        assertEquals("Every hour", text(R.id.txtFrequency));

        save();
        assertEquals(string(R.string.notxtsource), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(78, answerPicker(pictures));

        save();
        assertEquals(string(R.string.notxtcatalogue), message());
        press(DialogInterface.BUTTON_POSITIVE);
        click(view(R.id.editTextFileName));
        ((EditText) ((ViewGroup) dialog().findViewById(R.id.customfilter)).getChildAt(0).findViewById(R.id.txtPath)).setText("jpg");
        press(DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        idle();

        save();
        // For a move task, the destination prompt is formatted with "to".
        assertEquals(string(R.string.notxtdestination, "to"), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(54, answerPicker(backup));

        save();
        assertEquals(string(R.string.nocustomname), message());
        // Declining the name prompt saves nothing; accepting it saves the task under the default
        // name "Task".
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(store.loadAllTasks().isEmpty());
        save();
        press(DialogInterface.BUTTON_POSITIVE);
        Storage.waitFor(() -> store.loadAllTasks().size() == 1);
        assertEquals("Task", store.loadAllTasks().get(0).getName());
    }

    @Test
    public void anOpenedTaskIsFilledInAndItsChangesAreSavedOrDiscarded() throws Exception {
        RenameJob job = task(OperationType.copy);
        store.saveTask(job);
        // The task is saved first and opened from the list, so the editor starts from stored data.
        openFromList(job);
        assertEquals("Photos", text(R.id.txtCustomName));
        assertEquals("Daily", text(R.id.txtFrequency));
        assertEquals(FileUtils.toDisplayPath(activity, Storage.tree(pictures)),
                ((TextView) view(R.id.sourcesList).findViewById(R.id.txtPath)).getText().toString());
        assertEquals("\u2713Name having jpg", ((TextView) catalogueRow(0).findViewById(R.id.txtPath)).getText().toString());
        assertEquals(FileUtils.toDisplayPath(activity, Storage.tree(backup)), ((TextView) catalogueRow(0)
                .findViewById(R.id.destinationLayout).findViewById(R.id.txtPath)).getText().toString());

        ((EditText) view(R.id.txtCustomName)).setText("Holiday");
        save();
        Storage.waitFor(() -> store.loadTask(job.getId()).getName().equals("Holiday"));
        // Saving switches the task back on.
        assertTrue(store.loadTask(job.getId()).isEnabled());

        idle();
        openFromList(job);
        ((EditText) view(R.id.txtCustomName)).setText("Trip");
        activity.onBackPressed();
        idle();
        // Leaving the editor with unsaved changes asks first.
        assertEquals(string(R.string.taskNotSaved), message());
        // Staying in the editor keeps the task switched off; discarding switches it back on
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(store.loadTask(job.getId()).isEnabled());
        activity.onBackPressed();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.loadTask(job.getId()).isEnabled());
        // The discarded edit leaves the name from the earlier save, both in the store and on the
        // list.
        assertEquals("Holiday", store.loadTask(job.getId()).getName());
        assertEquals("Holiday", ((TextView) ((RecyclerView) view(R.id.recyclerView)).getChildAt(0)
                .findViewById(R.id.taskItemTitle)).getText().toString());
    }

    @Test
    public void conflictHandlingAndFolderOptionsAreSaved() throws Exception {
        RenameJob job = task(OperationType.move);
        store.saveTask(job);
        openFromList(job);

        click(view(R.id.txtConflictHandler));
        // The open dialog outlives a rotation and reports to the re-created editor
        controller.recreate();
        activity = controller.get();
        idle();
        // Item 5 of writeOptions, which is saved as the conflict policy with code 5.
        all(dialog().getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0).performItemClick(null, 5, 5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getResources().getStringArray(R.array.writeOptions)[5], text(R.id.txtConflictHandler));

        click(catalogueRow(0).findViewById(R.id.options));
        // Unchecking the hierarchy box reveals the keep-parent-folder row. Keep-parent is then
        // ticked and keep-empty cleared, so the three are read back as false, true and false.
        click(dialog().findViewById(R.id.cbhierarchy));
        assertEquals(View.VISIBLE, ((View) dialog().findViewById(R.id.cbKeepParentFolder).getParent()).getVisibility());
        click(dialog().findViewById(R.id.cbKeepParentFolder));
        click(dialog().findViewById(R.id.cbKeepEmptyFolders));
        press(DialogInterface.BUTTON_POSITIVE);
        save();
        Storage.waitFor(() -> store.loadTask(job.getId()).getConflictPolicy().getCode() == 5);
        Profile profile = store.loadTask(job.getId()).getProfiles().get(0);
        assertFalse(profile.isKeepHierarchy());
        assertTrue(profile.isKeepParentFolder());
        assertFalse(profile.isKeepEmptyFolders());
    }

    @Test
    public void moreFoldersThanTheFreeLimitAskForActivation() {
        start(new Intent().putExtra("task", task(OperationType.copy)));
        // The prompt joins evaluationNew, formatted with the field's lowercased label, and
        // continueAddTask.
        String prompt = string(R.string.evaluationNew, string(R.string.txtSourcePath).toLowerCase()) + string(R.string.continueAddTask);
        // The task already has one source and one destination, so the second row of each asks for
        // activation instead of starting a picker.
        click(((ViewGroup) view(R.id.sourcesList)).getChildAt(1).findViewById(R.id.txtPath));
        assertEquals(prompt, message());
        click(((ViewGroup) catalogueRow(0).findViewById(R.id.destinationLayout)).getChildAt(1).findViewById(R.id.txtPath));
        assertEquals(string(R.string.evaluationNew, string(R.string.txtDestinationPath).toLowerCase()) + string(R.string.continueAddTask), message());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // An email and a key stored in the default preferences are enough for the next click to
        // start the picker.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("email", "someone@example.com").putString("license_key", "key").commit();
        click(((ViewGroup) view(R.id.sourcesList)).getChildAt(1).findViewById(R.id.txtPath));
        assertEquals(78, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theRecurrenceDialogBuildsRulesThatLibRecurAndTheFormatterRead() throws Exception {
        start(new Intent());
        final List<String> rules = new ArrayList<>();
        // One dialog for each unit index, each set to interval 3; the listener collects the rules
        // in order.
        for (int frequency = 0; frequency < 7; frequency++) {
            RecurrencePickerDialog picker = new RecurrencePickerDialog();
            picker.setArguments(new Bundle());
            picker.setRecurrenceListener(rrule -> rules.add(rrule));
            picker.show(activity.getFragmentManager(), "RecurrencePickerDialog");
            idle();
            setRecurrence(frequency, 3);
        }
        Freq[] frequencies = {Freq.SECONDLY, Freq.MINUTELY, Freq.HOURLY, Freq.DAILY, Freq.WEEKLY, Freq.MONTHLY, Freq.YEARLY};
        for (int i = 0; i < 7; i++) {
            // Each rule must parse in lib-recur with the unit in index order and an interval of 3.
            // EventRecurrence and RecurrenceFormatter must also render it with the 3 in the text.
            RecurrenceRule rule = new RecurrenceRule(rules.get(i));
            assertEquals(frequencies[i], rule.getFreq());
            assertEquals(3, rule.getInterval());
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rules.get(i));
            assertTrue(RecurrenceFormatter.getRecurrenceText(activity, activity.getResources(), recurrence, true).contains("3"));
        }

        Bundle args = new Bundle();
        // A stored rule fills the dialog back in: the interval is 4, and weekly is unit index 4.
        args.putString("bundle_event_rrule", "FREQ=WEEKLY;INTERVAL=4");
        RecurrencePickerDialog picker = new RecurrencePickerDialog();
        picker.setArguments(args);
        picker.show(activity.getFragmentManager(), "RecurrencePickerDialog");
        idle();
        List<NumberPicker> pickers = all(dialog().getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        assertEquals(4, pickers.get(0).getValue());
        assertEquals(4, pickers.get(1).getValue());
    }

    @Test
    public void sizeDialogsPickTheirVariantAndPresetFromTheStoredBound() {
        Profile profile = new Profile();
        // 20 MB is not a preset, so the advanced dialog opens directly, with it as the upper
        // bound.
        profile.getFilterRules().getSizeFilter().setMaxSize(20 * FileUtils.MEGABYTE);
        start(new Intent().putExtra("task", blank(profile)));
        click(catalogueRow(0).findViewById(R.id.txtPath));

        // A bound that is no preset opens the advanced dialog.
        click(view(R.id.editTextSizeRange));
        AlertDialog advanced = dialog();
        assertEquals(FileUtils.formatSize(20 * FileUtils.MEGABYTE), ((TextView) advanced.findViewById(R.id.editTextSizeTwo)).getText().toString());
        // An emptied amount clears the bound's field
        click(advanced.findViewById(R.id.editTextSizeTwo));
        ((EditText) dialog().findViewById(R.id.number_picker)).setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ((TextView) advanced.findViewById(R.id.editTextSizeTwo)).getText().toString());
        advanced.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ListView options = (ListView) dialog().findViewById(R.id.list_view);
        // Back in the preset list, position 4 is checked. Choosing position 0 leaves no size
        // bound: an empty description and an unconfigured filter.
        assertEquals(4, options.getCheckedItemPosition());
        options.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(R.id.editTextSizeRange));
        assertFalse(profile.getFilterRules().getSizeFilter().isConfigured());
    }

    @Test
    public void periodAndDateDialogsSaveOnlyWhatTheyOffer() {
        Profile profile = new Profile();
        // 5000 ms is not among the period presets, and the date filter spans from 0 to one day.
        profile.getFilterRules().getPeriodFilter().setDuration(5000L);
        profile.getFilterRules().getDateFilter().setStartDate(0L);
        profile.getFilterRules().getDateFilter().setEndDate(TimeUtils.MILLIS_PER_DAY);
        start(new Intent().putExtra("task", blank(profile)));
        click(catalogueRow(0).findViewById(R.id.txtPath));

        click(view(R.id.editTextPeriodModified));
        // The unmatched duration checks preset 0, and confirming stores that preset, half an hour,
        // in place of 5000 ms.
        assertEquals(0, ((ListView) dialog().findViewById(R.id.list_view)).getCheckedItemPosition());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Long.valueOf(TimeUtils.MILLIS_PER_HOUR / 2), profile.getFilterRules().getPeriodFilter().getDuration());

        click(view(R.id.editTextDateModified));
        // Clearing the second date leaves latest unset, and the description calls it the current
        // time.
        click(dialog().findViewById(R.id.clearDateTwo));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(profile.getFilterRules().getDateFilter().getLatestDate());
        assertTrue(text(R.id.editTextDateModified).endsWith(" and the current time"));
    }

    @Test
    public void aDateFilterWithOnlyAPastEndRunsFromItToNow() {
        Profile profile = new Profile();
        start(new Intent().putExtra("task", blank(profile)));
        click(catalogueRow(0).findViewById(R.id.txtPath));
        click(view(R.id.editTextDateModified));
        AlertDialog dates = dialog();
        // A picker opened on the unset start and cancelled leaves the start unset
        click(dates.findViewById(R.id.editTextDateFrom));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Only the end is picked. The description then runs from the earliest date the filter
        // reports up to the current time.
        pickDate(dates, R.id.editTextDateTo, 2020, 0, 1);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DateFilter range = profile.getFilterRules().getDateFilter();
        assertEquals("Modified between " + TimeUtils.formatDateTimeMillis(activity, range.getEarliestDate())
                + " and the current time", text(R.id.editTextDateModified));
    }
}
