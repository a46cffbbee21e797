/*
 * Dialog fragment for the folder options of a Profile passed in the arguments: keep hierarchy,
 * keep parent folder and keep empty folders. onCreate reads the Profile and the operation code,
 * then builds the view and restores the checkboxes, so the view exists before onCreateDialog uses
 * it. Which option rows appear depends on the operation type. Ticking the hierarchy box hides the
 * parent-folder option and switches include-subfolders on at once. Save copies the three checkbox
 * states into the Profile; Cancel leaves them unwritten.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.operations.OperationType;

public final class AdvancedOptionsDialog
    extends android.support.v4.app.DialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The checkbox options reach this Profile only on Save, but includeSubfolders is changed right
     * away by updateSubFolderState.
     */
    private Profile filter;
    private CheckBox hierarchyBox;
    private CheckBox keepEmptyBox;
    private CheckBox keepParentBox;
    private OperationType organiseType;
    private View view;

    /**
     * Rows are hidden by hiding each checkbox's parent view, so each checkbox needs its own
     * container in the layout. For delete operations the hierarchy listener is never attached.
     */
    private void buildView() {
        view = AppUtils.inflate(getActivity(), R.layout.catalogueoptionslayout);
        keepParentBox = view.findViewById(R.id.cbKeepParentFolder);
        hierarchyBox = view.findViewById(R.id.cbhierarchy);
        if (organiseType.isDelete()) {
            ((View) hierarchyBox.getParent()).setVisibility(View.GONE);
            ((View) keepParentBox.getParent()).setVisibility(View.GONE);
        } else {
            ((View) hierarchyBox.getParent()).setVisibility(View.VISIBLE);
            ((View) keepParentBox.getParent()).setVisibility(View.VISIBLE);
            hierarchyBox.setOnCheckedChangeListener(this);
        }
        keepEmptyBox = view.findViewById(R.id.cbKeepEmptyFolders);
        // The keep-empty-folders row is hidden for copy, sync and sync-all, and shown for every
        // other type.
        if (organiseType.isCopy() || organiseType.isSync() || organiseType.isSyncAll()) {
            ((View) keepEmptyBox.getParent()).setVisibility(View.GONE);
        } else {
            ((View) keepEmptyBox.getParent()).setVisibility(View.VISIBLE);
        }
    }

    public static AdvancedOptionsDialog newInstance(Bundle bundle) {
        AdvancedOptionsDialog advancedOptionsDialog = new AdvancedOptionsDialog();
        advancedOptionsDialog.setArguments(bundle);
        return advancedOptionsDialog;
    }

    /**
     * Hierarchy goes first so updateSubFolderState sees it. keepParentBox is then set from the
     * Profile, which replaces the default written when hierarchy is on. If ticking the hierarchy
     * box also fires the listener, the second updateSubFolderState call finds include-subfolders
     * already on and shows no second toast.
     */
    private void restoreCheckboxes() {
        hierarchyBox.setChecked(filter.isKeepHierarchy());
        updateSubFolderState(hierarchyBox.isChecked());
        keepParentBox.setChecked(filter.isKeepParentFolder());
        keepEmptyBox.setChecked(filter.isKeepEmptyFolders());
    }

    /**
     * When the hierarchy is unticked, the parent option reappears with the Profile's stored value
     * rather than the default.
     */
    private void updateSubFolderState(Boolean enabled) {
        if (enabled) {
            // keeping the hierarchy hides the parent folder option and resets it to its default
            ((View) keepParentBox.getParent()).setVisibility(View.GONE);
            // The reset value is whatever a newly constructed Profile holds.
            keepParentBox.setChecked(new Profile().isKeepParentFolder());
            // This turns on the include-subfolders flag at most once and tells the user by toast.
            if (!filter.isIncludeSubfolders()) {
                filter.setIncludeSubfolders(true);
                DialogUtils.showToastByRes(getActivity(), R.string.subFolderEnabled);
                return;
            }
        } else {
            ((View) keepParentBox.getParent()).setVisibility(View.VISIBLE);
            keepParentBox.setChecked(filter.isKeepParentFolder());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        // Only the hierarchy box registers this listener, so other ids fall through untouched.
        switch (compoundButton.getId()) {
            case R.id.cbhierarchy:
                updateSubFolderState(enabled);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must hold a Profile under its class name; without it filter is null and
        // restoreCheckboxes fails.
        filter = ((Profile) arguments.getSerializable(Profile.class.getName()));
        // Bundle.getByte returns 0 when "paramOrganiseFile" is absent, and that 0 is what gets
        // decoded.
        organiseType = OperationType.fromCode(Byte.valueOf(arguments.getByte("paramOrganiseFile")));
        buildView();
        restoreCheckboxes();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
            .setTitle(R.string.advancedOptions)
            .setView(view)
            .setIcon(R.mipmap.ic_filter)
            .setNegativeButton(R.string.dialogActionCancel, null)
            .setPositiveButton(R.string.savetxt, new DialogInterface.OnClickListener() {
                // Hidden checkboxes still give their values here, so a hidden parent-folder box
                // saves whatever state it was last set to.
                public void onClick(DialogInterface dialog, int which) {
                    filter.setKeepParentFolder(keepParentBox.isChecked());
                    filter.setKeepHierarchy(hierarchyBox.isChecked());
                    filter.setKeepEmptyFolders(keepEmptyBox.isChecked());
                }
            })
            .create();
    }
}
