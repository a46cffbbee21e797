/*
 * Stores the file moves of each task and reads them back, one row per moved file, tagged with the
 * current task id through rowIdValues(). insert turns a Target into a row; getEntries rebuilds
 * Targets for the current task id. Reading also prunes: any row whose destination no longer
 * resolves to an existing file is deleted while the list is built. Because hasEntries goes through
 * getEntries, calling it prunes in the same way.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.database.Column.ColumnType;
import com.ralvoto.autofileorganise.model.Target;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

public final class HistoryTable extends DbTable {

    /**
     * rowId is a nullable integer and startTime a long. sourcePath and catalogueDestinationPath
     * set no type, so they keep whatever Column gives by default.
     */
    public HistoryTable() {
        setName("historyTable");
        Column rowId = new Column();
        rowId.setName("rowId");
        rowId.setNullable(true);
        rowId.setType(ColumnType.typeInteger);
        addColumn(rowId);
        Column sourcePath = new Column();
        sourcePath.setName("sourcePath");
        addColumn(sourcePath);
        Column catDestinationPath = new Column();
        catDestinationPath.setName("catalogueDestinationPath");
        addColumn(catDestinationPath);
        Column startTime = new Column();
        startTime.setName("startTime");
        startTime.setType(ColumnType.typeLong);
        addColumn(startTime);
    }

    /**
     * startTime is stored with each row because deleteByStartTime later uses it to pick out a
     * single entry.
     */
    private ContentValues toValues(Target target) {
        ContentValues cv = rowIdValues();
        putValue(cv, "startTime", target.getTime());
        putValue(cv, "sourcePath", target.getSourcePath());
        putValue(cv, "catalogueDestinationPath", target.getDestinationPath());
        return cv;
    }

    public void clearRows() {
        // Removes the rows whose rowId matches this table's current task id.
        delete("rowId = " + getTaskId());
    }

    public void insert(Target entry) {
        insert(toValues(entry));
    }

    /**
     * Deletes rows of every task whose startTime is strictly below the given time; the added 0
     * leaves the compared value unchanged. For example, a time of 1000 removes a row at 999 but
     * keeps one at 1000.
     */
    public void deleteBefore(Long time) {
        delete("(startTime + " + 0 + ") < " + time);
    }

    /**
     * This builds the full list, so it also deletes stale rows as a side effect.
     */
    public Boolean hasEntries() {
        return !getEntries().isEmpty();
    }

    /**
     * The condition has no rowId term, so a matching startTime is removed under every task id, not
     * only the current one.
     */
    public void deleteByStartTime(Long startTime) {
        delete("startTime = '" + startTime.toString() + "'");
    }

    public ArrayList<Target> getEntries() {
        ArrayList<Target> entries = new ArrayList<>();
        ArrayList<ContentValues> rows = selectRows("rowId = " + getTaskId());
        for (ContentValues row : rows) {
            Target target = new Target();
            target.setTime(row.getAsLong("startTime"));
            target.setSourcePath(row.getAsString("sourcePath"));
            target.setDestinationPath(row.getAsString("catalogueDestinationPath"));
            // The destination is resolved from the stored folder path; an empty path or a null
            // result counts as unusable.
            android.support.v4.provider.DocumentFile destination = target.getDestinationPath().isEmpty() ? null :
                    FileUtils.fromUriString(getContext(), target.getDestinationPath());
            // Only a destination that exists and is a plain file keeps the entry; a missing
            // destination or a directory sends the row to deletion.
            if (destination != null && destination.exists() && destination.isFile()) {
                entries.add(target);
            } else {
                // the destination can no longer be used, so the entry is dropped
                deleteByStartTime(target.getTime());
            }
        }
        return entries;
    }

}
