/*
 * Keeps a list of excluded paths for the current task in one table, with the task id stored in
 * rowId. addPath refuses a path that containsPath already finds and shows a toast instead of
 * inserting it. getPaths also prunes entries whose path no longer resolves to an existing
 * document. removePath deletes one path for the task, and clearRows deletes every path for the
 * task.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

/**
 * Paths excluded from organising, kept per task in the rowId column.
 */
public final class BlackListTable extends DbTable {
    public BlackListTable() {

        setName("blackListFilesTable");
        Column column = new Column();
        column.setName("rowId");
        column.setType(Column.ColumnType.typeInteger);
        addColumn(column);


        // No type is set for the path column, so it keeps whatever default Column supplies.
        column = new Column();
        column.setName("blackListPath");
        addColumn(column);
    }

    private ContentValues blackListValues(String path) {
        ContentValues cv = super.rowIdValues();
        putValue(cv, "blackListPath", path);
        return cv;
    }

    // Returns the stored paths that still resolve, removing the ones that no longer do.
    public ArrayList<String> getPaths() {
        ArrayList<ContentValues> values = selectRows("rowId = "
                + getTaskId());
        ArrayList<String> results = new ArrayList<>();

        for (ContentValues cv : values) {
            String file = cv.getAsString("blackListPath");

            // A null result from fromUriString is treated the same as a document that does not
            // exist, so the row is deleted in either case.
            android.support.v4.provider.DocumentFile df = FileUtils.fromUriString(getContext(), file);
            // A path that no longer exists drops the entry.
            if ((df == null) || (!df.exists())) {
                removePath(file);
                continue;
            }
            results.add(file);
        }

        return results;
    }

    public void removePath(String path) {
        // The path is quote-escaped before it goes inside the single-quoted literal, the same form
        // containsPath uses to match it.
        delete("blackListPath = '" + Column.escapeQuotes(path)
                + "' AND rowId = " + getTaskId());
    }

    public Boolean hasRows() {
        return exists("rowId = " + getTaskId());
    }

    public void clearRows() {
        delete("rowId = " + getTaskId());
    }

    public void addPath(String path) {
        // The lookup is limited to the current task id, so the same path can still be stored under
        // another task.
        Boolean already = containsPath(path);
        if (already) {
            DialogUtils.showToastByRes(getContext(), R.string.pathExists);
            return;
        }
        insert(blackListValues(path));
    }

    public Boolean containsPath(String path) {
        return exists("blackListPath = '" + Column.escapeQuotes(path)
                + "' AND rowId = " + getTaskId());
    }

}
