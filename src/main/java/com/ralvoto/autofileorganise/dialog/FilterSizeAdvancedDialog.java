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

/**
 * Edits a lower and upper size bound through pickers. The tags hold the actual Long values, and
 * the text fields only show them formatted.
 */
public final class FilterSizeAdvancedDialog extends BaseFilterDialog
    implements View.OnClickListener {

    private AppCompatImageView clearSizeOneButton;
    private AppCompatImageView clearSizeTwoButton;
    private Profile filter;
    private TextInputEditText sizeOneEdit;
    private TextInputEditText sizeTwoEdit;

    private void bindValues() {
        SizeFilter values = filter.getRules().getNameRule();
        Long sizeOne = values.getLowerBound();
        Long sizeTwo = values.getUpperBound();
        if (sizeOne != null) {
            sizeOneEdit.setText(FileUtils.formatSize(sizeOne));
        }
        // The tag is set even when null, so an unset bound stays null on save instead of keeping
        // stale text.
        sizeOneEdit.setTag(sizeOne);
        if (sizeTwo != null) {
            sizeTwoEdit.setText(FileUtils.formatSize(sizeTwo));
        }
        sizeTwoEdit.setTag(sizeTwo);
        getInvertCheckBox().setChecked(values.isInverted());
    }

    private void bindViews() {
        sizeOneEdit = ((TextInputEditText) getView().findViewById(R.id.editTextSizeOne));
        sizeOneEdit.setOnClickListener(this);
        sizeOneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the field has text.
                if (editable.toString().isEmpty()) {
                    hideViewById(R.id.clearSizeOne);
                } else {
                    showViewById(R.id.clearSizeOne);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
            }
        });
        sizeTwoEdit = ((TextInputEditText) getView().findViewById(R.id.editTextSizeTwo));
        sizeTwoEdit.setOnClickListener(this);
        sizeTwoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    hideViewById(R.id.clearSizeTwo);
                } else {
                    showViewById(R.id.clearSizeTwo);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
            }
        });

        clearSizeOneButton = (AppCompatImageView) getView().findViewById(R.id.clearSizeOne);
        clearSizeOneButton.setOnClickListener(this);
        clearSizeTwoButton = (AppCompatImageView) getView().findViewById(R.id.clearSizeTwo);
        clearSizeTwoButton.setOnClickListener(this);
    }

    public static FilterSizeAdvancedDialog newInstance(Bundle bundle, BaseFilterDialog.FilterSettingsListener listener) {
        FilterSizeAdvancedDialog fileSizeFilterDialog = new FilterSizeAdvancedDialog();
        fileSizeFilterDialog.g(bundle);
        fileSizeFilterDialog.setListener(listener);
        return fileSizeFilterDialog;
    }

    private View createDialogView() {
        setLayoutById(R.layout.filterfilesizeadvanced);
        bindViews();
        bindValues();
        return getView();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        filter = ((Profile) j().getSerializable(Profile.class.getName()));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(l());
        analytics.setAnalyticsCollectionEnabled(
            PrefsHelper.getBooleanDefaultTrueByRes(l(), R.string.keyAnalytics));
        Bundle bundle = new Bundle();
        analytics.logEvent("filter_by_size_advanced", bundle);
    }

    @Override
    protected void updateInvertLabel(Boolean setting) {
        // The plain labels are used unless both bounds are set; only with both tags non-null is
        // the range wording shown.
        if (sizeOneEdit == null
            || sizeOneEdit.getTag() == null
            || sizeTwoEdit == null
            || sizeTwoEdit.getTag() == null) {
            if (setting) {
                getInvertCheckBox().setText(R.string.invertFileSizeTrue);
            } else {
                getInvertCheckBox().setText(R.string.invertFileSizeFalse);
            }
        } else if (setting) {
            getInvertCheckBox().setText(R.string.invertAdvancedFileSizeTrue);
        } else {
            getInvertCheckBox().setText(R.string.invertAdvancedFileSizeFalse);
        }
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new android.support.v7.app.AlertDialog.Builder(m()).a(R.string.filterBySize).b(R.mipmap.ic_storage).b(createDialogView()).b(R.string.dialogActionCancel, null).a(R.string.savetxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SizeFilter values = filter.getRules().getNameRule();
                // Saved values come from the tags, not the typed text; a cleared field saves null.
                values.setMinSize((Long) sizeOneEdit.getTag());
                values.setMaxSize((Long) sizeTwoEdit.getTag());
                values.setInverted(getInvertCheckBox().isChecked());
                getListener().onFilterChanged(filter);
            }

        }).c(R.string.dialogActionSimple, new DialogInterface.OnClickListener() {
            // Switching to the simple dialog passes the same profile object and listener on, with
            // no save made here.
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Profile.class.getName(), filter);
                FilterBySizeDialog.newInstance(bundle, getListener()).a(o(), FilterBySizeDialog.class.getName());
            }
        }).b();
    }

    @Override
    public void onClick(final View view) {
        TextInputEditText target;
        switch (view.getId()) {
            case R.id.clearSizeOne:
                sizeOneEdit.setText("");
                target = sizeOneEdit;
                break;
            case R.id.clearSizeTwo:
                sizeTwoEdit.setText("");
                target = sizeTwoEdit;
                break;
            case R.id.editTextSizeOne:
            case R.id.editTextSizeTwo:
                // The picker sets the value itself; the label is refreshed only once the user
                // confirms.
                DialogUtils.showSizePicker(m(), view, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        updateInvertLabel(getInvertCheckBox().isChecked());
                    }
                });
                return;
            default:
                return;
        }
        // Clearing a field must also clear its tag, or the old bound would still be saved.
        target.setTag(null);
        updateInvertLabel(getInvertCheckBox().isChecked());
    }

    public interface ConfirmListener {
        void onConfirm();
    }

}
