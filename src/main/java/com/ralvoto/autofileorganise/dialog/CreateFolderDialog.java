/*
 * Asks the user for a folder name and hands the typed text to a FolderNameListener when the create
 * button is pressed. The listener comes from newInstance or, if absent, from the host activity.
 * When the arguments contain a key equal to the folderOnRoot string, that note is appended to the
 * dialog's message.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.TextView;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;

public final class CreateFolderDialog
    extends android.support.v4.app.DialogFragment {

    private View dialogView;
    private TextInputEditText folderNameEdit;
    private FolderNameListener listener;

    /**
     * The view must be inflated first because showRootNote looks its text view up inside
     * dialogView.
     */
    private View buildView() {
        inflateView();
        showRootNote();
        return dialogView;
    }

    private void inflateView() {
        dialogView = AppUtils.inflate(getActivity(), R.layout.createfolder);
        folderNameEdit = dialogView.findViewById(R.id.txtfoldername);
    }

    /**
     * The listener is held in a field rather than in the bundle.
     */
    public static CreateFolderDialog newInstance(Bundle bundle, FolderNameListener folderNameListener) {
        CreateFolderDialog createFolderDialog = new CreateFolderDialog();
        createFolderDialog.setArguments(bundle);
        createFolderDialog.setListener(folderNameListener);
        return createFolderDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A dialog the system re-created has no listener; its host activity is the listener.
        if (listener == null) listener = (FolderNameListener) getActivity();
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
            .setTitle(R.string.newFolder)
            .setIcon(R.mipmap.ic_new_folder)
            .setView(buildView())
            .setNegativeButton(R.string.dialogActionCancel, null)
            .setPositiveButton(R.string.createFolder, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The text is passed on as typed, including an empty string; no check is made
                    // here.
                    listener.onNameEntered(folderNameEdit.getText().toString());
                }
            }).create();
    }

    private void setListener(FolderNameListener listener) {
        this.listener = listener;
    }

    private void showRootNote() {
        // The key tested is the localized note text itself; what it maps to is ignored. For
        // example, a message "X" becomes "X", a period, a blank line and then the note.
        if (getArguments().containsKey(getString(R.string.folderOnRoot))) {
            TextView textView = dialogView.findViewById(R.id.createfolder);
            textView.setText(textView.getText().toString() + ".\n\n" + getString(R.string.folderOnRoot));
        }
    }

    public interface FolderNameListener {
        void onNameEntered(String name);
    }

}
