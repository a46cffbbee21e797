package com.ralvoto.autofileorganise.database;

import android.content.Context;

import com.ralvoto.autofileorganise.database.table.BlackListTable;
import com.ralvoto.autofileorganise.database.table.CatalogueTable;
import com.ralvoto.autofileorganise.database.table.CustomFilterTable;
import com.ralvoto.autofileorganise.database.table.DbTable;
import com.ralvoto.autofileorganise.database.table.FilterDestinationTable;
import com.ralvoto.autofileorganise.database.table.HistoryTable;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.database.table.SourcesTable;
import com.ralvoto.autofileorganise.database.table.TasksTable;

import java.util.ArrayList;

/**
 * The tables are static, so every Database instance shares one set of table objects.
 */
public class Database extends DbTable {

    private static TasksTable logTable;
    private static SourcesTable preferenceTable;
    private static CatalogueTable fileTable;
    private static FilterDestinationTable ruleTable;
    private static CustomFilterTable scheduleTable;
    private static HistoryTable actionTable;
    private static BlackListTable settingTable;
    private static IntervalTable taskRunTable;

    private static ArrayList<DbTable> tables;

    public TasksTable getLogTable() {
        return logTable;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        for (DbTable table : getTables()) table.setContext(getContext());
    }

    public SourcesTable getPreferenceTable() {
        return preferenceTable;
    }

    public CatalogueTable getFileTable() {
        return fileTable;
    }

    public FilterDestinationTable getRuleTable() {
        return ruleTable;
    }

    public CustomFilterTable getScheduleTable() {
        return scheduleTable;
    }

    public HistoryTable getHistoryTable() {
        return actionTable;
    }

    public BlackListTable getBlackListTable() {
        return settingTable;
    }

    public IntervalTable getTaskRunTable() {
        return taskRunTable;
    }

    /**
     * Built lazily in a fixed order on first use; later calls return the same list.
     */
    public ArrayList<DbTable> getTables() {
        if (tables.isEmpty()) {
            tables.add(getLogTable());
            tables.add(getPreferenceTable());
            tables.add(getFileTable());
            tables.add(getRuleTable());
            tables.add(getScheduleTable());
            tables.add(getHistoryTable());
            tables.add(getBlackListTable());
            tables.add(getTaskRunTable());
        }
        return tables;
    }

    /**
     * Only the first instance creates the tables; later instances reuse the static ones, since the
     * else branch just assigns each field to itself.
     */
    public Database() {
        if (tables == null) {
            tables = new ArrayList<>();
            logTable = new TasksTable();
            preferenceTable = new SourcesTable();
            fileTable = new CatalogueTable();
            ruleTable = new FilterDestinationTable();
            scheduleTable = new CustomFilterTable();
            actionTable = new HistoryTable();
            settingTable = new BlackListTable();
            taskRunTable = new IntervalTable();
        } else {
            logTable = getLogTable();
            preferenceTable = getPreferenceTable();
            fileTable = getFileTable();
            ruleTable = getRuleTable();
            scheduleTable = getScheduleTable();
            actionTable = getHistoryTable();
            settingTable = getBlackListTable();
            taskRunTable = getTaskRunTable();
        }
    }

}
