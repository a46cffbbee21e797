/*
 * Lets the user enable or disable each file type in a profile's type filter and toggle its
 * inversion. onCreate reads the Profile from the arguments and creates a working FileTypeFilter.
 * onCreateDialog fills a multi-choice list with the profile's type names and checks the enabled
 * rows. Each click is mirrored into the working filter by position. Save copies the working flags
 * back into the profile by index, stores the invert state and hands the profile to the listener.
 * Cancel leaves the profile untouched, because nothing else writes to it.
 */
package com.ralvoto.autofileorganise.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RuleSet;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;

public final class FilterByFileTypeDialog extends BaseFilterDialog {

    private Profile filterSettings;
    /**
     * Working copy of the enabled flags; positions in the list, in this filter and in the
     * profile's type list are matched by index.
     */
    private FileTypeFilter typeSelection;

    /**
     * The args must carry a serialized Profile under the Profile class name key, which onCreate
     * reads back.
     */
    public static FilterByFileTypeDialog newInstance(Bundle args, FilterSettingsListener listener) {
        FilterByFileTypeDialog dialog = new FilterByFileTypeDialog();
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    private View createDialogView() {
        setLayoutById(R.layout.filter_single_choice);
        loadFilterState();
        return getView();
    }


    private void loadFilterState() {
        // Runs after setLayoutById, since the invert checkbox only exists once the root view is
        // set; a changed state also relabels it through onCheckedChanged.
        getInvertCheckBox().setChecked(filterSettings.getFilterRules().getTypeFilter().isInverted());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterSettings = (Profile) getArguments().getSerializable(Profile.class.getName());
        //typeSelection holds the checked state of each file type while the dialog is open
        typeSelection = new FileTypeFilter();
    }

    @Override
    protected void updateInvertLabel(Boolean isChecked) {
        getInvertCheckBox().setText(isChecked ? R.string.invertFileTypeTrue : R.string.invertFileTypeFalse);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items;
        // Labels are the type names in the profile's order, so list position i stands for the i-th
        // type.
        int count = filterSettings.getFilterRules().getTypeFilter().getTypes().size();
        items = new String[count];
        for (int i = 0; i < items.length; i++) {
            items[i] = filterSettings.getFilterRules().getTypeFilter().getTypes().get(i).getName();
        }
        final View dialogView = createDialogView();
        final ListView listView = dialogView.findViewById(R.id.list_view);
        // Set the adapter to display the list of file types
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_multichoice, items);
        listView.setAdapter(adapter);

        //need to change the value of the typeSelection whenever the Checkbox with a label is toggled
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ListView has already toggled the row's check state when this runs, so the
                // working flag follows the visible checkbox.
                typeSelection.getTypes().get(position).setEnabled(listView.isItemChecked(position));
            }
        });
        //setting the Choice mode for the listView to multi-choice to allow for multiple selection
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        int size = adapter.getCount();
        //setting items in the ListView as checked for which the selected boolean is true
        for (int position = 0; position < size; position++) {
            // Both the visible checks and the working copy are seeded from the profile, so saving
            // without touching any row writes the same flags back.
            listView.setItemChecked(position, filterSettings.getFilterRules().getTypeFilter().getTypes().get(position).isEnabled());
            typeSelection.getTypes().get(position).setEnabled(listView.isItemChecked(position));
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filterByFileType)
                .setIcon(R.mipmap.ic_filter_other)
                .setView(dialogView)
                .setNegativeButton(R.string.dialogActionCancel, null)
                .setPositiveButton(R.string.savetxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RuleSet settings = filterSettings.getFilterRules();
                        Integer size = settings.getTypeFilter().getTypes().size();
                        // Copies by index over the profile's list length, relying on the working
                        // filter having an entry at each of those positions.
                        for (int i = 0; i < size; i++){
                            settings.getTypeFilter().getTypes().get(i).setEnabled(typeSelection.getTypes().get(i).isEnabled());
                        }
                        settings.getTypeFilter().setInverted(getInvertCheckBox().isChecked());
                        // The same Profile object, now mutated, goes to the listener.
                        getListener().onFilterChanged(filterSettings);
                    }
                })
                .create();
        return dialog;
    }
}
