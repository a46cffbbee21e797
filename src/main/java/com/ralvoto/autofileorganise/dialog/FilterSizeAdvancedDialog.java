/*
 * Edits the lower and upper bounds and the invert flag of a Profile's size filter. Each edit field
 * shows a formatted size, while its tag holds the Long byte value that Save stores, or null when
 * no bound is set. Tapping a field opens the size picker, and the invert label is refreshed when
 * the picker confirms. Clear buttons empty both text and tag. Save writes the tags and invert flag
 * into the SizeFilter and calls the listener; the neutral button opens the simple size dialog with
 * the same Profile. Creating the dialog also logs an analytics event, with collection following a
 * preference.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.filters.SizeFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;

public final class FilterSizeAdvancedDialog extends BaseFilterDialog
    implements View.OnClickListener {

    private AppCompatImageView clearMinSizeButton;
    private AppCompatImageView clearMaxSizeButton;
    private Profile filter;
    private TextInputEditText minSizeEdit;
    private TextInputEditText maxSizeEdit;

    /**
     * Tags are set even when a bound is null, so each tag mirrors the stored bound and Save writes
     * back the same null if untouched.
     */
    private void bindValues() {
        SizeFilter sizeRule = filter.getFilterRules().getSizeFilter();
        Long minSize = sizeRule.getLowerBound();
        Long maxSize = sizeRule.getUpperBound();
        if (minSize != null) {
            minSizeEdit.setText(FileUtils.formatSize(minSize));
        }
        minSizeEdit.setTag(minSize);
        if (maxSize != null) {
            maxSizeEdit.setText(FileUtils.formatSize(maxSize));
        }
        maxSizeEdit.setTag(maxSize);
        getInvertCheckBox().setChecked(sizeRule.isInverted());
    }

    /**
     * Each watcher shows its clear icon only while its field has text. An empty field hides the
     * icon, including after a clear button empties it.
     */
    private void bindViews() {
        minSizeEdit = getView().findViewById(R.id.editTextSizeOne);
        minSizeEdit.setOnClickListener(this);
        minSizeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    hideViewById(R.id.clearSizeOne);
                } else {
                    showViewById(R.id.clearSizeOne);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        maxSizeEdit = getView().findViewById(R.id.editTextSizeTwo);
        maxSizeEdit.setOnClickListener(this);
        maxSizeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    hideViewById(R.id.clearSizeTwo);
                } else {
                    showViewById(R.id.clearSizeTwo);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        clearMinSizeButton = getView().findViewById(R.id.clearSizeOne);
        clearMinSizeButton.setOnClickListener(this);
        clearMaxSizeButton = getView().findViewById(R.id.clearSizeTwo);
        clearMaxSizeButton.setOnClickListener(this);
    }

    public static FilterSizeAdvancedDialog newInstance(Bundle bundle, BaseFilterDialog.FilterSettingsListener listener) {
        FilterSizeAdvancedDialog fileSizeFilterDialog = new FilterSizeAdvancedDialog();
        fileSizeFilterDialog.setArguments(bundle);
        fileSizeFilterDialog.setListener(listener);
        return fileSizeFilterDialog;
    }

    private View createDialogView() {
        // bindViews looks views up under getView(), so the layout must be set first. bindValues
        // then needs the fields that bindViews assigned.
        setLayoutById(R.layout.filterfilesizeadvanced);
        bindViews();
        bindValues();
        return getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is logged on every creation. Collection is switched on unless the analytics
        // preference is off, which defaults to true.
        filter = ((Profile) getArguments().getSerializable(Profile.class.getName()));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
        analytics.setAnalyticsCollectionEnabled(
            PrefsHelper.getBooleanDefaultTrueByRes(getContext(), R.string.keyAnalytics));
        analytics.logEvent("filter_by_size_advanced", new Bundle());
    }

    /**
     * The advanced wording is used only when both bounds are set; a missing field or a null tag on
     * either side falls back to the simple wording. For example, min 1 MB with no max gives
     * invertFileSizeTrue or invertFileSizeFalse. The null checks on the fields let this run before
     * bindViews has assigned them.
     */
    @Override
    protected void updateInvertLabel(Boolean isChecked) {
        if (minSizeEdit == null
            || minSizeEdit.getTag() == null
            || maxSizeEdit == null
            || maxSizeEdit.getTag() == null) {
            if (isChecked) {
                getInvertCheckBox().setText(R.string.invertFileSizeTrue);
            } else {
                getInvertCheckBox().setText(R.string.invertFileSizeFalse);
            }
        } else if (isChecked) {
            getInvertCheckBox().setText(R.string.invertAdvancedFileSizeTrue);
        } else {
            getInvertCheckBox().setText(R.string.invertAdvancedFileSizeFalse);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle(R.string.filterBySize).setIcon(R.mipmap.ic_storage).setView(createDialogView()).setNegativeButton(R.string.dialogActionCancel, null).setPositiveButton(R.string.savetxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SizeFilter sizeRule = filter.getFilterRules().getSizeFilter();
                // The tags, not the displayed text, are what get stored, so a null tag clears that
                // bound.
                sizeRule.setMinSize((Long) minSizeEdit.getTag());
                sizeRule.setMaxSize((Long) maxSizeEdit.getTag());
                sizeRule.setInverted(getInvertCheckBox().isChecked());
                // The listener receives the same Profile object that was just changed.
                getListener().onFilterChanged(filter);
            }

        }).setNeutralButton(R.string.dialogActionSimple, new DialogInterface.OnClickListener() {
            // Only the Profile as it stands is handed over. Bounds edited here but not saved are
            // not written into it first, so they do not carry over.
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Profile.class.getName(), filter);
                FilterBySizeDialog.newInstance(bundle, getListener()).show(getFragmentManager(), FilterBySizeDialog.class.getName());
            }
        }).create();
    }

    @Override
    public void onClick(final View view) {
        // Only the two clear buttons reach the code after the switch, and each assigns target;
        // every other id has returned by then.
        TextInputEditText target;
        switch (view.getId()) {
            case R.id.clearSizeOne:
                minSizeEdit.setText("");
                target = minSizeEdit;
                break;
            case R.id.clearSizeTwo:
                maxSizeEdit.setText("");
                target = maxSizeEdit;
                break;
            case R.id.editTextSizeOne:
            case R.id.editTextSizeTwo:
                // Both size fields share one picker call that is given the tapped view. On confirm
                // only the invert label is refreshed here.
                DialogUtils.showSizePicker(getActivity(), view, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        updateInvertLabel(getInvertCheckBox().isChecked());
                    }
                });
                return;
            default:
                return;
        }
        // Nulling the tag makes Save store no bound for this side and switches the label to the
        // simple wording.
        target.setTag(null);
        updateInvertLabel(getInvertCheckBox().isChecked());
    }

    /**
     * Callback the size picker runs after the user confirms a value.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

}
