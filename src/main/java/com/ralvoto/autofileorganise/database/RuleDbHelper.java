/*
 * Creates and migrates the SQLite schema for the rule store file. onCreate builds every table that
 * RuleStore lists, so a fresh install lands directly on the current schema. onUpgrade walks
 * forward from the stored version. From version 1 it creates three tables, adds flag and range
 * columns to the catalogue table and converts each task's old interval and folder flags into
 * interval and catalogue rows. Versions 1 and 2 then both continue into the version 3 step, which
 * moves destination and custom-filter rows into their current tables. Version 4 needs no work.
 */
package com.ralvoto.autofileorganise.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.database.table.DbTable;
import com.ralvoto.autofileorganise.database.table.CatalogueTable;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.Schedule;

import java.util.ArrayList;

import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.RecurrenceRule;

class RuleDbHelper extends SQLiteOpenHelper {
    RuleDbHelper(Context context) {
        // The file name comes from a fresh RuleStore's getName(), and the version from
        // RuleStore.VERSION, which SQLiteOpenHelper compares with the file's stored version.
        super(context, new RuleStore().getName(), null, RuleStore.VERSION);
    }

    /**
     * Called only from the version 1 upgrade. It adds twelve boolean columns and five nullable
     * long columns to the catalogue table, issuing one ALTER TABLE per column.
     */
    private void addNewColumns(SQLiteDatabase db) {
        String catalogueTableName = new RuleStore().getCatalogueTable().getName();
        Column column;

        column = new Column();
        column.setName("hierarchy");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("subfolder");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("keepEmptyFolders");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("keepParentFolder");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("invertFileNames");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("invertFileTypes");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("invertFileDate");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("invertFileSize");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("invertTimePeriod");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("anyQualifies");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("includePathInFilter");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("includeHiddenFiles");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("highestDate");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("lowestDate");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("highestSize");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("lowestSize");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(db, catalogueTableName, column);

        column = new Column();
        column.setName("timePeriod");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(db, catalogueTableName, column);
    }

    /**
     * Builds the statement from the column's toString() definition, giving "alter table <table>
     * add column <definition> " followed, when notNullSql() is non-empty, by "default 0". Columns
     * whose notNullSql() is empty get no default clause.
     */
    private void addColumn(SQLiteDatabase db, String table, Column column) {
        String dbStatement = "alter table" + AppUtils.space() +
                table + AppUtils.space() +
                "add column" + AppUtils.space() +
                column.toString() + AppUtils.space();

        if (!column.notNullSql().isEmpty()) {
            // Default '0' or false for existing rows
            dbStatement += "default" + AppUtils.space() +
                    "0";
        }

        db.execSQL(dbStatement);
    }

    /**
     * Runs only when the file does not yet exist and issues one CREATE statement per table from
     * RuleStore.getTables().
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ArrayList<DbTable> tables = new RuleStore().getTables();
        for (DbTable table : tables) {
            db.execSQL(table.createTableSql());
        }
    }

    /**
     * Each case either re-enters onUpgrade at 3 or stops. So 1 and 2 both end with the version 3
     * table moves, 3 does only those moves, and 4 does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RuleStore store = new RuleStore();
        // Gives the store the connection being upgraded before its interval and catalogue tables
        // are used below.
        store.setDatabase(db);

        switch (oldVersion) {
            case 1:
                db.execSQL(store.getBlackListTable().createTableSql());
                db.execSQL(store.getHistoryTable().createTableSql());
                db.execSQL(store.getIntervalTable().createTableSql());
                addNewColumns(db);

                // These are the old per-task columns whose values are moved into the new interval
                // and catalogue rows.
                String[] columns = {
                        "rowId",
                        "lastRunTime",
                        "interval",
                        "hierarchy",
                        "subfolder",
                        "keepEmptyFolders",
                };

                // The first argument true makes this a DISTINCT query over the whole tasks table.
                Cursor cursor = db.query(true, store.getTasksTable().getName(), columns, null,
                        null, null, null, null, null);

                // On an empty table moveToFirst() leaves the position equal to getCount(), so the
                // loop body never runs. moveToNext() past the last row ends the loop the same way.
                cursor.moveToFirst();
                while (cursor.getPosition() < cursor.getCount()) {
                    int rowIdColumn = cursor.getColumnIndex("rowId");
                    Integer rowId = Column.readInteger(cursor, rowIdColumn);

                    Schedule schedule = new Schedule();
                    // Migrated schedules start at the current minute; only the last run time is
                    // carried over.
                    schedule.setStartTime(TimeUtils.currentMinuteMillis());

                    int lastRunTimeColumn = cursor.getColumnIndex("lastRunTime");
                    Long lastRunTime = Column.readLong(cursor, lastRunTimeColumn);

                    schedule.setLastRunTime(lastRunTime);

                    int intervalColumn = cursor.getColumnIndexOrThrow("interval");
                    Long runInterval = Column.readLong(cursor, intervalColumn);

                    // A task with no stored interval is treated as a 2 minute interval.
                    if (runInterval == null) {
                        runInterval = 2L;
                    }

                    TimeUtils.DurationParts durationParts;
                    // The stored interval is in minutes and is turned into milliseconds so
                    // DurationParts can split it.
                    durationParts = new TimeUtils.DurationParts(runInterval * TimeUtils.MILLIS_PER_MINUTE);

                    RecurrenceRule rRule;
                    Long intervalValue;

                    // Chooses the rule unit. If getMinutes() is 0 and the interval is at least 60
                    // minutes, the rule is HOURLY with interval runInterval / 60; a stored 180
                    // gives HOURLY with interval 3. A non-zero minute part keeps MINUTELY with the
                    // full minute count. Otherwise the rule is SECONDLY with the seconds part.
                    if (durationParts.getMinutes() == 0 && runInterval >= 60) {
                        rRule = new RecurrenceRule(Freq.HOURLY);
                        intervalValue = runInterval / 60;
                    } else if (durationParts.getMinutes() > 0) {
                        rRule = new RecurrenceRule(Freq.MINUTELY);
                        intervalValue = runInterval;
                    } else {
                        rRule = new RecurrenceRule(Freq.SECONDLY);
                        intervalValue = durationParts.getSeconds();
                    }

                    // The long interval is narrowed to int for RecurrenceRule.
                    rRule.setInterval(intervalValue.intValue());

                    schedule.setRule(rRule.toString());

                    // Writes the converted schedule under the task's rowId in the newly created
                    // interval table.
                    IntervalTable intervalTable = store.getIntervalTable();
                    intervalTable.setTaskId(rowId);
                    intervalTable.saveSchedule(schedule);

                    CatalogueTable catalogueTable = store.getCatalogueTable();
                    catalogueTable.setTaskId(rowId);

                    ArrayList<Profile> profiles = catalogueTable.getProfiles();

                    // Only the first catalogue profile of each task receives the three migrated
                    // folder flags.
                    Profile profile = profiles.get(0);

                    int hierarchyColumn = cursor.getColumnIndex("hierarchy");
                    profile.setKeepHierarchy(Column.readBoolean(cursor, hierarchyColumn));

                    int subfolderColumn = cursor.getColumnIndex("subfolder");
                    profile.setIncludeSubfolders(Column.readBoolean(cursor, subfolderColumn));

                    int keepEmptyFoldersColumn = cursor.getColumnIndex("keepEmptyFolders");
                    profile.setKeepEmptyFolders(Column.readBoolean(cursor, keepEmptyFoldersColumn));

                    int catalogueRowIdColumn = cursor.getColumnIndex("catalogueRowId");
                    // Limits the update to this task's row for that profile, for example rowId = 5
                    // AND catalogueRowId = 1.
                    String where = "rowId = " + rowId + " AND catalogueRowId = "
                            + profile.getId();

                    catalogueTable.update(catalogueTable.toValues(profile), where);

                    cursor.moveToNext();
                }
                cursor.close();
                // Continues at the version 3 step, skipping case 2, because the blacklist table
                // was already created above.
                onUpgrade(db, 3, newVersion);
                break;

            case 2:
                db.execSQL(store.getBlackListTable().createTableSql());
                // A version 2 file only lacks the blacklist table before the version 3 step.
                onUpgrade(db, 3, newVersion);
                break;

            case 3:
                // Each table move creates the new table, copies the rows, then drops the old
                // table. Dropping first would lose the rows.
                db.execSQL(store.getFilterDestinationTable().createTableSql());
                String sql = "INSERT INTO " + store.getFilterDestinationTable().getName() +
                        " (rowId, catalogueRowId, catalogueDestinationPath) " +
                        "SELECT rowId, catalogueRowId, catalogueDestinationPath " +
                        "FROM catalogueDestinationTable;";
                db.execSQL(sql);
                db.execSQL("DROP TABLE catalogueDestinationTable;");
                db.execSQL(store.getCustomFilterTable().createTableSql());
                sql = "INSERT INTO " + store.getCustomFilterTable().getName() +
                        " (rowId, catalogueRowId, catalogueCustom) " +
                        "SELECT rowId, catalogueRowId, catalogueCustom " +
                        "FROM customCatalogueTable;";
                db.execSQL(sql);
                db.execSQL("DROP TABLE customCatalogueTable;");
                break;

            case 4:
                break;

            default:
                // Any version outside 1 to 4, such as 0, stops the upgrade with an exception.
                throw new IllegalStateException("onUpgrade() with unknown oldVersion " + oldVersion);
        }
    }
}
