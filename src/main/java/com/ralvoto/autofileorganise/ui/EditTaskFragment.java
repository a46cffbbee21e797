/*
 * Builds the screen that creates or edits one RenameJob. The job comes from the "task" argument,
 * every row is filled from it, and the user's choices are written straight back into it until it
 * is validated and stored through the task manager, after which OrganiseService is restarted.
 * Sources are a list of path rows, and each Profile gets a catalogue row whose filter text opens
 * FilterEditFragment and whose nested destination rows hold that profile's paths. View tags of 7
 * and 8 tell catalogue rows from path rows for onClick and the remove snackbars. A folder pick is
 * split between pickPath and onActivityResult, with the index of the replaced entry kept in
 * PrefsHelper in between. An existing job is disabled in storage while it is open, and its earlier
 * enabled flag is written back on save or discard.
 */
package com.ralvoto.autofileorganise.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import be.billington.calendar.recurrencepicker.EventRecurrence;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.RecurrenceFormatter;
import com.ralvoto.autofileorganise.RecurrencePickerDialog;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.activities.DirectoryChooserActivity;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.dialog.AdvancedOptionsDialog;
import com.ralvoto.autofileorganise.dialog.ConflictDialogFragment;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.organising.OrganiseService;
import com.ralvoto.autofileorganise.storage.FileUtils;
import com.ralvoto.autofileorganise.blacklist.PreviewFragment;
import com.ralvoto.autofileorganise.fragments.settings.AboutFragment;
import com.ralvoto.autofileorganise.fragments.settings.PurchaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalDateTime;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Receives results from the date, time, recurrence and conflict pickers and from the filter
 * editor. It also answers clicks, long clicks, tap-target prompt state changes and the activity's
 * back callback, so most of the screen's flow enters through these callbacks.
 */
public final class EditTaskFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
TimePickerDialog.OnTimeSetListener, View.OnClickListener, View.OnLongClickListener, MaterialTapTargetPrompt.PromptStateChangeListener,
MainActivity.BackCallback, RecurrencePickerDialog.RecurrenceListener, ConflictDialogFragment.ChoiceListener,
FilterEditFragment.FilterSaveListener {
    /**
     * The job being edited. Form callbacks mutate it in place, onViewStateRestored may replace it
     * with the saved copy, and it is swapped for a fresh RenameJob once the user saves or
     * discards.
     */
    private RenameJob task;
    /**
     * Enabled flag to write back when editing ends. onCreate captures it before disabling an
     * existing job, and saveTask overwrites it from preferences for a job that has no id yet.
     */
    private Boolean enableTask = true;
    /**
     * Preference key for the index, within the source list or within a profile's destination list,
     * of the entry a pending folder pick replaces. A value of -1 means the picked folder is
     * appended.
     */
    private String pathIdKey = "currentPathId";
    /**
     * Preference key for the index of the profile that owns a pending destination pick. It is set
     * to -1 when the pick is for a source.
     */
    private String catalogueIdKey = "currentCatalogueId";
    /**
     * Position in the getTutorialViewIds list. A value equal to the list size means the
     * save-button prompt is showing, and size + 1 means the final filter prompt is showing.
     */
    private Integer tutorialIndex = 0;

    /**
     * Row edit view that was clicked before storage permission existed. onRequestPermissionsResult
     * clicks it again when the permission is granted, and clears it in every case.
     */
    private View pendingView;
    /**
     * Created in onViewCreated and shown only while saveTask writes the job in the background.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText customNameText;
    private TextInputEditText startDateText;
    private TextInputEditText startTimeText;
    private TextInputEditText frequencyText;
    private TextInputEditText conflictText;
    /**
     * Holds one path row per source plus one blank row for adding another source.
     */
    private LinearLayoutCompat sourcesLayout;
    /**
     * Holds one catalogue row per profile plus a blank row for adding another filter.
     */
    private LinearLayoutCompat catalogueLayout;

    /**
     * The hint lives on the TextInputLayout two parents above the edit text. It switches from a
     * prompt to a plain label once the filter description is non-empty.
     */
    private void updateFilterHint(TextInputEditText filterEditView) {
        TextInputLayout textInputLayout = (TextInputLayout) filterEditView.getParent().getParent();
        textInputLayout.setHint(getString(filterEditView.getText().toString().isEmpty() ? R.string.txtSetFilterParameters :
        R.string.txtFilterParameters));
    }

    /**
     * Picks one of six hints. An empty row gets an "add" wording and a filled row gets a label,
     * and within each case delete is tested before sync-all, with everything else reading as a
     * destination.
     */
    private void updateDestinationHint(TextInputEditText pathEditView) {
        TextInputLayout textInputLayout = (TextInputLayout) pathEditView.getParent().getParent();
        textInputLayout.setHint(getString(pathEditView.getText().toString().isEmpty() ?
                (task.getOperation().isDelete() ? R.string.txtAddDeletePath : task.getOperation().isSyncAll() ? R.string.txtAddSyncPath :
                        R.string.txtAddDestinationPath) :
                (task.getOperation().isDelete() ? R.string.txtDeletePath :
                        (task.getOperation().isSyncAll() ? R.string.txtSyncPath : R.string.txtDestinationPath))));
    }

    /**
     * Source rows use isSync rather than isSyncAll, so only sync jobs get the sync wording here.
     */
    private void updateSourceHint(TextInputEditText sourceEditView) {
        TextInputLayout textInputLayout = (TextInputLayout) sourceEditView.getParent().getParent();
        textInputLayout.setHint(getString(sourceEditView.getText().toString().isEmpty() ?
                (task.getOperation().isSync() ? R.string.txtAddSyncPath : R.string.txtAddSourcePath) :
                (task.getOperation().isSync() ? R.string.txtSyncPath : R.string.txtSourcePath)));
    }

    /**
     * Builds a destination row for the given layout. The tag keeps the stored path string that
     * removal and pickPath look up in the job, while the visible text is only FileUtils' display
     * form of it. An empty path yields the blank row whose remove button stays hidden.
     */
    public void addPathRow(LinearLayoutCompat linearLayoutCompat, String path) {
        View layout = AppUtils.inflate(getContext(), R.layout.pathlayout);
        final TextInputEditText editView = layout.findViewById(R.id.txtPath);
        editView.setOnClickListener(this);
        // Not focusable, so a tap reaches onClick and opens the folder picker instead of the
        // keyboard.
        editView.setFocusable(false);
        editView.setTag(path);
        // 8 marks a path row
        layout.setTag(8);
        editView.setText(FileUtils.toDisplayPath(getContext(), path));
        updateDestinationHint(editView);
        setupRemoveButton(layout, !path.isEmpty());
        linearLayoutCompat.addView(layout);
    }

    /**
     * Builds the row for one profile. The profile itself is kept as the descriptor's tag, and the
     * destination area below it is shown only once the profile has a filter description. The row
     * is appended to catalogueLayout only after all of its children are in place.
     */
    private void addCatalogueRow(final Profile profile) {
        final LinearLayoutCompat row = (LinearLayoutCompat) AppUtils.inflate(getContext(), R.layout.cataloguelayout);
        final LinearLayoutCompat layout = row.findViewById(R.id.catalogueLayoutChild);
        final LinearLayoutCompat destinationLayout = row.findViewById(R.id.destinationLayout);
        final LinearLayoutCompat grandParent = (LinearLayoutCompat) destinationLayout.getParent();

        // descriptor
        final TextInputEditText descEditView = layout.findViewById(R.id.txtPath);
        descEditView.setOnClickListener(this);
        descEditView.setFocusable(false);
        descEditView.setTag(profile);
        // 7 marks a catalogue row
        layout.setTag(7);
        descEditView.setText(profile.getFilterRules().describe(getContext()));
        updateFilterHint(descEditView);
        // Reacts when a new filter description arrives in the row. It keeps one blank catalogue
        // row available, shows this row's destinations, and makes sure the profile is in the job.
        descEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFilterHint(descEditView);
                ArrayList<Profile> profiles = task.getProfiles();
                // A cleared description goes through the same path as a tap on the remove button,
                // so removal still passes through the undo snackbar.
                if (s.toString().isEmpty()) {
                    layout.findViewById(R.id.removePath).performClick();
                    return;
                }
                // A new blank row is added only when none exists. The row that was just filled
                // then shows its remove button, because it now holds a filter.
                if (!hasEmptyCatalogueField()) {
                    addCatalogueRow(new Profile());
                    show(layout.findViewById(R.id.removePath));
                }
                show(grandParent);
                // A move keeps a single destination, so it only adds a row when the destination
                // list is empty. Other operations add a blank row whenever none is left. For
                // example, a move with one destination row adds nothing, while a copy whose rows
                // are all filled gets one more blank row.
                boolean shouldAdd = task.getOperation().isMove() ? destinationLayout.getChildCount() == 0 :
                        !AppUtils.hasEmptyPath(destinationLayout);
                if (shouldAdd) {
                    addPathRow(destinationLayout, "");
                }

                // Guarded by contains so that repeated text changes on the same row do not add the
                // profile twice.
                if (!profiles.contains(profile)) {
                    task.getProfiles().add(profile);
                }
            }
        });

        // remove button
        ImageView removeButton = layout.findViewById(R.id.removePath);
        removeButton.setOnLongClickListener(this);
        removeButton.setOnClickListener(this);
        // Tag 7 makes onClick treat this button as removing the whole catalogue row rather than a
        // single path.
        removeButton.setTag(7);
        if (descEditView.getText().toString().isEmpty()) {
            removeButton.setVisibility(View.INVISIBLE);
        }

        // options button
        View helpViewSpecifyOptions = getView().findViewById(R.id.helpCustomName);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(helpViewSpecifyOptions
                .getLayoutParams().width, helpViewSpecifyOptions.getLayoutParams().height);
        layoutParams.setMargins(0, 0, 0, 0);
        AppCompatImageView specifyOptions = new AppCompatImageView(getContext());
        specifyOptions.setLayoutParams(layoutParams);
        specifyOptions.setImageResource(R.mipmap.ic_settings);
        specifyOptions.setOnClickListener(this);
        specifyOptions.setOnLongClickListener(this);
        specifyOptions.setId(R.id.options);
        layout.addView(specifyOptions, 1);

        // add destinations
        ArrayList<String> destinations = profile.getDestinationPaths();
        // A blank filter hides its destination area entirely. A filled one lists its saved
        // destinations and then a blank row, except for a move. For example, a move with one saved
        // path shows a single row, a copy with two saved paths shows three rows, and a profile
        // with none shows one blank row.
        if (descEditView.getText().toString().isEmpty()) {
            hide(grandParent);
        } else {
            show(grandParent);
            if (!destinations.isEmpty()) {
                for (String destination : destinations) {
                    addPathRow(destinationLayout, destination);
                }
                if (!task.getOperation().isMove()) {
                    addPathRow(destinationLayout, "");
                }
            } else {
                addPathRow(destinationLayout, "");
            }
        }

        catalogueLayout.addView(row);
    }

    /**
     * Returns the descriptor of the first catalogue row whose text is empty, or null when every
     * row is filled. The tutorial anchor and the "specify filter" action in validateAndSave both
     * rely on it.
     */
    private TextInputEditText findEmptyCatalogueField() {
        Integer children = this.catalogueLayout.getChildCount();
        for (int index = 0; index < children; index++) {
            View child = this.catalogueLayout.getChildAt(index);
            View parent = child.findViewById(R.id.editTextParent);
            TextInputEditText descriptor = parent.findViewById(R.id.txtPath);
            if (descriptor.getText().toString().isEmpty()) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Looks at the first txtPath found in each row, which is the filter descriptor, and stops at
     * the first empty one.
     */
    private Boolean hasEmptyCatalogueField() {
        for (int index = 0; index < catalogueLayout.getChildCount(); index++) {
            View view = this.catalogueLayout.getChildAt(index);
            EditText editText = view.findViewById(R.id.txtPath);
            if (editText.getText().toString().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the job's profiles rather than the rows, so an unsaved blank row never counts. The
     * result is true as soon as one profile has a non-empty description.
     */
    private Boolean hasFilledCatalogue() {
        Integer filledCount = 0;
        for (Profile profile : task.getProfiles()) {
            if (!profile.getFilterRules().describe(getContext()).isEmpty()) {
                filledCount++;
            }
        }
        return filledCount > 0;
    }

    /**
     * Every described profile must have a destination, and sync-all needs more than one. Profiles
     * without a description are skipped, and the result is false if none is described. For
     * example, a sync-all profile with one destination makes the whole result false.
     */
    private Boolean isCatalogueComplete() {
        Boolean isComplete = true, hasFields = false;
        ArrayList<Profile> profiles = task.getProfiles();
        for (Profile profile : profiles) {
            if (!profile.getFilterRules().describe(getContext()).isEmpty()) {
                isComplete &= task.getOperation().isSyncAll() ? (profile.getDestinationPaths().size() > 1) : (!profile.getDestinationPaths().isEmpty());
                hasFields = true;
            }
        }
        return isComplete && hasFields;
    }

    /**
     * Points the tutorial at the first blank filter's input layout. It falls back to the first
     * row's editTextParent when no blank filter exists or the app is not activated.
     */
    private View getTutorialAnchor() {
        TextInputEditText firstEmptyDescriptor = findEmptyCatalogueField();
        View anchorView = AppUtils.getInputLayout(firstEmptyDescriptor);
        if (anchorView == null || !AppUtils.isActivated(getContext())) {
            anchorView = this.catalogueLayout.findViewById(R.id.editTextParent);
        }
        return anchorView;
    }

    /**
     * Tag 8 marks a path-row remove button. INVISIBLE rather than GONE keeps the button's space,
     * so blank rows line up with filled ones.
     */
    private void setupRemoveButton(View view, Boolean show) {
        View removeButton = view.findViewById(R.id.removePath);
        removeButton.setOnLongClickListener(this);
        removeButton.setOnClickListener(this);
        removeButton.setTag(8);
        if (show) {
            show(removeButton);
        } else {
            removeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delete and sync operations ask for confirmation first, and only the positive button saves.
     * Every other operation saves straight away.
     */
    private void confirmAndSave() {
        if (task.getOperation().isDelete() || task.getOperation().isSync()) {
            new MaterialDialog.Builder(getContext()).content(getString(R.string.selectedDeleteOption, task.getOperation().toString()))
                    .title(AppUtils.capitalize(task.getOperation().toString())).iconRes(task.getOperation().getIcon())
                    .positiveText(R.string.confirmyes).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            saveTask();
                        }
                    })
                    .negativeText(R.string.confirmno).show();
        } else {
            saveTask();
        }
    }

    /**
     * A blank name is stored as "Task". In the background, a job without an id takes its enabled
     * flag from the enableTaskTitle preference, which defaults to false. An existing job gets back
     * the flag captured in onCreate.
     */
    private void saveTask() {
        task.setName(customNameText.getText().toString().isEmpty() ? "Task" : customNameText.getText().toString());
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                if (task.getId() == null) {
                    enableTask = PrefsHelper.getBooleanByRes(getContext(), R.string.enableTaskTitle, false);
                }
                task.setEnabled(enableTask);
                getTaskManager().saveTask(task);
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                // Runs on the main thread after the write has finished, so the service restarts
                // with the stored job.
                OrganiseService.restart(getContext(), new Intent(getContext(), OrganiseService.class));
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                logEvent("save_" + task.getOperation().toString() + "_task");
                // The edited job is dropped before the screen is left.
                task = new RenameJob();

                ((MainActivity) getActivity()).setBackCallback(null);
                getActivity().onBackPressed();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage(getString(R.string.savingTask));
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Same as addPathRow, but the row goes into sourcesLayout and takes source wording for its
     * hint.
     */
    private void addSourceRow(String path) {
        View layout = AppUtils.inflate(getContext(), R.layout.pathlayout);
        final TextInputEditText editView = layout.findViewById(R.id.txtPath);
        editView.setOnClickListener(this);
        editView.setFocusable(false);
        editView.setTag(path);
        layout.setTag(8);
        editView.setText(FileUtils.toDisplayPath(getContext(), path));
        updateSourceHint(editView);
        setupRemoveButton(layout, !path.isEmpty());
        sourcesLayout.addView(layout);
    }

    /**
     * The Profile is the tag on the descriptor edit view of the catalogue row that encloses the
     * given view.
     */
    private Profile getCatalogueOf(View view) {
        View catalogueRow = AppUtils.getCatalogueRow(view);
        TextInputEditText descEditView = catalogueRow.findViewById(R.id.txtPath);
        return (Profile) descEditView.getTag();
    }

    /**
     * Request code 42 is the one matched in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (!hasStoragePermission()) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 42);
        }
    }

    private Boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts over at the first help view. It scrolls that view into focus and long-clicks it,
     * which makes onLongClick show its prompt.
     */
    private void restartTutorial() {
        tutorialIndex = 0;
        ScrollView parentScroll = getView().findViewById(R.id.scrollView);
        View anchorView = getView().findViewById(getTutorialViewIds().get(tutorialIndex));
        parentScroll.requestChildFocus(anchorView, anchorView);
        anchorView.performLongClick();
    }

    /**
     * Sets the tutorial order. Delete skips conflicts and sources, sync-all skips sources, and the
     * destination step appears only when the first catalogue row has a filter. For example, a
     * delete job with a blank first filter yields customName, frequency, catalogue and options,
     * which is four steps.
     */
    private ArrayList<Integer> getTutorialViewIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.helpCustomName);
        ids.add(R.id.helpMonitoringFrequency);
        if (!this.task.getOperation().isDelete()) {
            ids.add(R.id.helpFileConflicts);
        }
        if (!task.getOperation().isDelete() && !task.getOperation().isSyncAll()) {
            ids.add(R.id.helpSourcePath);
        }
        ids.add(R.id.helpCatalogue);

        View firstRow = this.catalogueLayout.getChildAt(0);
        TextInputEditText descEditView = firstRow.findViewById(R.id.txtPath);
        if (!descEditView.getText().toString().isEmpty()) {
            ids.add(R.id.helpDestinationPath);
        }
        // findViewById returns the first options button, the one in the first catalogue row.
        ids.add(R.id.options);
        return ids;
    }

    private void hideKeyboard() {
        // Hiding needs a window token, so nothing is done when no view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called after populateFields, because the id list depends on the operation and on the first
     * catalogue row.
     */
    private void registerTutorialLongClicks() {
        for (final int id : getTutorialViewIds()) {
            getView().findViewById(id).setOnLongClickListener(this);
        }
    }

    /**
     * Rebuilds the whole form from the job. It sets the title, recreates the source and catalogue
     * rows, writes the name, frequency and start date and time, and hides the sections that the
     * operation does not use.
     */
    private void populateFields() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(task.getId() == null ? getString(R.string.add_task, AppUtils.capitalize(task.getOperation().toString())) :
                    getString(R.string.edit_task, AppUtils.capitalize(task.getOperation().toString())));
            // The title is logged only on the first fill, while no source rows exist yet.
            if (this.sourcesLayout.getChildCount() == 0) {
                logEvent(bar.getTitle().toString());
            }
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // Rows are cleared and rebuilt on every call, for example after returning from a folder
        // pick or the filter editor, so they always mirror the job.
        this.sourcesLayout.removeAllViews();
        for (String path : task.getSourcePaths()) {
            addSourceRow(path);
        }
        if (!AppUtils.hasEmptyPath(this.sourcesLayout)) {
            addSourceRow("");
        }

        this.catalogueLayout.removeAllViews();
        for (Profile profile : task.getProfiles()) {
            addCatalogueRow(profile);
        }
        if (!AppUtils.hasEmptyPath(this.catalogueLayout)) {
            addCatalogueRow(new Profile());
        }

        this.customNameText.setText(task.getName());
        setFrequencyText(task.getSchedule().getRule());
        // The stored start time in milliseconds is converted to a local date-time for the date and
        // time fields.
        LocalDateTime start = org.joda.time.DateTime.now().withMillis(task.getSchedule().getStartTime()).toLocalDateTime();
        this.startDateText.setText(TimeUtils.formatDate(start));
        this.startTimeText.setText(TimeUtils.formatTime(getContext(), start));

        if (task.getOperation().isSyncAll() && getView() != null) {
            hide((View) getView().findViewById(R.id.sourcesList).getParent());
        }

        if (task.getOperation().isDelete() && getView() != null) {
            hide((View) getView().findViewById(R.id.sourcesList).getParent());
            hideView(R.id.conflictoptions);
        } else {
            String[] actions = getResources().getStringArray(R.array.writeOptions);
            // The conflict policy code is used directly as an index into the writeOptions array.
            this.conflictText.setText(actions[task.getConflictPolicy().getCode()]);
        }
    }

    public void setPendingView(View pendingView) {
        this.pendingView = pendingView;
    }

    /**
     * Runs in the background over every stored job except the one being edited. A clash is
     * reported when another job already has the path as a source, or is a delete job that lists it
     * among its destinations. The dialog only warns, and the path stays in this job.
     */
    private void checkDuplicatePath(final String path) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // The path arrives as the first argument passed to execute.
                String directory = objects[0].toString();
                for (RenameJob job : getTaskManager().loadAllTasks()) {
                    if (job.getId().equals(task.getId())) continue;
                    if (job.getSourcePaths().contains(directory) || (job.getOperation().isDelete() && job.getAllDestinationPaths().contains(directory))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                boolean exists = (Boolean) object;
                if (exists) {
                    new MaterialDialog.Builder(getContext()).content(R.string.sourceexists)
                            .title(R.string.titleChoosePathActivity)
                            .iconRes(R.mipmap.ic_storage)
                            .positiveText(R.string.confirmok).show();
                }
            }
        }.execute(path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edittask, container, false);
    }

    /**
     * An existing task is written back with its original enabled state when the user leaves
     * without saving, undoing the temporary disable from editing.
     */
    private void restoreEnabled() {
        if (this.task.getId() != null) {
            this.task.setEnabled(enableTask);
            getTaskManager().updateEnabled(this.task);
            // The service is restarted so the restored flag takes effect.
            Intent intent = new Intent(getContext(), OrganiseService.class);
            OrganiseService.restart(getContext(), intent);
        }
    }

    /**
     * If nothing has been entered (no rule, no sources, no filled filter and no name), the screen
     * is left at once after the enabled flag is restored. Otherwise a dialog offers to discard
     * with yes, to save through validateAndSave, or to stay with no.
     */
    @Override
    public void onBackRequested() {
        if (this.task.getSchedule().getRule().isEmpty() && this.task.getSourcePaths().isEmpty() && !hasFilledCatalogue() && !isCatalogueComplete()
                && this.customNameText.getText().toString().isEmpty()) {
            restoreEnabled();
            ((MainActivity) getActivity()).setBackCallback(null);
            getActivity().onBackPressed();
            return;
        }

        new MaterialDialog.Builder(getContext()).content(R.string.taskNotSaved).title(getSupportActionBar().getTitle())
                .iconRes(R.mipmap.ic_save).positiveText(R.string.confirmyes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        restoreEnabled();
                        task = new RenameJob();
                        ((MainActivity) getActivity()).setBackCallback(null);
                        getActivity().onBackPressed();
                    }
                })
                .negativeText(R.string.confirmno).neutralText(R.string.savetxt)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        validateAndSave();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Boolean isDocumentTree = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        switch (requestCode) {
            // source picked
            case 78:
                Uri sourceUri = data.getData();
                // Document-tree URIs get a persistable read and write grant, so access lasts
                // beyond this session.
                if (isDocumentTree) {
                    getContext().getContentResolver().takePersistableUriPermission(sourceUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                String selectedSource = sourceUri.toString();
                // describeSkipSource returns null when the folder is acceptable and a warning text
                // otherwise. After a warning only a toast is shown and the job stays unchanged.
                String warning = task.describeSkipSource(getContext(), selectedSource);
                if (warning == null) {
                    // The index stored by pickPath chooses between appending (-1) and replacing
                    // the entry that was tapped.
                    Integer sourceIndex = PrefsHelper.getInt(getContext(), pathIdKey, -1);
                    if (sourceIndex.equals(-1)) {
                        task.getSourcePaths().add(selectedSource);
                    } else {
                        task.getSourcePaths().set(sourceIndex, selectedSource);
                    }
                } else {
                    DialogUtils.showToast(getContext(), warning);
                    return;
                }
                checkDuplicatePath(selectedSource);
                break;
            // destination picked
            case 54:
                Uri destinationUri = data.getData();
                if (isDocumentTree) {
                    getContext().getContentResolver().takePersistableUriPermission(destinationUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                String destinationPath = destinationUri.toString();
                // Both indexes are the ones pickPath stored before launching the picker, so a
                // destination reaches the same profile and slot that was tapped.
                Integer profileIndex = PrefsHelper.getInt(getContext(), catalogueIdKey, -1);
                Profile profile = task.getProfiles().get(profileIndex);
                warning = task.describeSkipDestination(getContext(), profile, destinationPath);
                if (warning == null) {
                    Integer destinationIndex = PrefsHelper.getInt(getContext(), pathIdKey, -1);
                    if (destinationIndex.equals(-1)) {
                        profile.getDestinationPaths().add(destinationPath);
                    } else {
                        profile.getDestinationPaths().set(destinationIndex, destinationPath);
                    }
                } else {
                    DialogUtils.showToast(getContext(), warning);
                    return;
                }
                checkDuplicatePath(destinationPath);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 42: {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (pendingView != null) {
                        pendingView.performClick();
                    }
                } else {
                    DialogUtils.showToastByRes(getContext(), R.string.noPermissionMarshmallow);
                }
                pendingView = null;
            }
        }
    }

    /**
     * Reads the job from the "task" argument. For an existing job a background task remembers its
     * enabled flag, disables it in storage while it is being edited, and then restarts the
     * service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        task = (RenameJob) getArguments().getSerializable("task");

        if (task != null && task.getId() != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    enableTask = task.isEnabled();
                    task.setEnabled(false);
                    getTaskManager().updateEnabled(task);
                    return null;
                }

                @Override
                protected void onPostExecute(Object object) {
                    super.onPostExecute(object);
                    Intent intent = new Intent(getContext(), OrganiseService.class);
                    OrganiseService.restart(getContext(), intent);
                }
            }.execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);

        // The edit menu supplies the preview, save and help items handled in
        // onOptionsItemSelected.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the form views and their click handlers. The name watcher copies every change into the
     * job, so the name is current even if the form is never saved explicitly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.progressDialog = new ProgressDialog(getContext());

        customNameText = getView().findViewById(R.id.txtCustomName);
        customNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                task.setName(s.toString());
            }
        });

        startDateText = getView().findViewById(R.id.txtStartDate);
        startDateText.setOnClickListener(this);

        startTimeText = getView().findViewById(R.id.txtStartTime);
        startTimeText.setOnClickListener(this);

        sourcesLayout = getView().findViewById(R.id.sourcesList);
        catalogueLayout = getView().findViewById(R.id.catalogueLayout);

        conflictText = getView().findViewById(R.id.txtConflictHandler);
        conflictText.setOnClickListener(this);

        frequencyText = getView().findViewById(R.id.txtFrequency);
        frequencyText.setOnClickListener(this);

        // A recurrence picker that is still registered under this tag is pointed back at this
        // fragment, so its result still reaches onRecurrenceSet.
        RecurrencePickerDialog recurrenceDialog = (RecurrencePickerDialog) getActivity().getFragmentManager()
                .findFragmentByTag("RecurrencePickerDialog");
        if (recurrenceDialog != null) {
            recurrenceDialog.setRecurrenceListener(this);
        }
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        // Prompt changes are ignored unless the tutorial flag is set.
        if (getArguments().getBoolean("showMessage", false)) {
            ArrayList<Integer> tutorialIds = getTutorialViewIds();
            switch (state) {
                case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED: {
                    tutorialIndex++;
                    // A tap outside the prompt moves the tutorial on: first the fields in list
                    // order, then the save button once past the end, then the filter prompt one
                    // step later; after that the tutorial flag is removed.
                    if (tutorialIndex < tutorialIds.size()) {
                        ScrollView parentScroll = getView().findViewById(R.id.scrollView);
                        View anchorView = getView().findViewById(tutorialIds.get(tutorialIndex));
                        // At the catalogue step the scroll targets the first blank filter rather
                        // than the help icon. The long click still goes to the help icon, which
                        // places the prompt.
                        if (tutorialIds.get(tutorialIndex) == R.id.helpCatalogue) {
                            View focusView = getTutorialAnchor();
                            parentScroll.requestChildFocus(focusView, focusView);
                        } else {
                            parentScroll.requestChildFocus(anchorView, anchorView);
                        }
                        anchorView.performLongClick();
                    } else if (tutorialIndex == tutorialIds.size()) {
                        // With six steps, indexes 0 to 5 show the field prompts, 6 shows this save
                        // prompt, 7 shows the filter creation prompt, and 8 removes the flag.
                        MaterialTapTargetPrompt.Builder savePrompt =
                                new MaterialTapTargetPrompt.Builder(getActivity())
                                        .setTarget(getActivity().findViewById(R.id.menuSave))
                                        .setPrimaryText(R.string.savetxt).setSecondaryText(R.string.tutorialSaveTask)
                                        .setAutoFinish(true).setPromptBackground(new uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground())
                                .setPromptFocal(new uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal()).setPromptStateChangeListener(this);
                        // The Theme-aware getColor overload exists from Android M onward, and
                        // older releases use the deprecated single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            savePrompt.setBackgroundColour(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        } else {
                            //noinspection deprecation
                            savePrompt.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
                        }
                        savePrompt.show();
                    } else if (tutorialIndex == tutorialIds.size() + 1) {
                        ScrollView parentScroll = getView().findViewById(R.id.scrollView);
                        View anchorView = getView().findViewById(R.id.helpCatalogue);
                        View focusView = getTutorialAnchor();
                        parentScroll.requestChildFocus(focusView, focusView);
                        anchorView.performLongClick();
                    } else {
                        getArguments().remove("showMessage");
                    }
                    break;
                }
                case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                    // A tap on the target while the tutorial is still on its main steps ends the
                    // tutorial by removing its flag.
                    if (tutorialIndex <= tutorialIds.size()) {
                        getArguments().remove("showMessage");
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuPreview: {
                Bundle args = new Bundle();
                args.putSerializable("task", this.task);
                PreviewFragment previewFragment = new PreviewFragment();
                previewFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.main_container, previewFragment).addToBackStack(null).commit();
                logEvent("preview_task_before_save");
                return true;
            }
            case R.id.menuSave:
                validateAndSave();
                return true;
            case R.id.menuHelp:
                new MaterialDialog.Builder(getContext()).content(R.string.helpTutorialFromMenu)
                        .title(R.string.txtHelp)
                        .iconRes(R.mipmap.ic_help)
                        .positiveText(R.string.showHelp)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                getArguments().putBoolean("showMessage", true);
                                restartTutorial();
                                logEvent("reshow_tutorial_sequence");
                            }
                        })
                        .negativeText(R.string.dialogActionNoThanks)
                        .neutralText(R.string.emailme)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                getFragmentManager().beginTransaction().replace(R.id.main_container, new AboutFragment())
                                        .addToBackStack(null)
                                        .commit();
                            }
                        })
                        .show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onChoiceSet(Integer selection) {
        String[] actions = getResources().getStringArray(R.array.writeOptions);
        task.getConflictPolicy().setCode(selection.byteValue());
        conflictText.setText(actions[selection]);
    }

    @Override
    public void onFilterSaved(Profile profile) {
        Boolean changed = false;
        ArrayList<Profile> profiles = task.getProfiles();
        for (Profile existing : profiles) {
            if (existing.getId().equals(profile.getId())) {
                profiles.set(profiles.indexOf(existing), profile);
                changed = true;
                break;
            } else if (existing.getFilterRules().describe(getContext())
                    .equals(profile.getFilterRules().describe(getContext()))) {
                new MaterialDialog.Builder(getContext()).content(R.string.filterExists)
                        .title(R.string.txtFilterParameters)
                        .iconRes(R.mipmap.ic_filter)
                        .positiveText(R.string.confirmok).show();
            }
        }
        if (!changed) {
            profiles.add(profile);
        }
        // The filter editor reports as it leaves, after this screen has
        // come back, so the rows are built again with the saved filter.
        if (getView() != null) populateFields();
    }

    @Override
    public void onRecurrenceSet(String rrule) {
        // The rule is stored on the job's schedule, and the frequency field shows a readable
        // description of it.
        task.getSchedule().setRule(rrule);
        setFrequencyText(rrule);
    }

    /**
     * Checks in a fixed order: a frequency rule, then a source for the operations that take one,
     * then at least one filter, then enough destinations for every filter, and finally a name,
     * where a blank name only asks for confirmation. Each failure shows a dialog whose Specify
     * button opens the missing field. Only a fully valid job reaches confirmAndSave.
     */
    public void validateAndSave() {
        MaterialDialog.Builder dialogBuilder;
        MaterialDialog.SingleButtonCallback positiveCallback;
        if (!task.getSchedule().getRule().isEmpty()) {
            // An operation that takes a source folder asks for one when none is chosen.
            if (task.getSourcePaths().isEmpty() && !task.getOperation().isDelete() && !task.getOperation().isSyncAll()) {
                dialogBuilder = new MaterialDialog.Builder(getContext()).content(R.string.notxtsource)
                        .title(R.string.txtSourcePath).iconRes(R.mipmap.ic_storage)
                        .positiveText(R.string.txtSpecify);
                positiveCallback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // findViewById returns the first source row's edit view, and pickPath
                        // opens the folder picker for it.
                        View editView = sourcesLayout.findViewById(R.id.txtPath);
                        pickPath(editView);
                    }
                };
                dialogBuilder = dialogBuilder.onPositive(positiveCallback)
                        .negativeText(R.string.dialogActionCancel);
            } else {
                if (hasFilledCatalogue()) {
                    if (isCatalogueComplete()) {
                        if (!customNameText.getText().toString().isEmpty()) {
                            confirmAndSave();
                            return;
                        } else {
                            dialogBuilder = new MaterialDialog.Builder(getContext()).content(R.string.nocustomname)
                                    .title(R.string.customnametxt)
                                    .iconRes(R.mipmap.ic_label)
                                    .positiveText(R.string.confirmyes)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            confirmAndSave();
                                        }
                                    })
                                    .negativeText(R.string.confirmno);
                        }
                    } else {
                        String message = task.getOperation().isSyncAll() ? getString(R.string.notxtsync) :
                                getString(R.string.notxtdestination, task.getOperation().isDelete() ? "from" : "to");
                        dialogBuilder = new MaterialDialog.Builder(getContext()).content(message)
                                .title(R.string.titleChoosePathActivity)
                                .iconRes(R.mipmap.ic_storage)
                                .positiveText(R.string.txtSpecify);
                        positiveCallback = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Walks the catalogue rows and opens the picker on the first one
                                // that lacks destinations. A sync-all row with one filled path or
                                // fewer opens its last row, and any other row with no filled path
                                // opens its first row. For example, sync-all paths ["/a", ""]
                                // count one filled, so the blank last row is clicked.
                                Integer children = catalogueLayout.getChildCount();
                                for (int index = 0; index < children; index++) {
                                    LinearLayoutCompat destinationLayout = catalogueLayout
                                            .getChildAt(index).findViewById(R.id.destinationLayout);
                                    Integer destinationCount = destinationLayout.getChildCount();
                                    Integer populated = 0;
                                    for (int innerIndex = 0; innerIndex < destinationCount; innerIndex++) {
                                        LinearLayoutCompat pathRow = (LinearLayoutCompat)
                                                destinationLayout.getChildAt(innerIndex);
                                        TextInputEditText pathEditView =
                                                pathRow.findViewById(R.id.txtPath);

                                        if (!pathEditView.getText().toString().isEmpty()) {
                                            populated++;
                                        }
                                    }
                                    if (task.getOperation().isSyncAll() && populated <= 1) {
                                        destinationLayout.getChildAt(destinationCount - 1)
                                                .findViewById(R.id.txtPath).performClick();
                                        break;
                                    } else if (populated == 0) {
                                        destinationLayout.getChildAt(0).findViewById(R.id.txtPath)
                                                .performClick();
                                        break;
                                    }
                                }
                            }
                        };
                        dialogBuilder = dialogBuilder.onPositive(positiveCallback)
                                .negativeText(R.string.dialogActionCancel);
                    }
                } else {
                    dialogBuilder = new MaterialDialog.Builder(getContext()).content(R.string.notxtcatalogue)
                            .title(R.string.txtFilterParameters)
                            .iconRes(R.mipmap.ic_filter)
                            .positiveText(R.string.txtSpecify);
                    positiveCallback = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The first blank filter row opens the filter editor through onClick.
                            // Nothing happens when no blank row exists.
                            View descriptor = findEmptyCatalogueField();
                            if (descriptor != null) {
                                descriptor.performClick();
                            }
                        }
                    };
                    dialogBuilder = dialogBuilder.onPositive(positiveCallback)
                            .negativeText(R.string.dialogActionCancel);
                }
            }
        } else {
            dialogBuilder = new MaterialDialog.Builder(getContext()).content(R.string.noTxtFrequency)
                    .title(R.string.menufrequency)
                    .iconRes(R.mipmap.ic_frequency)
                    .positiveText(R.string.txtSpecify);
            positiveCallback = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Goes through onClick, which opens the recurrence picker.
                    frequencyText.performClick();
                }
            };
            dialogBuilder = dialogBuilder.onPositive(positiveCallback)
                    .negativeText(R.string.dialogActionCancel);
        }
        dialogBuilder.show();
    }

    /**
     * Without storage permission the view is kept and permission is requested. pickPath then runs
     * again from onRequestPermissionsResult. With permission it applies the free limit, launches a
     * folder picker, and records where the result belongs.
     */
    public void pickPath(View view) {
        if (hasStoragePermission()) {
            TextInputEditText editView = (TextInputEditText) view;
            // The row is a source row when its input layout's grandparent is sourcesLayout.
            ViewParent parent = AppUtils.getInputLayout(editView).getParent().getParent();
            Boolean forSource = parent == sourcesLayout;
            // When not activated, only adding a folder in a blank row is limited, and changing an
            // existing folder is always allowed. The destination count is taken from the first
            // catalogue row. Sync-all allows one more row there, matching isCatalogueComplete's
            // need for at least two destinations.
            if (!AppUtils.isActivated(getContext())) {

                if (forSource) {
                    if (sourcesLayout.getChildCount() > AppUtils.FREE_LIMIT &&
                            editView.getText().toString().isEmpty()) {
                        String message = getString(R.string.txtSourcePath);
                        showActivateDialog(message.toLowerCase());
                        return;
                    }
                } else {
                    LinearLayoutCompat destinationLayout = (LinearLayoutCompat) catalogueLayout.getChildAt(0)
                            .findViewById(R.id.destinationLayout);
                    Integer maxChildren = AppUtils.FREE_LIMIT +
                            (task.getOperation().isSyncAll() ? 1 : 0);
                    if (destinationLayout.getChildCount() > maxChildren &&
                            editView.getText().toString().isEmpty()) {
                        String message = getString(task.getOperation().isSyncAll() ?
                                R.string.txtSyncPath : R.string.txtDestinationPath);
                        showActivateDialog(message.toLowerCase());
                        return;
                    }
                }
            }

            Intent intent = new Intent();
            // The tag holds the current stored path, used as the picker's starting folder. On
            // Lollipop and later the document tree picker is used, with an initial URI only from
            // Android O onward. Older releases use DirectoryChooserActivity.
            String path = ((AppCompatEditText) view).getTag().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!AppUtils.hasDocumentPicker(getActivity())) {
                    return;
                }
                intent.setAction("android.intent.action.OPEN_DOCUMENT_TREE");
                if (!path.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra("android.provider.extra.INITIAL_URI",
                            FileUtils.fromUriString(getContext(), path).getUri());
                }
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            } else {
                intent.setClass(getContext(), DirectoryChooserActivity.class);
                intent.setAction("selectPath");

                if (!path.isEmpty()) {
                    intent.putExtra("paramPath", path);
                }
            }
            String oldPath = editView.getTag().toString();
            // Starts with -1 so the picked folder is appended unless the old path is found in the
            // job. For example, tapping the second source in [uriA, uriB] stores 1, and
            // onActivityResult then replaces index 1.
            PrefsHelper.putInt(getContext(), pathIdKey, -1);
            if (forSource) {
                PrefsHelper.putInt(getContext(), catalogueIdKey, -1);
                if (oldPath != null && task.getSourcePaths().contains(oldPath)) {
                    PrefsHelper.putInt(getContext(), pathIdKey, task.getSourcePaths().indexOf(oldPath));
                }
                logEvent("choose_" + getString(R.string.txtSourcePath));
            } else {
                View pathRow = AppUtils.getPathRow(editView);
                Profile profile = getCatalogueOf(pathRow);
                // The profile's position lets onActivityResult find the same profile after the
                // picker returns.
                PrefsHelper.putInt(getContext(), catalogueIdKey, task.getProfiles().indexOf(profile));
                if (oldPath != null && profile.getDestinationPaths().contains(oldPath)) {
                    PrefsHelper.putInt(getContext(), pathIdKey, profile.getDestinationPaths().indexOf(oldPath));
                }
                logEvent("choose_" + getString(R.string.txtDestinationPath));
            }
            // 78 returns a source, 54 a destination
            startActivityForResult(intent, forSource ? 78 : 54);
        } else {
            setPendingView(view);
            requestStoragePermission();
        }
    }

    /**
     * The message joins the evaluation text, which is built around the limited item's name, with a
     * continuation line. Activate opens PurchaseFragment, and the event name logged includes the
     * same item name.
     */
    private void showActivateDialog(String message) {
        new MaterialDialog.Builder(getContext()).content(getString(R.string.evaluationNew, message) +
                getString(R.string.continueAddTask))
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_activate)
                .positiveText(R.string.activate)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.main_container, new PurchaseFragment())
                                .addToBackStack(null).commit();
                    }
                }).negativeText(R.string.dialogActionCancel).show();
        logEvent("show_activate_message_" + message);
    }

    /**
     * An empty rule leaves the field blank. Otherwise the recurrence rule string is parsed, given
     * the current time as its start, and turned into readable text.
     */
    private void setFrequencyText(String rule) {
        String description = "";
        if (!TextUtils.isEmpty(rule)) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rule);
            recurrence.setStartDate(TimeUtils.getNowTime());
            description = RecurrenceFormatter.getRecurrenceText(getContext(), getResources(), recurrence, true);
        }
        frequencyText.setText(description);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The edited job is saved under "task", and onViewStateRestored reads it back so edits
        // survive recreation.
        outState.putSerializable("task", this.task);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is hidden whenever the screen becomes visible.
        hideKeyboard();
    }

    @Override
    public void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        // This runs after onCreate, so a saved job takes the place of the one from the arguments.
        if (state != null) {
            Serializable taskValue = state.getSerializable("task");
            if (taskValue != null) {
                task = (RenameJob) taskValue;
            }
        }
    }

    @Override
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.removePath: {
                // the tag tells a catalogue row (7) from a path row (8)
                switch ((Integer) view.getTag()) {
                    // Removal is undoable. The row is hidden while the snackbar shows, and undo
                    // shows it again. Any dismissal other than the undo action removes the profile
                    // from the job and the row from the layout. The getActivity and task checks
                    // cover a snackbar that is dismissed after the screen was left.
                    case 7: {
                        View catalogueRow = AppUtils.getCatalogueRow(view);
                        final View editText = catalogueRow
                                .findViewById(R.id.txtPath);
                        final Profile profile = (Profile) editText.getTag();
                        Snackbar.Callback callback = new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                                hide(catalogueRow);
                            }

                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                super.onDismissed(transientBottomBar, event);
                                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION
                                        && getActivity() != null && task != null) {
                                    task.getProfiles().remove(profile);
                                    if (getView() != null) {
                                        EditTaskFragment.this.catalogueLayout.removeView(catalogueRow);
                                        AppUtils.checkLayout(EditTaskFragment.this.catalogueLayout,
                                                EditTaskFragment.this.getString(R.string.catalogueEqual));
                                    }
                                }
                            }
                        };
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                show(catalogueRow);
                            }
                        };
                        DialogUtils.showSnackbarActionByRes(getView(), R.string.removedFilter,
                                R.string.undoRemove, listener, callback);
                        break;
                    }
                    case 8:
                        // Works like catalogue removal. The path is taken from the job's source
                        // list, or from the destinations of the profile owning this row, using the
                        // tag value.
                        Boolean isSource = AppUtils.getPathRow(view).getParent() == sourcesLayout;
                        final View pathLayout = AppUtils.getPathRow(view);
                        final View editText = pathLayout
                                .findViewById(R.id.txtPath);
                        final String path = editText.getTag().toString();
                        Snackbar.Callback callback = new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                                hide(AppUtils.getPathRow(view));
                            }

                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                super.onDismissed(transientBottomBar, event);
                                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION
                                        && getActivity() != null && task != null) {
                                    (isSource ? task.getSourcePaths() : getCatalogueOf((View) view.getParent())
                                            .getDestinationPaths()).remove(path);
                                    if (getView() != null) {
                                        if (isSource) {
                                            sourcesLayout.removeView(pathLayout);
                                        } else {
                                            LinearLayoutCompat destinationLayout = (LinearLayoutCompat)
                                                    pathLayout.getParent();
                                            destinationLayout.removeView(pathLayout);

                                            // An emptied destination list gets a blank row back,
                                            // so a new destination can still be picked.
                                            if (destinationLayout.getChildCount() < 1) {
                                                addPathRow(destinationLayout, "");
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                show(AppUtils.getPathRow(view));
                            }
                        };
                        DialogUtils.showSnackbarActionByRes(getView(), isSource ?
                                R.string.removedSource : R.string.removedDestination,
                                R.string.undoRemove, listener, callback);
                        break;
                }
                break;
            }
            case R.id.txtPath: {
                final TextInputEditText editView = (TextInputEditText) view;
                // The row kind comes from the tag on the input layout's parent, which the row
                // builders set to 8 for paths and 7 for filters.
                switch ((Integer) ((View) AppUtils.getInputLayout(editView).getParent()).getTag()) {
                    case 8:

                        pickPath(view);
                        break;
                    case 7:
                        // When not activated, a new filter in a blank row is refused once
                        // catalogueLayout holds more than the free limit of rows.
                        if (!AppUtils.isActivated(getContext()) && catalogueLayout.getChildCount() > AppUtils.FREE_LIMIT &&
                                editView.getText().toString().isEmpty()) {
                            String message = getString(R.string.txtFilterParameters);
                            showActivateDialog(message.toLowerCase());
                            return;
                        }
                        Bundle args = new Bundle();
                        Profile profile = (Profile) view.getTag();

                        args.putSerializable("task", task);
                        args.putSerializable(Profile.class.getName(), profile);

                        // The tutorial flag moves to the filter editor, so the tutorial continues
                        // there rather than here.
                        if (getArguments().getBoolean("showMessage", false)) {
                            args.putBoolean("showMessage", true);
                            getArguments().remove("showMessage");
                        }

                        // Created with this fragment, so the edited filter comes back through
                        // onFilterSaved.
                        FilterEditFragment filterEditFragment = FilterEditFragment.newInstance(EditTaskFragment.this);
                        filterEditFragment.setArguments(args);
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.main_container, filterEditFragment)
                                .addToBackStack(null)
                                .commit();
                        logEvent("choose_" + getString(R.string.txtFilterParameters));
                        break;
                }
                break;
            }
            case R.id.txtFrequency: {
                // Any picker already registered under the tag is dismissed first, so only one
                // stays open. The new picker starts from the current time and zone and the job's
                // current rule.
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                Bundle args = new Bundle();
                Time time = TimeUtils.getNowTime();

                args.putLong("bundle_event_start_time", time.toMillis(false));
                args.putString("bundle_event_time_zone", time.timezone);
                args.putBoolean("bundle_hide_switch_button", true);
                args.putString("bundle_event_rrule", task.getSchedule().getRule());

                RecurrencePickerDialog dialog = (RecurrencePickerDialog) fragmentManager
                        .findFragmentByTag("RecurrencePickerDialog");
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new RecurrencePickerDialog();
                dialog.setArguments(args);
                dialog.setRecurrenceListener(this);
                dialog.show(fragmentManager, "RecurrencePickerDialog");
                break;
            }
            case R.id.options:
                // The profile is found through the clicked button's catalogue row, and the
                // operation code is passed so the dialog can match the operation.
                Profile profile = (Profile) AppUtils.getCatalogueRow(view)
                        .findViewById(R.id.txtPath).getTag();
                Bundle args = new Bundle();
                args.putSerializable(Profile.class.getName(), profile);
                args.putByte("paramOrganiseFile", task.getOperation().getCode());

                AdvancedOptionsDialog dialog = AdvancedOptionsDialog.newInstance(args);
                dialog.show(getActivity().getFragmentManager(), AdvancedOptionsDialog.class.getName());
                logEvent("choose_" + getString(R.string.advancedOptions));
                break;
            case R.id.txtConflictHandler:
                ArrayList<String> items = new ArrayList<>();
                Collections.addAll(items, getResources().getStringArray(R.array.writeOptions));
                // Delete, sync and sync-all drop the last write option. The remaining items keep
                // their array positions, which onChoiceSet depends on.
                if (task.getOperation().isDelete() || task.getOperation().isSync() || task.getOperation().isSyncAll()) {
                    items.remove(items.size() - 1);
                }
                String[] itemList = new String[items.size()];
                items.toArray(itemList);
                args = new Bundle();
                args.putStringArray("itemsKey", itemList);
                args.putInt("selectedItemKey",
                        task.getConflictPolicy().getCode());
                ConflictDialogFragment conflictDialog = ConflictDialogFragment.newInstance(args,
                        this);
                conflictDialog.show(getActivity().getFragmentManager(), ConflictDialogFragment.class.getSimpleName());
                logEvent("choose_" + getString(R.string.txtConflictHandling));
                break;
            case R.id.txtStartDate:
                // Both pickers are seeded from the stored start time, and their results come back
                // through onDateSet and onTimeSet.
                DialogUtils.showDatePickerWithMin(this, task.getSchedule().getStartTime(), true);
                break;
            case R.id.txtStartTime:
                DialogUtils.showTimePicker(this, task.getSchedule().getStartTime());
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int monthDay) {
        org.joda.time.DateTime startDateTime = org.joda.time.DateTime.now().withMillis(task.getSchedule().getStartTime()).withYear(year).withMonthOfYear(month + 1).withDayOfMonth(monthDay);
        task.getSchedule().setStartTime(startDateTime.getMillis());
        startDateText.setText(TimeUtils.formatDate(startDateTime.toLocalDateTime()));
    }

    @Override
    public boolean onLongClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.helpCustomName:
                DialogUtils.showTutorialByRes(this, getView().findViewById(R.id.txtCustomNameParent),
                        R.string.customnametxt, R.string.tutorialContentLabel);
                logEvent("show_tutorial_task_label");
                break;
            case R.id.helpMonitoringFrequency:
                DialogUtils.showTutorial(this, getView().findViewById(R.id.monitoringFrequency),
                        getString(R.string.menufrequency), getString(R.string.tutorialContentFrequency,
                                task.getOperation().toString()));
                logEvent("show_tutorial_frequency");
                break;
            case R.id.helpFileConflicts:
                DialogUtils.showTutorialByRes(this, getView().findViewById(R.id.txtConflictHandlerParent),
                        R.string.txtConflictHandling, R.string.tutorialContentFileConflicts);
                logEvent("show_tutorial_conflict_handler");
                break;
            case R.id.helpSourcePath:
                DialogUtils.showTutorial(this, sourcesLayout,
                        getString(R.string.txtSourcePath), getString(R.string.tutorialContentSourcePath, task.getOperation().toString()));
                logEvent("show_tutorial_source_path");
                break;
            case R.id.helpCatalogue:
                // During the tutorial the prompt anchors on the first blank filter. Once
                // tutorialIndex has passed the end of the list, it asks the user to create a
                // filter instead of explaining the field.
                if (getArguments().getBoolean("showMessage", false)) {
                    String message = tutorialIndex < getTutorialViewIds().size() ?
                            getString(R.string.tutorialContentFilterParameters, task.getOperation().toString()) :
                            getString(R.string.tutorialCreateFilterParameters);
                    DialogUtils.showTutorial(this, getTutorialAnchor(),
                            getString(R.string.txtFilterParameters), message);
                    logEvent("show_tutorial_create_filter");
                } else {
                    DialogUtils.showTutorial(this, catalogueLayout.findViewById(R.id.editTextParent),
                            getString(R.string.txtFilterParameters),
                            getString(R.string.tutorialContentFilterParameters, task.getOperation().toString()));
                    logEvent("show_tutorial_filter");
                }
                break;
            case R.id.helpDestinationPath:
                String operationText = task.getOperation().toString();
                // Delete reads "from" and other non-sync operations read "to". Sync gets no
                // preposition.
                if (!task.getOperation().isSync()) {
                    operationText += AppUtils.space() +
                            (task.getOperation().isDelete() ? "from" : "to");
                }
                DialogUtils.showTutorial(this, catalogueLayout.getChildAt(0).findViewById(R.id.destinationLayout),
                        getString(R.string.txtDestinationPath), getString(R.string.tutorialContentDestinationPath, operationText));
                logEvent("show_tutorial_destination_path");
                break;
            case R.id.options:
                DialogUtils.showTutorialByRes(this, view, R.string.advancedOptions,
                        R.string.tutorialContentAdvancedOptions);
                logEvent("show_tutorial_filter_options");
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        org.joda.time.DateTime startDateTime = org.joda.time.DateTime.now().withMillis(task.getSchedule().getStartTime()).withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        task.getSchedule().setStartTime(startDateTime.getMillis());
        startTimeText.setText(TimeUtils.formatTime(getContext(), startDateTime.toLocalDateTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        populateFields();
        registerTutorialLongClicks();
        if (getArguments().getBoolean("showMessage", false)) {
            restartTutorial();
            logEvent("show_tutorial_sequence");
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden when the screen is paused.
        super.onPause();
        hideKeyboard();
    }
}
