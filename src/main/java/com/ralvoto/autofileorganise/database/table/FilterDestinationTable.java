package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.model.Profile;

import java.util.ArrayList;

/**
 * Destination folders per rule, linked to a rule by catalogueRowId.
 */
public final class FilterDestinationTable extends DbTable {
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

    private ContentValues buildValues(Integer seedId, String destinationPath) {
        ContentValues cv = super.rowIdValues();
        putValue(cv, "catalogueRowId", seedId);
        putValue(cv, "catalogueDestinationPath", destinationPath);
        return cv;
    }

    public ArrayList<String> getDestinations(Integer seedId) {
        // Only the path column is selected, so distinct removes duplicate paths for the same seed.
        ArrayList<ContentValues> rows = query2("rowId"
                        + " = " + getVersion() + " AND "
                        + "catalogueRowId"
                        + " = " + seedId,
                new String[]{"catalogueDestinationPath"});

        ArrayList<String> results = new ArrayList<>();

        for (ContentValues row : rows) {
            String path = row.getAsString("catalogueDestinationPath");
            results.add(path);
        }
        return results;
    }

    public void clearRows() {
        delete2("rowId = " + getVersion());
    }

    /**
     * Appends one row per path; existing rows for the seed are not removed.
     */
    public void saveDestinations(Profile seed) {
        for (String path : seed.getDestinationPaths()) {
            insert2(buildValues(seed.getId(), path));
        }
    }

}
