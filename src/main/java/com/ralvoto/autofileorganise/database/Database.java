/*
 * Groups the app's eight table objects and passes them a shared Android Context. The tables are
 * held in static fields, so every Database instance works on the same table objects, which the
 * first constructor call creates. getTables fills a static list lazily in a fixed order, and
 * setContext uses that list to give each table the context set on this object.
 */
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

public class Database extends DbTable {

    /**
     * Static: shared by every Database instance and set by the first constructor call.
     */
    private static TasksTable tasksTable;
    private static SourcesTable sourcesTable;
    private static CatalogueTable catalogueTable;
    private static FilterDestinationTable filterDestinationTable;
    private static CustomFilterTable customFilterTable;
    private static HistoryTable historyTable;
    private static BlackListTable blackListTable;
    private static IntervalTable intervalTable;

    /**
     * Created empty by the first constructor call and filled on the first getTables call.
     */
    private static ArrayList<DbTable> tables;

    public TasksTable getTasksTable() {
        return tasksTable;
    }

    @Override
    public void setContext(Context context) {
        // The base context is set first so the getContext call below returns it for each table.
        super.setContext(context);
        for (DbTable table : getTables()) table.setContext(getContext());
    }

    public SourcesTable getSourcesTable() {
        return sourcesTable;
    }

    public CatalogueTable getCatalogueTable() {
        return catalogueTable;
    }

    public FilterDestinationTable getFilterDestinationTable() {
        return filterDestinationTable;
    }

    public CustomFilterTable getCustomFilterTable() {
        return customFilterTable;
    }

    public HistoryTable getHistoryTable() {
        return historyTable;
    }

    public BlackListTable getBlackListTable() {
        return blackListTable;
    }

    public IntervalTable getIntervalTable() {
        return intervalTable;
    }

    public ArrayList<DbTable> getTables() {
        // Filled only while empty, so repeated calls return the same eight tables in the same
        // order without duplicates.
        if (tables.isEmpty()) {
            tables.add(getTasksTable());
            tables.add(getSourcesTable());
            tables.add(getCatalogueTable());
            tables.add(getFilterDestinationTable());
            tables.add(getCustomFilterTable());
            tables.add(getHistoryTable());
            tables.add(getBlackListTable());
            tables.add(getIntervalTable());
        }
        return tables;
    }

    public Database() {
        // A null list marks the first construction; only then are the table objects created.
        if (tables == null) {
            tables = new ArrayList<>();
            tasksTable = new TasksTable();
            sourcesTable = new SourcesTable();
            catalogueTable = new CatalogueTable();
            filterDestinationTable = new FilterDestinationTable();
            customFilterTable = new CustomFilterTable();
            historyTable = new HistoryTable();
            blackListTable = new BlackListTable();
            intervalTable = new IntervalTable();
        } else {
            // Later instances assign each static field to its own current value, so the existing
            // tables are kept.
            tasksTable = getTasksTable();
            sourcesTable = getSourcesTable();
            catalogueTable = getCatalogueTable();
            filterDestinationTable = getFilterDestinationTable();
            customFilterTable = getCustomFilterTable();
            historyTable = getHistoryTable();
            blackListTable = getBlackListTable();
            intervalTable = getIntervalTable();
        }
    }

}
