package com.ralvoto.autofileorganise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

import java.util.Arrays;

/**
 * Asks how often a task repeats, "every N units", and hands the answer to its listener as an RRULE
 * such as "FREQ=DAILY;INTERVAL=2". The rule in "bundle_event_rrule", if any, is shown first.
 */
public class RecurrencePickerDialog extends android.support.v4.app.DialogFragment {

    private static final Freq[] FREQUENCIES = {Freq.SECONDLY, Freq.MINUTELY, Freq.HOURLY, Freq.DAILY,
            Freq.WEEKLY, Freq.MONTHLY, Freq.YEARLY};
    private static final String[] UNITS = {"seconds", "minutes", "hours", "days", "weeks", "months", "years"};

    private RecurrenceListener listener;

    public void setRecurrenceListener(RecurrenceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker interval = new NumberPicker(getActivity());
        interval.setMinValue(1);
        interval.setMaxValue(99);
        final NumberPicker frequency = new NumberPicker(getActivity());
        frequency.setMaxValue(UNITS.length - 1);
        frequency.setDisplayedValues(UNITS);
        // Hourly, the rule a new task starts with, unless a valid rule was passed in.
        frequency.setValue(2);
        String rrule = getArguments().getString("bundle_event_rrule");
        if (!TextUtils.isEmpty(rrule)) {
            try {
                RecurrenceRule rule = new RecurrenceRule(rrule);
                frequency.setValue(Arrays.asList(FREQUENCIES).indexOf(rule.getFreq()));
                interval.setValue(rule.getInterval());
            } catch (InvalidRecurrenceRuleException ignored) {
            }
        }
        LinearLayout view = new LinearLayout(getActivity());
        view.setGravity(Gravity.CENTER);
        view.addView(interval);
        view.addView(frequency);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menufrequency)
                .setIcon(R.mipmap.ic_frequency)
                .setView(view)
                .setNegativeButton(R.string.dialogActionCancel, null)
                .setPositiveButton(R.string.dialogActionSet, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecurrenceRule rule = new RecurrenceRule(FREQUENCIES[frequency.getValue()]);
                        rule.setInterval(interval.getValue());
                        listener.onRecurrenceSet(rule.toString());
                    }
                })
                .create();
    }

    public interface RecurrenceListener {
        void onRecurrenceSet(String rrule);
    }
}
