package com.ralvoto.autofileorganise.model;

import com.ralvoto.autofileorganise.TimeUtils;

import java.io.Serializable;
import java.util.TimeZone;

import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

/**
 * Holds a cron-style pattern with a start time and the last run time, all in epoch milliseconds.
 */
public final class Schedule implements Serializable {

    private String pattern;
    private Long start;
    private Long last;

    public Schedule() {
        // The default pattern fires hourly.
        setPattern(new RecurrenceRule(Freq.HOURLY).toString());
        setStart(TimeUtils.startOfTodayMillis());
        // Zero means the job has never run, so the next time is calculated from the epoch.
        last = 0L;
    }

    public Long getNextRunTime() {

        Long next;

        try {
            RecurrenceRuleIterator cron = new RecurrenceRule(getPattern()).iterator(getStart(), TimeZone.getDefault());
            cron.fastForward(getLast());
            // The result is null when no next time exists or when parsing or calculation throws.
            next = cron.hasNext() ? cron.nextMillis() : null;
        } catch (Throwable t) {
            next = null;
        }

        return next;
    }

    public void setLast(Long last) {
        this.last = last;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Long getInterval() {
        // This unboxes computeNextRun, so a bad pattern throws NullPointerException here. The same
        // applies to getTimeUntilNext.
        return getNextRunTime() - getLast();
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getTimeUntilNext() {
        // The difference is measured from the start of today, not from now.
        return getNextRunTime() - TimeUtils.startOfTodayMillis();
    }

    public Long getLast() {
        return last;
    }

    public String getPattern() {
        return pattern;
    }

    public Long getStart() {
        return start;
    }
}
