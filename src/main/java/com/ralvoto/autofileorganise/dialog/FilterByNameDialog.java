/*
 * Edits a profile's name filter as a column of pattern rows. Each row has an input field, a regex
 * checkbox and a remove button, and the dialog adds checkboxes for inversion and for matching on
 * the path. Loading adds one row per saved pattern and then one empty row. After each edit, a text
 * watcher removes a row that was emptied when AppUtils reports an empty row, and otherwise appends
 * a new empty row. The regex flag lives both on the checkbox and as a tag on the input, and regex
 * syntax is checked while typing, on losing focus and when the box is ticked. Save collects the
 * patterns from the rows and writes them, with both flags, into the profile before notifying the
 * listener.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RuleSet;
import com.ralvoto.autofileorganise.filters.NameFilter;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * {@link FilterByNameDialog} displays a dialog to configure patterns for the name filter.
 * Each pattern and/or regex correspond to a separate EditText field.
 */
public final class FilterByNameDialog extends BaseFilterDialog implements View.OnClickListener {

    /**
     * Holds one inflated row per pattern; AppUtils helpers scan it for empty rows, messages and
     * the final pattern list.
     */
    private LinearLayoutCompat customFilterContainer;
    private Profile filterSettings;
    private AppCompatCheckBox includePathBox;

    public static FilterByNameDialog newInstance(Bundle args, FilterSettingsListener listener) {
        FilterByNameDialog dialog = new FilterByNameDialog();
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * The input's grandparent is cast to TextInputLayout, so the row layout must nest the field
     * exactly two levels under it; empty fields get the add-filter hint.
     */
    private void updateHint(final TextInputEditText patternEdit) {
        final TextInputLayout container = (TextInputLayout) patternEdit.getParent().getParent();
        boolean isEmpty = patternEdit.getText().toString().isEmpty();
        int hintRes = isEmpty ? R.string.hintAddCustomFilter : R.string.hintCustomFilter;
        container.setHint(getString(hintRes));
    }

    /**
     * Compiles only when the box is ticked. A syntax error unticks the box, which fires
     * onCheckedChanged and clears the input's regex tag, and shows the error description as a
     * toast.
     */
    private void validateRegex(AppCompatCheckBox isRegexCheckBox, String pattern) {
        try {
            if (isRegexCheckBox.isChecked()) {
                Pattern.compile(pattern);
            }
        } catch (PatternSyntaxException ex) {
            isRegexCheckBox.setChecked(false);
            DialogUtils.showToast(getContext(), ex.getDescription());
        }
    }

    /**
     * Also registers this dialog as the click handler, so onClick receives removePath presses from
     * every row built here.
     */
    private void setRemoveButtonVisible(View row, Boolean visible) {
        View btnDelete = row.findViewById(R.id.removePath);
        btnDelete.setOnClickListener(this);
        btnDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private View createDialogView() {
        setLayoutById(R.layout.filterfilename);
        findViews();
        loadFilterState();
        return getView();
    }

    private void loadFilterState() {
        NameFilter rule = filterSettings.getFilterRules().getNameFilter();
        if (rule.isConfigured()) {
            for (String pattern : rule.getPatterns()) {
                addCustomFilterRow(pattern);
            }
        }
        // The trailing empty row is where a new pattern is typed; its remove button and regex box
        // stay hidden until text appears.
        addCustomFilterRow("");
        getInvertCheckBox().setChecked(rule.isInverted());
        // The label is set explicitly because setChecked fires the listener only when the state
        // actually changes.
        includePathBox.setChecked(rule.getMatchPath());
        updateIncludePathLabel(includePathBox.isChecked());
    }

    private void findViews() {
        customFilterContainer = getView().findViewById(R.id.customfilter);
        includePathBox = getView().findViewById(R.id.cbIncludePath);
        includePathBox.setOnCheckedChangeListener(this);
    }

    private void checkMultipleMatches(final TextInputEditText text) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // no check is made here; a single match is always reported
                return false;
            };
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Runs on the UI thread; an error already on the field is kept rather than
                // overwritten.
                if (text.getError() == null) {
                    // The result is parsed through its string form, so the false from
                    // doInBackground sets no error.
                    boolean multiple = Boolean.valueOf(result.toString());
                    if (multiple) {
                        text.setError(getString(R.string.catalogueCustomMultipleOnMove));
                    }
                }
            }
        }.execute(text.getText().toString());
    }

    private void updateIncludePathLabel(Boolean isChecked) {
        includePathBox.setText(isChecked ? R.string.includePathTrue : R.string.includePathFalse);
    }

    private void addCustomFilterRow(String text) {
        final LinearLayoutCompat row = (LinearLayoutCompat) AppUtils.inflate(getActivity(), R.layout.custom_filter_input);
        final TextInputEditText patternEdit = row.findViewById(R.id.txtPath);
        // Saved regex patterns carry the com.ralvoto.autofileorganise.REGEX marker; it is stripped
        // for display and its presence becomes the regex tag. For example, the marker followed by
        // .*\.jpg displays .*\.jpg with the tag true.
        patternEdit.setText(text.replace("com.ralvoto.autofileorganise.REGEX", ""));
        patternEdit.setTag(R.string.isRegex, text.startsWith("com.ralvoto.autofileorganise.REGEX"));
        updateHint(patternEdit);
        patternEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // If an empty row already exists, this row is dropped once it is emptied;
                // otherwise a fresh empty row is appended after the edit.
                if (AppUtils.hasEmptyPath(customFilterContainer)) {
                    if (patternEdit.getText().toString().isEmpty()) {
                        AppUtils.removeRow(customFilterContainer, patternEdit);
                    }
                } else {
                    addCustomFilterRow("");
                }
                // Refreshes the container-wide message, since the set of rows may just have
                // changed.
                AppUtils.setMessage(customFilterContainer, getString(R.string.customFilterMultiple));
                checkMultipleMatches(patternEdit);
                // The remove and regex controls show only while the field has text, and non-empty
                // text is rechecked as a regex if its box is ticked.
                if (patternEdit.getText().toString().isEmpty()) {
                    hideView(row.findViewById(R.id.removePath));
                    hideView(row.findViewById(R.id.isRegexCheckBox));
                } else {
                    showView(row.findViewById(R.id.removePath));
                    showView(row.findViewById(R.id.isRegexCheckBox));
                    AppCompatCheckBox isRegexBox = row.findViewById(R.id.isRegexCheckBox);
                    validateRegex(isRegexBox, patternEdit.getText().toString());
                }
                updateHint(patternEdit);
            }
        });

        // Validation on blur reads the tag rather than the checkbox, so it follows the state last
        // recorded by the loader or onCheckedChanged.
        patternEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                TextInputEditText box = (TextInputEditText) view;
                if (!hasFocus && (Boolean) box.getTag(R.string.isRegex)) {
                    AppCompatCheckBox isRegexBox = row.findViewById(R.id.isRegexCheckBox);
                    validateRegex(isRegexBox, box.getText().toString());
                }
            }
        });
        // Rows built from a saved pattern start with their controls visible; the empty row starts
        // with them hidden.
        setRemoveButtonVisible(row, !text.isEmpty());
        AppCompatCheckBox checkBox = row.findViewById(R.id.isRegexCheckBox);
        // The box is checked before the listener is attached, so loading a saved regex logs no
        // analytics event and runs no validation.
        checkBox.setChecked(text.startsWith("com.ralvoto.autofileorganise.REGEX"));
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        customFilterContainer.addView(row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterSettings = (Profile) getArguments().getSerializable(Profile.class.getName());
    }

    @Override
    protected void updateInvertLabel(Boolean isChecked) {
        getInvertCheckBox().setText(isChecked ? R.string.invertNameTrue : R.string.invertNameFalse);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = createDialogView();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filterByName)
                .setIcon(R.mipmap.ic_label)
                .setView(dialogView)
                .setNegativeButton(R.string.dialogActionCancel, null)
                .setPositiveButton(R.string.savetxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Patterns are read from the rows only at save time; until then the
                        // profile is not changed.
                        RuleSet rules = filterSettings.getFilterRules();
                        rules.getNameFilter().setPatterns(AppUtils.collectPatterns(customFilterContainer));
                        rules.getNameFilter().setInverted(getInvertCheckBox().isChecked());
                        rules.getNameFilter().setMatchPath(includePathBox.isChecked());
                        getListener().onFilterChanged(filterSettings);
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cbIncludePath:
                updateIncludePathLabel(isChecked);
                break;
            case R.id.cbInvertFilter:
                updateInvertLabel(isChecked);
                break;
            case R.id.isRegexCheckBox:
                // The row is found from the checkbox through AppUtils, and the tag on its input is
                // kept in step with the box.
                View row = AppUtils.getRow(compoundButton);
                TextInputEditText box = row.findViewById(R.id.txtPath);
                box.setTag(R.string.isRegex, isChecked);
                if (isChecked) {
                    validateRegex((AppCompatCheckBox) compoundButton, box.getText().toString());
                    // Ticking a regex box also logs an analytics event. Just before logging,
                    // collection is switched on or off from the analytics preference, which
                    // defaults to true.
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
                    analytics.setAnalyticsCollectionEnabled(PrefsHelper.getBooleanDefaultTrueByRes(getContext(), R.string.keyAnalytics));
                    analytics.logEvent("filter_by_name_regex", new Bundle());
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.removePath:
                View row = AppUtils.getRow(view);
                TextInputEditText box = row.findViewById(R.id.txtPath);
                // Clearing the text instead of removing the row lets the text watcher decide
                // whether the row goes or stays as the empty row.
                box.setText("");
                break;
        }
    }
}
