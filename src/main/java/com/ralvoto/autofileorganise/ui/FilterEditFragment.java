/*
 * Edits the filter rules of one Profile that belongs to a RenameJob, both read from the fragment
 * arguments in onCreate. onViewCreated binds the views, fills them from the profile and attaches
 * long-click help to the filter icons. Tapping a field opens a filter dialog that gets the same
 * profile, and the dialog's listener refreshes that field's text. Clear buttons reset a rule to
 * what a fresh Profile holds, and checkboxes write straight into the profile. The profile is kept
 * in instance state and handed to FilterSaveListener on detach. When the "showMessage" argument is
 * true, onResume and onPromptStateChanged walk a tutorial over the icons and then the toolbar.
 */
package com.ralvoto.autofileorganise.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.dialog.BaseFilterDialog;
import com.ralvoto.autofileorganise.dialog.FilterByFileTypeDialog;
import com.ralvoto.autofileorganise.dialog.FilterByNameDialog;
import com.ralvoto.autofileorganise.dialog.FilterByPeriodDialog;
import com.ralvoto.autofileorganise.dialog.FilterBySizeDialog;
import com.ralvoto.autofileorganise.dialog.FilterDateDialog;
import com.ralvoto.autofileorganise.dialog.FilterSizeAdvancedDialog;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.filters.SizeFilter;
import com.ralvoto.autofileorganise.blacklist.PreviewFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance serves as every listener on the screen: the click listener for the five fields and
 * their clear buttons, the long-click listener for the filter icons, the checked listener for the
 * checkboxes, and the state listener for tutorial prompts.
 */
public final class FilterEditFragment extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.PromptStateChangeListener {

    /**
     * The Profile being edited. The dialogs, clear actions and checkboxes all change this same
     * object in place. onViewStateRestored replaces it with the copy kept in instance state.
     */
    private Profile filter;
    /**
     * Read from the "task" argument. Its operation decides whether the sync checkbox is shown,
     * whether the preview item appears, and whether unchecking subfolders drops the hierarchy
     * flags.
     */
    private RenameJob task;
    private FilterSaveListener filterListener;
    /**
     * Index into getLongClickIds. Values 0 to 4 point at a filter icon, 5 (the list size) means
     * the save prompt, and anything higher ends the tutorial.
     */
    private Integer tutorialStep = 0;
    /**
     * Each field shows the describe() text of one rule. Its watcher hides the matching clear
     * button while the text is empty.
     */
    private TextInputEditText dateModifiedEditText,
            periodModifiedEditText, sizeRangeEditText, fileTypeEditText, fileNameEditText;
    private AppCompatImageView clearDateModifiedButton, clearPeriodModifiedButton, clearFileSizeButton,
            clearFileTypeButton, clearFileNameButton;
    private AppCompatCheckBox subFoldersCheckBox, hiddenFilesCheckBox, anyAllCheckBox, syncFilterDestinationCheckBox;
    /**
     * Holds the any/all checkbox. updateHowToFilterLayout shows it only while more than one filter
     * is set.
     */
    private View howToFilterLayout;

    /**
     * The listener is set on the instance, not stored in the arguments, so a fragment re-created
     * by the system will not have it; see onDetach() for where it then reports.
     */
    public static FilterEditFragment newInstance(FilterSaveListener filterSaveListener) {
        FilterEditFragment fragment = new FilterEditFragment();
        fragment.setFilterListener(filterSaveListener);
        // A fragment listener is kept as the target fragment, so a re-created editor finds it again.
        if (filterSaveListener instanceof android.app.Fragment) fragment.setTargetFragment((android.app.Fragment) filterSaveListener, 0);
        return fragment;
    }

    /**
     * Needs bindViews to have run first, because it writes into the bound views. setText fires the
     * text watchers, so each clear button appears only for a rule whose description is non-empty.
     */
    private void populateFields() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.txtFilterParameters);
        dateModifiedEditText.setText(filter.getFilterRules().getDateFilter().describe(getContext()));
        periodModifiedEditText.setText(filter.getFilterRules().getPeriodFilter().describe(getContext()));
        sizeRangeEditText.setText(filter.getFilterRules().getSizeFilter().describe(getContext()));
        fileTypeEditText.setText(filter.getFilterRules().getTypeFilter().describe(getContext()));
        fileNameEditText.setText(filter.getFilterRules().getNameFilter().describe(getContext()));
        subFoldersCheckBox.setChecked(filter.isIncludeSubfolders());
        hiddenFilesCheckBox.setChecked(filter.isIncludeHiddenFiles());
        if (task.getOperation().isSync()) {
            // Only set for sync operations, the same condition under which bindViews shows the box
            // and wires its listener.
            syncFilterDestinationCheckBox.setChecked(filter.isSyncFilterDestination());
        }
        updateHowToFilterLayout();
    }

    /**
     * Called after every click and after every dialog change, so the any/all choice follows the
     * number of active filters. With one filter or none, matchAll goes back to a fresh Profile's
     * default, and a later second filter starts from that default. setChecked fires
     * onCheckedChanged only when the checked state actually changes.
     */
    private void updateHowToFilterLayout() {
        if (filter.getFilterRules().hasMultipleFilters()) {
            show(howToFilterLayout);
            anyAllCheckBox.setChecked(filter.getFilterRules().isMatchAll());
        } else {
            hide(howToFilterLayout);
            filter.getFilterRules().setMatchAll(new Profile().getFilterRules().isMatchAll());
        }
    }

    /**
     * Builds a new list on each call. Its order sets the tutorial order: index 0 is the date icon
     * and index 4 the file name icon.
     */
    private ArrayList<Integer> getLongClickIds() {
        ArrayList<Integer> longClickIds = new ArrayList<>();
        longClickIds.add(R.id.dateModifiedImageView);
        longClickIds.add(R.id.periodModifiedImageView);
        longClickIds.add(R.id.sizeRangeImageView);
        longClickIds.add(R.id.fileTypeImageView);
        longClickIds.add(R.id.fileNameImageView);
        return longClickIds;
    }

    /**
     * Must run before populateFields so the watchers are in place when the first texts are set.
     */
    private void bindViews(View view) {
        dateModifiedEditText = view.findViewById(R.id.editTextDateModified);
        dateModifiedEditText.setOnClickListener(this);
        // The same watcher pattern repeats for all five fields. afterTextChanged hides or shows
        // the field's clear button by id. Clearing a field with setText("") also passes through
        // here and hides its button.
        dateModifiedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    hideView(R.id.clearDateModified);
                } else {
                    showView(R.id.clearDateModified);
                }
            }
        });

        periodModifiedEditText = view.findViewById(R.id.editTextPeriodModified);
        periodModifiedEditText.setOnClickListener(this);
        periodModifiedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    hideView(R.id.clearPeriodModified);
                } else {
                    showView(R.id.clearPeriodModified);
                }
            }
        });

        sizeRangeEditText = view.findViewById(R.id.editTextSizeRange);
        sizeRangeEditText.setOnClickListener(this);
        sizeRangeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    hideView(R.id.clearFileSize);
                } else {
                    showView(R.id.clearFileSize);
                }
            }
        });

        fileTypeEditText = view.findViewById(R.id.editTextFileType);
        fileTypeEditText.setOnClickListener(this);
        fileTypeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    hideView(R.id.clearFileType);
                } else {
                    showView(R.id.clearFileType);
                }
            }
        });

        fileNameEditText = view.findViewById(R.id.editTextFileName);
        fileNameEditText.setOnClickListener(this);
        fileNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    hideView(R.id.clearFileName);
                } else {
                    showView(R.id.clearFileName);
                }
            }
        });

        clearDateModifiedButton = view.findViewById(R.id.clearDateModified);
        clearDateModifiedButton.setOnClickListener(this);

        clearPeriodModifiedButton = view.findViewById(R.id.clearPeriodModified);
        clearPeriodModifiedButton.setOnClickListener(this);

        clearFileSizeButton = view.findViewById(R.id.clearFileSize);
        clearFileSizeButton.setOnClickListener(this);

        clearFileTypeButton = view.findViewById(R.id.clearFileType);
        clearFileTypeButton.setOnClickListener(this);

        clearFileNameButton = view.findViewById(R.id.clearFileName);
        clearFileNameButton.setOnClickListener(this);

        subFoldersCheckBox = view.findViewById(R.id.subFoldersCheckBox);
        subFoldersCheckBox.setOnCheckedChangeListener(this);

        hiddenFilesCheckBox = view.findViewById(R.id.hiddenFilesCheckBox);
        // The hidden-files option is offered only up to KitKat. On newer versions its parent is
        // hidden and no listener is attached, so includeHiddenFiles keeps whatever the profile
        // already held.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            hideView(R.id.hiddenFilesCheckBoxParent);
        } else {
            hiddenFilesCheckBox.setOnCheckedChangeListener(this);
        }

        howToFilterLayout = view.findViewById(R.id.howToFilterLayout);
        anyAllCheckBox = view.findViewById(R.id.anyAllCheckBox);
        anyAllCheckBox.setOnCheckedChangeListener(this);

        syncFilterDestinationCheckBox = view.findViewById(R.id.syncFilterDestinationCheckBox);
        // The sync-destination box is shown and wired only when the operation is a sync. For other
        // operations the box never writes into the profile.
        if (task.getOperation().isSync()) {
            showView(R.id.syncFilterDestinationCheckBoxParent);
            syncFilterDestinationCheckBox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Every id from getLongClickIds must be present in the inflated layout, because each lookup is
     * used without a null check.
     */
    private void setLongClickListeners(View view) {
        for (Integer id : getLongClickIds()) {
            view.findViewById(id).setOnLongClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes attachToRoot false, because the fragment manager attaches the view to the
        // container.
        return inflater.inflate(R.layout.filter_edit_activity, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the Profile under its class name and the RenameJob under
        // "task". A missing Bundle or a value of the wrong type fails here.
        filter = (Profile) getArguments().getSerializable(
                Profile.class.getName());
        task = (RenameJob) getArguments().getSerializable("task");
        // Without this call, the menu callbacks below are never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem previewMenuItem;
        // Delete and sync-all operations need only destination paths for a preview. Other
        // operations also need source paths. For example, a task with destinations but no sources
        // hides the preview item.
        if (task.getOperation().isDelete() || task.getOperation().isSyncAll()) {
            previewMenuItem = menu.findItem(R.id.menuPreview);
            previewMenuItem.setVisible(!filter.getDestinationPaths().isEmpty());
        } else {
            previewMenuItem = menu.findItem(R.id.menuPreview);
            previewMenuItem.setVisible(!task.getSourcePaths().isEmpty() && !filter.getDestinationPaths().isEmpty());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: views are bound, then filled, then the icons get their long-click
        // help.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        populateFields();
        setLongClickListeners(view);
    }

    @Override
    public void onPromptStateChanged(uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt prompt, int state) {
        // Only fragments opened with "showMessage" set to true take part in the tutorial. Other
        // states return without clearing the flag.
        if (getArguments().getBoolean("showMessage", false)) {
            switch (state) {
                case uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
                    break;
                // Walks through the filter icons one by one, then points at the save action
                case uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                    ArrayList<Integer> idList = getLongClickIds();
                    // The counter is increased before use, so this path starts at index 1, the
                    // period icon. onResume already showed index 0.
                    tutorialStep++;
                    // Steps 1 to 4 scroll the next icon into view and long-click it, which shows
                    // its prompt through onLongClick.
                    if (tutorialStep < idList.size()) {
                        ScrollView scrollView = getView().findViewById(R.id.scrollView);
                        View view = getView().findViewById(idList.get(tutorialStep));
                        scrollView.requestChildFocus(view, view);
                        view.performLongClick();
                        return;
                    }
                    // Step 5 equals the list size, so the final prompt targets the toolbar child
                    // at index 2 and does not point at an icon.
                    if (tutorialStep == idList.size()) {
                        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                        uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder savePrompt
                                = new uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt.Builder(getActivity())
                                .setPrimaryText(R.string.tutorialSaveFilterTitle)
                                .setSecondaryText(R.string.tutorialSaveFilterBody)
                                .setAutoDismiss(true)
                                .setAutoFinish(true)
                                .setTarget(toolbar.getChildAt(2));
                        // From Marshmallow on, the colour is read with the theme. Older versions
                        // use the one-argument getter.
                        savePrompt.setBackgroundColour(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                                getResources().getColor(R.color.colorPrimary) :
                                getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        savePrompt.show();
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only through a tap on the target, or a tap outside once tutorialStep has
            // gone past the save step. Removing the flag stops the tutorial from starting again
            // on later visits.
            getArguments().remove("showMessage");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menuPreview) {
            // The preview receives the task and the profile under the same keys this fragment
            // reads. With replace and addToBackStack, Back returns here. The replaced fragment
            // stays attached, so onDetach does not report at this point.
            Bundle args = new Bundle();
            args.putSerializable("task", task);
            args.putSerializable(Profile.class.getName(), filter);
            PreviewFragment previewFragment = new PreviewFragment();
            previewFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.main_container, previewFragment).addToBackStack(null).commit();
            // Logged after the commit is scheduled. commit only queues the transaction.
            logEvent("preview_filter_before_save");
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Overrides the listener given to newInstance. This listener is the one onDetach reports to.
     */
    public void setFilterListener(FilterSaveListener filterSaveListener) {
        this.filterListener = filterSaveListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // filterListener is set through newInstance or setFilterListener. A fragment re-created by
        // the system has lost it, and then reports to its target fragment when that one listens.
        if (filterListener == null && getTargetFragment() instanceof FilterSaveListener)
            filterListener = (FilterSaveListener) getTargetFragment();
        // Reports the profile as it stands at detach, including every change the dialogs, clear
        // buttons and checkboxes made to it.
        if (filterListener != null) filterListener.onFilterSaved(filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current profile so that changes survive re-creation. onViewStateRestored reads
        // it back under the same key.
        outState.putSerializable(Profile.class.getName(), filter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views are already bound when populateFields runs again
        // with the restored profile.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable(
                    Profile.class.getName()) != null) {
                filter = (Profile) savedInstanceState.getSerializable(
                        Profile.class.getName());
                populateFields();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each box writes straight into the profile. No validation or confirmation runs between
        // the click and the change.
        switch (compoundButton.getId()) {
            case R.id.hiddenFilesCheckBox:
                filter.setIncludeHiddenFiles(isChecked);
                break;
            case R.id.subFoldersCheckBox:
                filter.setIncludeSubfolders(isChecked);
                // Turning this box off while the action keeps the folder hierarchy also forces the
                // keep-hierarchy and keep-parent-folder flags to false, and a toast tells the user. Turning it
                // back on does not restore them.
                if ((!task.getOperation().isDelete() && !isChecked)) {
                    filter.setKeepHierarchy(false);
                    filter.setKeepParentFolder(false);
                    DialogUtils.showToastByRes(getContext(), (R.string.hierarchyDisabled));
                }
                break;
            case R.id.syncFilterDestinationCheckBox:
                filter.setSyncFilterDestination(isChecked);
                break;
            case R.id.anyAllCheckBox:
                filter.getFilterRules().setMatchAll(isChecked);
                // Logs "all_qualifies_checked" or "any_qualifies_checked", depending on the new
                // state.
                logEvent((isChecked ? "all" : "any") + "_qualifies_checked");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        BaseFilterDialog.FilterSettingsListener settingsListener;
        String filterTag;
        // The five clear cases reset a rule to the values a fresh Profile holds, and emptying the
        // text hides the clear button through the watcher. The five field cases open a dialog on
        // the same profile.
        switch (view.getId()) {
            case R.id.clearDateModified:
                dateModifiedEditText.setText("");
                filter.getFilterRules().getDateFilter().setStartDate(null);
                filter.getFilterRules().getDateFilter().setEndDate(null);
                // A new Profile is built only to read the default inverted flag, so the cleared
                // rule matches a new profile's rule.
                filter.getFilterRules().getDateFilter().setInverted(new Profile().getFilterRules().getDateFilter().isInverted());
                break;
            case R.id.clearPeriodModified:
                periodModifiedEditText.setText("");
                filter.getFilterRules().getPeriodFilter().setDuration(null);
                filter.getFilterRules().getPeriodFilter().setInverted(new Profile().getFilterRules().getPeriodFilter().isInverted());
                break;
            case R.id.clearFileSize:
                sizeRangeEditText.setText("");
                filter.getFilterRules().getSizeFilter().setMinSize(null);
                filter.getFilterRules().getSizeFilter().setMaxSize(null);
                filter.getFilterRules().getSizeFilter().setInverted(new Profile().getFilterRules().getSizeFilter().isInverted());
                break;
            case R.id.clearFileType:
                fileTypeEditText.setText("");
                // Index i of this profile's type list takes the enabled flag from index i of a
                // fresh Profile's list. This requires a fresh list that is at least as long and in
                // the same order.
                for (int typeIndex = 0; typeIndex < filter.getFilterRules().getTypeFilter().getTypes().size(); typeIndex++) {
                    filter.getFilterRules().getTypeFilter().getTypes().get(typeIndex)
                            .setEnabled(new Profile().getFilterRules().getTypeFilter().getTypes().get(typeIndex).isEnabled());
                }
                filter.getFilterRules().getTypeFilter().setInverted(new Profile().getFilterRules().getTypeFilter().isInverted());
                break;
            case R.id.clearFileName:
                fileNameEditText.setText("");
                // A file name reset restores three things from a fresh Profile: the patterns, the
                // inverted flag and the match-path setting.
                filter.getFilterRules().getNameFilter().setPatterns(new Profile().getFilterRules().getNameFilter().getPatterns());
                filter.getFilterRules().getNameFilter().setInverted(new Profile().getFilterRules().getNameFilter().isInverted());
                filter.getFilterRules().getNameFilter().setMatchPath(new Profile().getFilterRules().getNameFilter().getMatchPath());
                break;
            case R.id.editTextDateModified:
                settingsListener = new BaseFilterDialog.FilterSettingsListener() {
                    @Override
                    public void onFilterChanged(Profile profile) {
                        dateModifiedEditText.setText(profile.getFilterRules().getDateFilter().describe(getContext()));
                        updateHowToFilterLayout();
                        getAnalytics().logEvent("filter_by_date_modified", new Bundle());
                    }
                };
                filterTag = FilterDateDialog.class.getName();
                Bundle dateArgs = new Bundle();
                // The dialog gets the same Profile instance through the Bundle. Its listener reads
                // the updated profile to refresh this field's text.
                dateArgs.putSerializable(Profile.class.getName(), filter);
                // The listener refreshes only this field and the any/all layout. The rule itself
                // is changed by the dialog on the shared profile.
                FilterDateDialog dateDialog = FilterDateDialog.newInstance(dateArgs, settingsListener);
                dateDialog.show(getFragmentManager(), filterTag);
                break;
            case R.id.editTextPeriodModified:
                settingsListener = new BaseFilterDialog.FilterSettingsListener() {
                    @Override
                    public void onFilterChanged(Profile profile) {
                        periodModifiedEditText.setText(profile.getFilterRules().getPeriodFilter().describe(getContext()));
                        updateHowToFilterLayout();
                        getAnalytics().logEvent("filter_by_period", new Bundle());
                    }
                };
                filterTag = FilterByPeriodDialog.class.getName();
                Bundle periodArgs = new Bundle();
                periodArgs.putSerializable(Profile.class.getName(), filter);
                FilterByPeriodDialog periodDialog = FilterByPeriodDialog.newInstance(periodArgs, settingsListener);
                periodDialog.show(getFragmentManager(), filterTag);
                break;
            case R.id.editTextSizeRange:
                settingsListener = new BaseFilterDialog.FilterSettingsListener() {
                    @Override
                    public void onFilterChanged(Profile profile) {
                        sizeRangeEditText.setText(profile.getFilterRules().getSizeFilter().describe(getContext()));
                        updateHowToFilterLayout();
                        getAnalytics().logEvent("filter_by_size", new Bundle());
                    }
                };
                Bundle sizeArgs = new Bundle();
                sizeArgs.putSerializable(Profile.class.getName(), filter);
                BaseFilterDialog sizeFilterDialog;
                SizeFilter sizeRule = filter.getFilterRules().getSizeFilter();
                // The advanced size dialog opens when a lower bound is set or the upper bound is
                // not one of FilterBySizeDialog.sizeOptions. The simple dialog covers no bounds,
                // or a lone upper bound that matches one of its preset options.
                if (sizeRule.getLowerBound() != null || (sizeRule.getUpperBound() != null
                        && !Arrays.asList(FilterBySizeDialog.sizeOptions).contains(sizeRule.getUpperBound()))) {
                    sizeFilterDialog = FilterSizeAdvancedDialog.newInstance(sizeArgs, settingsListener);
                } else {
                    sizeFilterDialog = FilterBySizeDialog.newInstance(sizeArgs, settingsListener);
                }
                // Both size dialogs are shown under the BaseFilterDialog tag, not under their own
                // class names like the other dialogs.
                sizeFilterDialog.show(getFragmentManager(), BaseFilterDialog.class.getName());
                break;
            case R.id.editTextFileType:
                settingsListener = new BaseFilterDialog.FilterSettingsListener() {
                    @Override
                    public void onFilterChanged(Profile profile) {
                        fileTypeEditText.setText(profile.getFilterRules().getTypeFilter().describe(getContext()));
                        updateHowToFilterLayout();
                        getAnalytics().logEvent("filter_by_type", new Bundle());
                    }
                };
                filterTag = FilterByFileTypeDialog.class.getName();
                Bundle fileTypeArgs = new Bundle();
                fileTypeArgs.putSerializable(Profile.class.getName(), filter);
                FilterByFileTypeDialog fileTypeDialog = FilterByFileTypeDialog.newInstance(fileTypeArgs, settingsListener);
                fileTypeDialog.show(getFragmentManager(), filterTag);
                break;
            case R.id.editTextFileName:
                settingsListener = new BaseFilterDialog.FilterSettingsListener() {
                    @Override
                    public void onFilterChanged(Profile profile) {
                        fileNameEditText.setText(profile.getFilterRules().getNameFilter().describe(getContext()));
                        updateHowToFilterLayout();
                        getAnalytics().logEvent("filter_by_name", new Bundle());
                    }
                };
                filterTag = FilterByNameDialog.class.getName();
                Bundle fileNameArgs = new Bundle();
                fileNameArgs.putSerializable(Profile.class.getName(), filter);
                FilterByNameDialog fileNameDialog = FilterByNameDialog.newInstance(fileNameArgs, settingsListener);
                fileNameDialog.show(getFragmentManager(), filterTag);
                break;
        }
        // Runs after every click. When a dialog was just opened, nothing has changed yet, and its
        // listener calls this again after the dialog changes the rule.
        updateHowToFilterLayout();
    }

    @Override
    public boolean onLongClick(final View view) {
        // Stays empty only on the default path, which returns before logging.
        String tutorialEvent = "";

        switch (view.getId()) {
            case R.id.dateModifiedImageView:
                // Each icon shows a prompt with its own title and body and passes this fragment to
                // showTutorialByRes. The tutorial chain in onPromptStateChanged reaches these
                // icons through performLongClick.
                DialogUtils.showTutorialByRes(this, AppUtils.getTutorialTarget(view),
                        R.string.filterByDate, R.string.tutorialDateModified);
                tutorialEvent = "show_tutorial_file_date_modified";
                break;
            case R.id.periodModifiedImageView:
                DialogUtils.showTutorialByRes(this, AppUtils.getTutorialTarget(view),
                        R.string.filterByPeriod, R.string.tutorialPeriodModified);
                tutorialEvent = "show_tutorial_file_period_modified";
                break;
            case R.id.sizeRangeImageView:
                DialogUtils.showTutorialByRes(this, AppUtils.getTutorialTarget(view),
                        R.string.filterBySize, R.string.tutorialSizeRange);
                tutorialEvent = "show_tutorial_file_size_range";
                break;
            case R.id.fileTypeImageView:
                DialogUtils.showTutorialByRes(this, AppUtils.getTutorialTarget(view),
                        R.string.filterByFileType, R.string.tutorialFileType);
                tutorialEvent = "show_tutorial_file_type";
                break;
            case R.id.fileNameImageView:
                DialogUtils.showTutorialByRes(this, AppUtils.getTutorialTarget(view),
                        R.string.filterByName, R.string.tutorialFileName);
                tutorialEvent = "show_tutorial_file_name";
                break;
            default:
                // Returning false leaves the long click unconsumed for any other view.
                return false;
        }
        logEvent(tutorialEvent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the tutorial from the date icon on every resume while the flag is still
        // present, for example when returning from the preview. The flag is removed only in
        // onPromptStateChanged.
        if (getArguments().getBoolean("showMessage", false)) {
            tutorialStep = 0;
            ScrollView scrollView = getView().findViewById(R.id.scrollView);
            View view = getView().findViewById(getLongClickIds().get(tutorialStep));
            scrollView.requestChildFocus(view, view);
            view.performLongClick();
        }
    }

    /**
     * Receives the edited profile each time an editor detaches. The target-fragment link from
     * newInstance lets a re-created editor still reach a listening fragment.
     */
    public interface FilterSaveListener {
        void onFilterSaved(Profile filter);
    }
}
