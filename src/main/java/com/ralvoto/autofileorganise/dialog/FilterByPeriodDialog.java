/*
 * Lets the user pick the period filter's duration from a fixed list of options and choose whether
 * the filter is inverted. onCreateDialog matches the profile's current duration against
 * periodOptions to preselect a row, and keeps each clicked position in selectedIndex. On save,
 * periodOptions[selectedIndex] and the invert flag are written into the profile before it is
 * handed to the listener.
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
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RuleSet;

public final class FilterByPeriodDialog extends BaseFilterDialog {
    private Profile filterSettings;
    /**
     * Durations in milliseconds, from half an hour up to 365 days. Index i of the filterPeriod
     * string array is saved as element i here, so the two must keep the same order and length.
     */
    private Long[] periodOptions = { TimeUtils.MILLIS_PER_HOUR / 2, TimeUtils.MILLIS_PER_HOUR, TimeUtils.MILLIS_PER_HOUR * 6,
    TimeUtils.MILLIS_PER_DAY, TimeUtils.MILLIS_PER_DAY * 2, TimeUtils.MILLIS_PER_DAY * 7, TimeUtils.MILLIS_PER_DAY * 14,
    TimeUtils.MILLIS_PER_DAY * 31, TimeUtils.MILLIS_PER_DAY * 60, TimeUtils.MILLIS_PER_DAY * 182, TimeUtils.MILLIS_PER_DAY
    * 365 };
    /**
     * Stays at the first option when the saved duration matches none of the entries.
     */
    private Integer selectedIndex = 0;

    public static FilterByPeriodDialog newInstance(Bundle args, FilterSettingsListener listener) {
        FilterByPeriodDialog dialog = new FilterByPeriodDialog();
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
        getInvertCheckBox().setChecked(filterSettings.getFilterRules().getPeriodFilter().isInverted());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterSettings = (Profile) getArguments().getSerializable(Profile.class.getName());
    }

    @Override
    protected void updateInvertLabel(Boolean isChecked) {
        getInvertCheckBox().setText(isChecked ? R.string.invertPeriodTrue : R.string.invertPeriodFalse);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Long filterPeriod = filterSettings.getFilterRules().getPeriodFilter().getDuration();
        for (int i = 0; i < periodOptions.length; i++) {
            // equals compares Long values, so a saved duration of MILLIS_PER_DAY selects index 3;
            // a null duration matches nothing and leaves index 0.
            if (periodOptions[i].equals(filterPeriod)) {
                selectedIndex = i;
                break;
            }
        }
        View dialogView = createDialogView();
        ListView listView = dialogView.findViewById(R.id.list_view);
        String[] items = getResources().getStringArray(R.array.filterPeriod);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
            }
        });
        // Only the visible check is set here; selectedIndex already holds the same position, so
        // saving without a click writes the current option back.
        listView.setItemChecked(selectedIndex, true);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filterByPeriod)
                .setIcon(R.mipmap.ic_frequency)
                .setView(dialogView)
                .setNegativeButton(R.string.dialogActionCancel, null)
                .setPositiveButton(R.string.savetxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RuleSet rules = filterSettings.getFilterRules();
                        // Saving always stores one of the listed durations, so a duration that
                        // matched none of them is replaced by the first option.
                        rules.getPeriodFilter().setDuration(periodOptions[selectedIndex]);
                        rules.getPeriodFilter().setInverted(getInvertCheckBox().isChecked());
                        getListener().onFilterChanged(filterSettings);
                    }
                })
                .create();
        return dialog;
    }
}
