/*
 * Shows a single-choice list of conflict-handling options from the fragment's arguments and passes
 * the chosen index to a listener when the set button is pressed. The current choice lives in
 * selectedItem. It starts from the arguments in onCreate, changes on each tap, is saved in
 * onSaveInstanceState and is read back in onViewStateRestored. Cancel closes the dialog without
 * calling the listener, which is reached through the target fragment.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ralvoto.autofileorganise.R;

public final class ConflictDialogFragment extends DialogFragment {
    /**
     * Index of the highlighted option; the set button reports this value, so each tap must update
     * it.
     */
    private Integer selectedItem = 0;

    /**
     * The listener must be a fragment: it is kept as the target fragment, which the fragment
     * manager restores with the dialog.
     */
    public static ConflictDialogFragment newInstance(Bundle args,
                                                     ChoiceListener choiceListener) {
        // The arguments must hold an "itemsKey" string array and a "selectedItemKey" int, because
        // onCreate and onCreateDialog read them.
        ConflictDialogFragment frag = new ConflictDialogFragment();
        frag.setArguments(args);
        frag.setChoiceListener(choiceListener);
        return frag;
    }

    private void setChoiceListener(ChoiceListener choiceListener) {
        setTargetFragment((android.app.Fragment) choiceListener, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getInt gives 0 when the key is absent, so the first option is preselected by default.
        selectedItem = args.getInt("selectedItemKey");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener receives positions in this array, so its order defines the meaning of each
        // index.
        String[] items = getArguments().getStringArray("itemsKey");

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.txtConflictHandling)
                .setIcon(R.mipmap.ic_conflict)
                .setSingleChoiceItems(items, selectedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only records the tap; the listener hears nothing until the set
                                // button, so cancelling leaves the caller's choice untouched.
                                selectedItem = which;
                            }
                        })
                .setNegativeButton(R.string.dialogActionCancel, null)
                .setPositiveButton(R.string.dialogActionSet,
                        new DialogInterface.OnClickListener() {
                            // Casts the target fragment back to ChoiceListener, so the target must
                            // implement it.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((ChoiceListener) getTargetFragment()).onChoiceSet(selectedItem);
                            }
                        })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps a tapped choice across recreation; after tapping item 2 and rotating, 2 is
        // restored instead of the argument's value.
        outState.putInt("selectedItemKey", selectedItem);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // No saved state on first display; keep the selection from the arguments
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getInt("selectedItemKey");
        }
    }

    /**
     * Receives the zero-based index into the "itemsKey" array.
     */
    public interface ChoiceListener {
        void onChoiceSet(Integer selection);
    }
}
