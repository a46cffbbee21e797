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

    private ContentValues toValues(Schedule interval) {
        ContentValues cv = rowIdValues();
        putValue(cv, "rule", interval.getRule());
        putValue(cv, "startTime", interval.getStartTime());
        putValue(cv, "lastRunTime", interval.getLastRunTime());
        return cv;
    }

    /**
     * With no matching row this returns a fresh Schedule with default fields, never null.
     */
    public Schedule getInterval() {
        ArrayList<ContentValues> rows = selectRows("rowId = " + getVersion());
        Schedule interval = new Schedule();
        if (!rows.isEmpty()) {
            ContentValues row = rows.get(0);
            interval.setRule(row.getAsString("rule"));
            interval.setStartTime(row.getAsLong("startTime"));
            interval.setLastRunTime(row.getAsLong("lastRunTime"));
        }
        return interval;
    }

    /**
     * Updates the row for this rowId if one exists, else inserts, so it keeps at most one write
     * per call for the current rowId.
     */
    public void saveInterval(Schedule interval) {
        String where = "rowId = " + getVersion();
        if (exists(where)) {
            update2(toValues(interval), where);
        } else {
            insert2(toValues(interval));
        }
    }

    /**
     * Only lastRunTime changes; with no matching row nothing is written, since there is no insert
     * fallback.
     */
    public void updateLastRunTime(Long time) {
        ContentValues cv = new ContentValues();
        putValue(cv, "lastRunTime", time);
        update2(cv, "rowId = " + getVersion());
    }

}
