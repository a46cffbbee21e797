// Stand-in for the recurrence picker's EventRecurrence (not served): an RRULE parsed by lib-recur into the picker's fields.
package be.billington.calendar.recurrencepicker;

import android.text.format.Time;

import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;

public class a_2 {
    /** Frequencies as the picker numbers them: 1 secondly, 2 minutely, 3 hourly, 4 daily ... 7 yearly. */
    static final int DAILY = 4, YEARLY = 7;

    /** start date */
    public Time a;
    /** freq */
    public int b;
    /** until, e.g. "20250101T000000Z", or null */
    public String c;
    /** count, 0 when unset */
    public int d;
    /** interval */
    public int e;

    /** parse, with or without the "RRULE:" prefix; throws IllegalArgumentException on a bad rule. */
    public void a(String rule) {
        if (rule.toUpperCase().startsWith("RRULE:")) rule = rule.substring(6);
        RecurrenceRule parsed;
        try {
            parsed = new RecurrenceRule(rule);
        } catch (InvalidRecurrenceRuleException ex) {
            throw new IllegalArgumentException(ex);
        }
        // lib-recur lists Freq from YEARLY (0) down to SECONDLY (6).
        b = YEARLY - parsed.getFreq().ordinal();
        c = parsed.getUntil() == null ? null : parsed.getUntil().toString();
        d = parsed.getCount() == null ? 0 : parsed.getCount();
        e = parsed.getInterval();
    }

    /** setStartDate */
    public void a(Time start) {
        a = start;
    }
}
