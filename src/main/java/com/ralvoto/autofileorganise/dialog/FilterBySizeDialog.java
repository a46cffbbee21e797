/*
 * Lets the user pick a maximum file size for the profile's size filter from fixed steps, toggle
 * inversion, or open FilterSizeAdvancedDialog. The preselected row is the largest option that does
 * not exceed the saved upper bound, and each click stores its position. Save writes the chosen
 * limit as the maximum, clears the minimum and notifies the listener. The Advanced button passes
 * the same Profile and listener to the advanced dialog without writing anything chosen here.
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
import com.ralvoto.autofileorganise.filters.SizeFilter;
import com.ralvoto.autofileorganise.storage.FileUtils;

public final class FilterBySizeDialog extends BaseFilterDialog {
    /**
     * Byte limits in ascending order, matching the fileSizes string array by index; entry 0 is
     * saved as a null maximum.
     */
    public static final Long[] sizeOptions = { 0L /* any size */, 10L * FileUtils.KILOBYTE, 100L * FileUtils.KILOBYTE,
    FileUtils.MEGABYTE, 16L * FileUtils.MEGABYTE, 128L * FileUtils.MEGABYTE, FileUtils.GIGABYTE };
    private Profile filterSettings;
    private Integer selectedIndex = 0;

    public static FilterBySizeDialog newInstance(Bundle args, FilterSettingsListener listener) {
        FilterBySizeDialog dialog = new FilterBySizeDialog();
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
        getInvertCheckBox().setChecked(filterSettings.getFilterRules().getSizeFilter().isInverted());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterSettings = (Profile) getArguments().getSerializable(Profile.class.getName());
    }

    @Override
    protected void updateInvertLabel(Boolean isChecked) {
        getInvertCheckBox().setText(isChecked ? R.string.invertFileSizeTrue : R.string.invertFileSizeFalse);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SizeFilter filter = filterSettings.getFilterRules().getSizeFilter();
        // Keeps the last ascending option not above the bound, so an upper bound of 50 MB selects
        // index 4 (16 MB). A bound below 10 KB keeps index 0, and a null bound stops at once with
        // index 0.
        Long max = filter.getUpperBound();
        for (int i = 0; i < sizeOptions.length; i++) {
            Long option = sizeOptions[i];
            if (max == null) {
                break;
            }
            if (max >= option) {
                selectedIndex = i;
            }
        }
        View dialogView = createDialogView();
        ListView listView = dialogView.findViewById(R.id.list_view);
        String[] items = getResources().getStringArray(R.array.fileSizes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
            }
        });
        listView.setItemChecked(selectedIndex, true);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filterBySize)
                .setIcon(R.mipmap.ic_storage)
                .setView(dialogView)
                .setNeutralButton(R.string.dialogActionAdvanced, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Profile.class.getName(), filterSettings);
                        // The advanced dialog receives the Profile unchanged by this dialog, so
                        // neither the list choice nor the invert box here is carried over.
                        FilterSizeAdvancedDialog advancedDialog = FilterSizeAdvancedDialog.newInstance(bundle, getListener());
                        advancedDialog.show(getFragmentManager(), FilterSizeAdvancedDialog.class.getName());
                    }
                })
                .setNegativeButton(R.string.dialogActionCancel, null)
                .setPositiveButton(R.string.savetxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SizeFilter filter = filterSettings.getFilterRules().getSizeFilter();
                        filter.setInverted(getInvertCheckBox().isChecked());
                        Long size = sizeOptions[selectedIndex];
                        // Option 0 clears the upper limit instead of storing zero.
                        if (size == 0) {
                            filter.setMaxSize(null);
                        } else {
                            filter.setMaxSize(size);
                        }
                        // The minimum is cleared on every save, so a lower bound set elsewhere is
                        // dropped when saving from this list.
                        filter.setMinSize(null);
                        getListener().onFilterChanged(filterSettings);
                    }
                })
                .create();
        return dialog;
    }

}
