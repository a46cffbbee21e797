/*
 * Extends the recurrence picker's text formatter to cover sub-daily frequencies. The library's
 * text is used whenever it returns one; otherwise this builds the text for secondly, minutely and
 * hourly rules.
 */
package com.ralvoto.autofileorganise;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import be.billington.calendar.recurrencepicker.EventRecurrence;
import be.billington.calendar.recurrencepicker.EventRecurrenceFormatter;

public class RecurrenceFormatter extends EventRecurrenceFormatter {

	public static String getRecurrenceText(Context context, Resources r, EventRecurrence recur, boolean includeEndString) {
		   String repeatString = EventRecurrenceFormatter.getRepeatString( context,  r,  recur,  includeEndString);
		   
		   // A null from the library means it has no text for this frequency; only then is the
		   // local wording built.
		   if (repeatString == null) {
				String endString = "";

			    if (includeEndString) {
			        StringBuilder endStringBuilder = new StringBuilder();
			        if (recur.until != null) {
			            Time endDate = new Time();
			            try {
			                endDate.parse(recur.until);
			                endStringBuilder.append(r.getString(R.string.endByDate,
			                        DateUtils.formatDateTime(context, endDate.toMillis(false),
			                        DateUtils.FORMAT_NUMERIC_DATE)));
			            } catch (TimeFormatException e) {
			                // Ignore. We just won't append end string.
			            }
			        }
			        // When both an until date and a count are set, both phrases are appended; an
			        // until date that fails to parse is skipped.
			        if (recur.count > 0) {
			            endStringBuilder.append(r.getQuantityString(R.plurals.endByCount,
			                    recur.count, recur.count));
			        }
			        endString = endStringBuilder.toString();
			    }
		        // Intervals of 0 or 1 become 1. For example, a minutely rule with interval 0 and
		        // count 3 yields the minutely plural for 1, followed by the count phrase for 3.
		        int interval = recur.interval > 1 ? recur.interval : 1;
		        switch (recur.freq) {
		        case EventRecurrence.SECONDLY:
		        	repeatString = r.getQuantityString(R.plurals.secondly, interval,  interval) + endString;
		        	break;
		        case EventRecurrence.MINUTELY:
		        	repeatString = r.getQuantityString(R.plurals.minutely, interval,  interval) + endString;
		        	break;
		        case EventRecurrence.HOURLY:
		        	repeatString = r.getQuantityString(R.plurals.hourly, interval,  interval) + endString;
		        	break;
		        }
		    }
		    // Any other frequency not handled by the library still returns null.
		    return repeatString;
		}
}
