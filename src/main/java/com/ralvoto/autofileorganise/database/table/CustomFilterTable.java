/*
 * Stores each profile's name-filter patterns as rows of task id, profile id and pattern text.
 * saveCustomFilters appends one row per pattern under profile.getId(), so it needs the id that
 * CatalogueTable.saveProfiles assigns. getCustomTexts reads the patterns of one profile, and
 * clearRows removes every pattern for the task.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.model.Profile;

import java.util.ArrayList;

/**
 * Name filter patterns per profile, linked to a profile by catalogueRowId.
 */
public final class CustomFilterTable extends DbTable {

    public CustomFilterTable() {

        setName("customFilterTable");
        Column column = new Column();
        column.setName("rowId");
        column.setType(Column.ColumnType.typeInteger);
        addColumn(column);

        // Holds the profile's id; no foreign key ties it to catalogueTable.
        column = new Column();
        column.setName("catalogueRowId");
        column.setType(Column.ColumnType.typeInteger);

        addColumn(column);

        column = new Column();
        column.setName("catalogueCustom");
        addColumn(column);
    }

    /**
     * Both values are converted by putValue according to each column's declared type.
     */
    private ContentValues buildValues(Integer catalogueRowId, String custom) {
        ContentValues cv = super.rowIdValues();
        putValue(cv, "catalogueRowId", catalogueRowId);
        putValue(cv, "catalogueCustom", custom);
        return cv;
    }

    /**
     * Because query is distinct, repeated identical texts for one profile come back once.
     */
    public ArrayList<String> getCustomTexts(Integer catalogueRowId) {
        // Filtering on both the task id and the profile id keeps out patterns that belong to other
        // profiles or tasks.
        ArrayList<ContentValues> values = selectRows(
                "rowId = " + getTaskId() + " AND "
                        + "catalogueRowId = " + catalogueRowId);

        ArrayList<String> results = new ArrayList<>();
        for (ContentValues cv : values) {
            results.add(cv.getAsString("catalogueCustom"));
        }
        return results;
    }

    /**
     * Removes the patterns of every profile in the task, not just one profile's.
     */
    public void clearRows() {
        delete("rowId = " + getTaskId());
    }

    /**
     * Nothing is deleted first, so calling this twice without clearRows stores each pattern twice,
     * although getCustomTexts still returns a repeated text once.
     */
    public void saveCustomFilters(Profile profile) {
        for (String custom : profile.getFilterRules().getNameFilter().getPatterns()) {
            insert(buildValues(profile.getId(), custom));
        }
    }
}
