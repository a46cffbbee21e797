/*
 * Keeps one schedule per task: its rule text, start time and last run time, in rows tagged with
 * the current task id. getSchedule turns the row into a Schedule, saveSchedule writes a whole
 * Schedule by update or insert, and updateLastRunTime changes only the last run time. Every method
 * works on the task id current at the time of the call.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.database.Column.ColumnType;
import com.ralvoto.autofileorganise.model.Schedule;

import java.util.ArrayList;

public final class IntervalTable extends DbTable {

    public IntervalTable() {
        setName("intervalTable");
        Column rowId = new Column();
        rowId.setName("rowId");
        rowId.setNullable(true);
        rowId.setType(ColumnType.typeInteger);
        addColumn(rowId);
        Column rule = new Column();
        rule.setName("rule");
        addColumn(rule);
        Column lastRunTime = new Column();
        lastRunTime.setName("lastRunTime");
        lastRunTime.setType(ColumnType.typeLong);
        addColumn(lastRunTime);
        Column startTime = new Column();
        startTime.setName("startTime");
        startTime.setType(ColumnType.typeLong);
        addColumn(startTime);
    }

    /**
     * All three fields are written, so the update branch of saveSchedule overwrites each stored
     * value with the Schedule's current one.
     */
    private ContentValues toValues(Schedule schedule) {
        ContentValues cv = rowIdValues();
        putValue(cv, "rule", schedule.getRule());
        putValue(cv, "startTime", schedule.getStartTime());
        putValue(cv, "lastRunTime", schedule.getLastRunTime());
        return cv;
    }

    /**
     * With no row, a fresh Schedule with its default values is returned, never null. If several
     * rows match, only the first is read.
     */
    public Schedule getSchedule() {
        ArrayList<ContentValues> rows = selectRows("rowId = " + getTaskId());
        Schedule schedule = new Schedule();
        if (!rows.isEmpty()) {
            ContentValues row = rows.get(0);
            schedule.setRule(row.getAsString("rule"));
            schedule.setStartTime(row.getAsLong("startTime"));
            schedule.setLastRunTime(row.getAsLong("lastRunTime"));
        }
        return schedule;
    }

    /**
     * Updates the row for this task id if one exists, else inserts, so it keeps at most one write
     * per call for the current task id.
     */
    public void saveSchedule(Schedule schedule) {
        String where = "rowId = " + getTaskId();
        if (exists(where)) {
            update(toValues(schedule), where);
        } else {
            insert(toValues(schedule));
        }
    }

    /**
     * Only lastRunTime is put in the values, so rule and startTime stay as stored. This method
     * never inserts a row for a task id that has none.
     */
    public void updateLastRunTime(Long time) {
        ContentValues cv = new ContentValues();
        putValue(cv, "lastRunTime", time);
        update(cv, "rowId = " + getTaskId());
    }

}
