package com.ralvoto.autofileorganise;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

public class RecurrenceFormatter extends be.billington.calendar.recurrencepicker.b_2 {

	public static String getRecurrenceText(Context context, Resources r, be.billington.calendar.recurrencepicker.a_2 recur, boolean includeEndString) {
		   String repeatString = be.billington.calendar.recurrencepicker.b_2.a( context,  r,  recur,  includeEndString);
		   
		   if (repeatString == null) {
				String endString = "";

			    if (includeEndString) {
			        StringBuilder endStringBuilder = new StringBuilder();
			        if (recur.c != null) {
			            Time endDate = new Time();
			            try {
			                endDate.parse(recur.c);
			                endStringBuilder.append(r.getString(R.string.endByDate,
			                        DateUtils.formatDateTime(context, endDate.toMillis(false),
			                        DateUtils.FORMAT_NUMERIC_DATE)));
			            } catch (TimeFormatException e) {
			                // Ignore. We just won't append end string.
			            }
			        }
			        if (recur.d > 0) {
			            endStringBuilder.append(r.getQuantityString(R.plurals.endByCount,
			                    recur.d, recur.d));
			        }
			        endString = endStringBuilder.toString();
			    }
		        int interval = recur.e > 1 ? recur.e : 1;
		        // frequency: 1 secondly, 2 minutely, 3 hourly
		        switch (recur.b) {
		        case 1:
		        	repeatString = r.getQuantityString(R.plurals.secondly, interval,  interval) + endString;
		        	break;
		        case 2:
		        	repeatString = r.getQuantityString(R.plurals.minutely, interval,  interval) + endString;
		        	break;
		        case 3:
		        	repeatString = r.getQuantityString(R.plurals.hourly, interval,  interval) + endString;
		        	break;
		        }
		    }
		    return repeatString;
		}
}
