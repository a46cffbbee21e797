// Stand-in for the recurrence picker's EventRecurrenceFormatter (not served): texts for daily and longer rules; null for
// secondly, minutely and hourly rules, which the app words itself.
package be.billington.calendar.recurrencepicker;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

public class b_2 {
    private static final String[] UNITS = {"day", "week", "month", "year"};
    private static final String[] SINGLE = {"Daily", "Weekly", "Monthly", "Yearly"};

    /** getRepeatString, e.g. "Every 2 weeks; until 1/2/2025" or "Daily; 5 times". */
    public static String a(Context context, Resources r, a_2 recur, boolean includeEndString) {
        if (recur.b < a_2.DAILY) return null;
        int unit = recur.b - a_2.DAILY;
        String text = recur.e > 1 ? "Every " + recur.e + " " + UNITS[unit] + "s" : SINGLE[unit];
        if (includeEndString) {
            if (recur.c != null) {
                Time until = new Time();
                try {
                    until.parse(recur.c);
                    text += "; until " + DateUtils.formatDateTime(context, until.toMillis(false),
                            DateUtils.FORMAT_NUMERIC_DATE);
                } catch (TimeFormatException ignored) {
                }
            }
            if (recur.d > 0) text += "; " + recur.d + (recur.d == 1 ? " time" : " times");
        }
        return text;
    }
}
