package com.ralvoto.autofileorganise.model;

import com.ralvoto.autofileorganise.TimeUtils;

import java.io.Serializable;
import java.util.TimeZone;

import org.a.a.b.ac;
import org.a.a.b.ad;
import org.a.a.b.x;

/**
 * Holds a cron-style pattern with a start time and the last run time, all in epoch milliseconds.
 */
public final class Schedule implements Serializable {

    private String pattern;
    private Long start;
    private Long last;

    public Schedule() {
        // The default pattern fires hourly.
        setPattern(new ac(x.HOURLY).toString());
        setStart(TimeUtils.startOfTodayMillis());
        // Zero means the job has never run, so the next time is calculated from the epoch.
        last = 0L;
    }

    public Long computeNextRun() {

        Long next;

        try {
            ad cron = new ac(getPattern()).a(getStart(), TimeZone.getDefault());
            cron.a(getLast());
            // The result is null when no next time exists or when parsing or calculation throws.
            next = cron.b() ? cron.a() : null;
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
        return computeNextRun() - getLast();
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getTimeUntilNext() {
        // The difference is measured from the start of today, not from now.
        return computeNextRun() - TimeUtils.startOfTodayMillis();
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
