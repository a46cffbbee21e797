// Stand-in for the recurrence picker's EventRecurrenceFormatter (not served): texts for daily and longer rules; null for
// secondly, minutely and hourly rules, which the app words itself.
package be.billington.calendar.recurrencepicker;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

public class EventRecurrenceFormatter {
    private static final String[] UNITS = {"day", "week", "month", "year"};
    private static final String[] SINGLE = {"Daily", "Weekly", "Monthly", "Yearly"};

    /** e.g. "Every 2 weeks; until 1/2/2025" or "Daily; 5 times". */
    public static String getRepeatString(Context context, Resources r, EventRecurrence recur, boolean includeEndString) {
        if (recur.freq < EventRecurrence.DAILY) return null;
        int unit = recur.freq - EventRecurrence.DAILY;
        // Fixed English here; the library uses localized resources and names the weekdays of
        // weekly rules.
        String text = recur.interval > 1 ? "Every " + recur.interval + " " + UNITS[unit] + "s" : SINGLE[unit];
        if (includeEndString) {
            if (recur.until != null) {
                Time until = new Time();
                try {
                    until.parse(recur.until);
                    text += "; until " + DateUtils.formatDateTime(context, until.toMillis(false),
                            DateUtils.FORMAT_NUMERIC_DATE);
                } catch (TimeFormatException ignored) {
                }
            }
            if (recur.count > 0) text += "; " + recur.count + (recur.count == 1 ? " time" : " times");
        }
        return text;
    }
}
