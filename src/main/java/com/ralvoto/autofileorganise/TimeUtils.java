/*
 * Provides millisecond constants for days, hours, minutes and seconds, minute-truncated values for
 * now, date and time formatting that follows the device's 12/24-hour setting, and arithmetic
 * helpers. DurationParts uses wholeUnits and signedRemainder to split a duration into day, hour,
 * minute and second counts, and prints them as a readable phrase. UNIT_NAMES and UNIT_MILLIS are
 * parallel arrays ordered from the largest unit to the smallest, and DurationParts relies on that
 * order.
 */
package com.ralvoto.autofileorganise;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import org.joda.time.LocalDateTime;

public class TimeUtils
{

    public static final Long MILLIS_PER_SECOND = 1000L;
    static public final Long MILLIS_PER_MINUTE = (MILLIS_PER_SECOND * 60);
    static public final Long MILLIS_PER_HOUR = (MILLIS_PER_MINUTE * 60);
    public static final Long MILLIS_PER_DAY = (MILLIS_PER_HOUR * 24);
    static public String[] UNIT_NAMES = {"Day", "Hour", "Minute", "Second"};

    static public Long[] UNIT_MILLIS = {MILLIS_PER_DAY, MILLIS_PER_HOUR,
            MILLIS_PER_MINUTE, MILLIS_PER_SECOND};

    /**
     * Gives 1.0 or -1.0 for any non-zero x. For zero it computes 0/0, which is NaN.
     */
    static public Double signum(Double x)
    {
        return Double.valueOf(x / Math.abs(x));
    }

    /**
     * Now, cut to the start of the current minute
     */
    static public Long currentMinuteMillis()
    {
        return org.joda.time.DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
    }

    static public Long wholeUnits(Double dividend, Long divisor)
    {
        // Subtracts the fractional part of the quotient. Because Java's % keeps the dividend's
        // sign, this truncates toward zero: 7.9/1 gives 7 and -7.9/1 gives -7.
        return Double.valueOf(dividend / divisor - (dividend / divisor % 1)).longValue();
    }

    public static String getTimePattern(Context context)
    {
        // Gives "H:mm" under the 24-hour setting and "h:mm aa" otherwise.
        return (DateFormat.is24HourFormat(context) ? "H" : "h") +
                ":mm" +
                (DateFormat.is24HourFormat(context) ? "" : " aa");
    }

    public static String formatDateTimeMillis(Context context, Long
            millisDateTime)
    {
        // Reads the instant in the default time zone before formatting it.
        return formatDateTime(context,
                org.joda.time.DateTime.now().withMillis(millisDateTime).toLocalDateTime());
    }

    public static String formatDateTime(Context context, LocalDateTime dateTime)
    {
        return formatDateTimeWithSeparator(context, dateTime, "  ");
    }

    public static String formatDateTimeWithSeparator(Context context,
                                                     LocalDateTime dateTime,
                                                     String separator)
    {
        return formatDate(dateTime) + separator + formatTime
                (context, dateTime);
    }

    public static String longToString(Long amount)
    {
        return amount.toString();
    }

    public static String formatUnitPlural(Long amount, String unit)
    {
        // Adds "s" to the unit for every amount except exactly 1.
        return (longToString(amount) + AppUtils.space()) + unit +
                (amount == 1 ? "" : "s");
    }

    public static String formatDate(LocalDateTime dateTime)
    {
        return dateTime.toString(org.joda.time.format.DateTimeFormat.shortDate());
    }

    /**
     * Returns the remainder of |dividend| divided by |divisor|, carrying the dividend's sign:
     * -90,000 by 60,000 gives -30,000. A zero dividend makes signum return NaN, which intValue
     * turns into 0. The result is smaller than the divisor, so it fits an int for every unit in
     * UNIT_MILLIS.
     */
    static public Integer signedRemainder(Double dividend, Long divisor)
    {
        return Double.valueOf((Math.abs(dividend) - (Math.abs(divisor) *
                Math.floor(Math.abs(dividend) / Math.abs(divisor)))) *
                signum(dividend)).intValue();
    }

    public static String formatTime(Context context, LocalDateTime dateTime)
    {
        return dateTime.toString(org.joda.time.format.DateTimeFormat.forPattern
                (getTimePattern(context)));
    }

    public static LocalDateTime currentMinute()
    {
        return LocalDateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public static Time getNowTime()
    {
        Time now = new Time();
        now.setToNow();
        return now;
    }

    static public class DurationParts
    {
        /**
         * Each instance holds its own parts.
         */
        public Long[] parts = {MILLIS_PER_DAY, MILLIS_PER_HOUR,
                MILLIS_PER_MINUTE, MILLIS_PER_SECOND};

        /**
         * Takes whole units from the largest to the smallest and carries the remainder down:
         * 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second. Every slot is overwritten, so
         * none of the unit constants that parts starts with survive.
         */
        public DurationParts(Long millis)
        {
            for (int i = 0; i < UNIT_MILLIS.length; i++)
            {
                parts[i] =
                        wholeUnits(millis.doubleValue(), UNIT_MILLIS[i])
                                .longValue();
                // When a part is zero, millis is already below that unit and needs no reduction.
                if (parts[i] > 0)
                {
                    millis = signedRemainder(millis.doubleValue(),
                            UNIT_MILLIS[i]).longValue();
                }
            }
        }

        public Long getHours()
        {
            return parts[1];
        }

        public Long getMinutes()
        {
            return parts[2];
        }

        public Long getSeconds()
        {
            return parts[3];
        }

        @Override
        public String toString()
        {
            String result = "";
            String separator = "";
            for (int i = 0; i < parts.length; i++)
            {
                if (parts[i] > 0)
                {
                    result = result + separator +
                            formatUnitPlural(parts[i], UNIT_NAMES[i]);
                    separator = "," + AppUtils.space();
                }
            }
            // Only positive parts are printed. When there are none, the fallback phrase built with
            // AppUtils.space() is returned instead of an empty string.
            return result.isEmpty() ? "Just" + AppUtils.space() + "a" + AppUtils.space() +
                    "moment" : result;
        }
    }
}
