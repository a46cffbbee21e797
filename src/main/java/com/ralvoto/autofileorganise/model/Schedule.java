package com.ralvoto.autofileorganise.model;

import com.ralvoto.autofileorganise.TimeUtils;

import java.io.Serializable;
import java.util.TimeZone;

import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

/**
 * Holds a recurrence rule (RRULE) with a start time and the last run time, both in epoch
 * milliseconds.
 */
public final class Schedule implements Serializable {

    private String pattern;
    private Long start;
    private Long last;

    public Schedule() {
        // The default rule fires hourly.
        setRule(new RecurrenceRule(Freq.HOURLY).toString());
        setStartTime(TimeUtils.currentMinuteMillis());
        // Zero means the job has never run, so the next time is calculated from the epoch.
        last = 0L;
    }

    public Long getNextRunTime() {

        Long next;

        try {
            RecurrenceRuleIterator iterator = new RecurrenceRule(getRule()).iterator(getStartTime(), TimeZone.getDefault());
            iterator.fastForward(getLastRunTime());
            // The result is null when no next time exists or when parsing or calculation throws.
            next = iterator.hasNext() ? iterator.nextMillis() : null;
        } catch (Throwable t) {
            next = null;
        }

        return next;
    }

    public void setLastRunTime(Long lastRunTime) {
        this.last = lastRunTime;
    }

    public void setRule(String rule) {
        this.pattern = rule;
    }

    public Long getInterval() {
        // This unboxes getNextRunTime, so a bad rule throws NullPointerException here. The same
        // applies to getTimeUntilNext.
        return getNextRunTime() - getLastRunTime();
    }

    public void setStartTime(Long startTime) {
        this.start = startTime;
    }

    public Long getTimeUntilNext() {
        // The difference is measured from the current minute, so a due run gives a negative value.
        return getNextRunTime() - TimeUtils.currentMinuteMillis();
    }

    public Long getLastRunTime() {
        return last;
    }

    public String getRule() {
        return pattern;
    }

    public Long getStartTime() {
        return start;
    }
}
