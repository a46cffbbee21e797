// Stand-in for the recurrence picker's EventRecurrence (not served): an RRULE parsed by lib-recur into the picker's fields.
package be.billington.calendar.recurrencepicker;

import android.text.format.Time;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public class EventRecurrence {
    /** Frequencies as the picker numbers them. */
    public static final int SECONDLY = 1, MINUTELY = 2, HOURLY = 3, DAILY = 4, WEEKLY = 5, MONTHLY = 6, YEARLY = 7;

    public Time startDate;
    public int freq;
    /** e.g. "20250101T000000Z", or null */
    public String until;
    /** 0 when unset */
    public int count;
    public int interval;

    /** Parses the rule, with or without the "RRULE:" prefix; throws IllegalArgumentException on a bad rule. */
    public void parse(String rule) {
        if (rule.toUpperCase().startsWith("RRULE:")) rule = rule.substring(6);
        RecurrenceRule parsed;
        try {
            parsed = new RecurrenceRule(rule);
        } catch (InvalidRecurrenceRuleException ex) {
            throw new IllegalArgumentException(ex);
        }
        // lib-recur lists Freq from YEARLY (0) down to SECONDLY (6).
        freq = YEARLY - parsed.getFreq().ordinal();
        until = parsed.getUntil() == null ? null : parsed.getUntil().toString();
        count = parsed.getCount() == null ? 0 : parsed.getCount();
        // Without INTERVAL this reads 1, lib-recur's default; the library leaves 0.
        interval = parsed.getInterval();
    }

    public void setStartDate(Time start) {
        startDate = start;
    }
}
