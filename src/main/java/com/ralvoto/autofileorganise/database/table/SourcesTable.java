package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.database.Column.ColumnType;

import java.util.ArrayList;

public final class SourcesTable extends DbTable {

    public SourcesTable() {
        setName("sourcesTable");
        Column rowId = new Column();
        rowId.setName("rowId");
        rowId.setType(ColumnType.typeInteger);
        addColumn(rowId);
        Column sourcePath = new Column();
        sourcePath.setName("sourcePath");
        addColumn(sourcePath);
    }

    /**
     * Builds the values for one row: the current task id plus the given path.
     */
    private ContentValues toValues(String path) {
        ContentValues cv = rowIdValues();
        putValue(cv, "sourcePath", path);
        return cv;
    }

    public ArrayList<String> getSourcePaths() {
        ArrayList<ContentValues> rows = selectRows("rowId = " + getTaskId());
        ArrayList<String> paths = new ArrayList<>();
        for (ContentValues row : rows) {
            paths.add(row.getAsString("sourcePath"));
        }
        return paths;
    }

    /**
     * Replaces the list: every row for this task id is deleted first, then one row per path is
     * inserted. An empty list leaves no rows, and duplicates are stored as given.
     */
    public void saveSourcePaths(ArrayList<String> sourcePaths) {
        delete("rowId = " + getTaskId());
        for (String path : sourcePaths) {
            insert(toValues(path));
        }
    }

}
