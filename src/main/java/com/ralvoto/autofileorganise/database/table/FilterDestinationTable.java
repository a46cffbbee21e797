/*
 * Stores each profile's destination folder paths as rows of task id, profile id and path.
 * saveDestinations appends one row per path under profile.getId(), so it relies on the id that
 * CatalogueTable.saveProfiles sets. getDestinations returns the paths of one profile, and
 * clearRows deletes every destination row of the current task.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.model.Profile;

import java.util.ArrayList;

/**
 * Destination folders per profile, linked to a profile by catalogueRowId.
 */
public final class FilterDestinationTable extends DbTable {
    /**
     * The catalogueRowId column shares its name with CatalogueTable's key column, and it holds the
     * profile id that ties each destination to its profile.
     */
    public FilterDestinationTable() {
        setName("filterDestinationTable");
        Column column = new Column();
        column.setName("rowId");
        column.setType(Column.ColumnType.typeInteger);
        addColumn(column);

        column = new Column();
        column.setName("catalogueRowId");
        column.setType(Column.ColumnType.typeInteger);

        addColumn(column);

        column = new Column();
        column.setName("catalogueDestinationPath");
        addColumn(column);
    }

    /**
     * Both values go through putValue, which converts them according to each column's declared
     * type.
     */
    private ContentValues buildValues(Integer profileId, String destinationPath) {
        ContentValues cv = super.rowIdValues();
        putValue(cv, "catalogueRowId", profileId);
        putValue(cv, "catalogueDestinationPath", destinationPath);
        return cv;
    }

    public ArrayList<String> getDestinations(Integer profileId) {
        // Only the path column is selected, so distinct removes duplicate paths for the same profile.
        ArrayList<ContentValues> rows = query("rowId"
                        + " = " + getTaskId() + " AND "
                        + "catalogueRowId"
                        + " = " + profileId,
                new String[]{"catalogueDestinationPath"});

        ArrayList<String> results = new ArrayList<>();

        // Paths come back in the order the distinct query returns them, because no ordering is
        // requested.
        for (ContentValues row : rows) {
            String path = row.getAsString("catalogueDestinationPath");
            results.add(path);
        }
        return results;
    }

    /**
     * Removes the destinations of every profile in the task, not just one profile's.
     */
    public void clearRows() {
        delete("rowId = " + getTaskId());
    }

    /**
     * Appends one row per path; existing rows for the profile are not removed.
     */
    public void saveDestinations(Profile profile) {
        // Calling this again without clearRows doubles the stored rows, although getDestinations
        // still returns each path once.
        for (String path : profile.getDestinationPaths()) {
            insert(buildValues(profile.getId(), path));
        }
    }

}
