package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.model.Profile;

import java.util.ArrayList;

/**
 * Free-text filter values per rule, linked to a rule by catalogueRowId.
 */
public final class CustomFilterTable extends DbTable {

    public CustomFilterTable() {

        setName("customFilterTable");
        Column column = new Column();
        column.setName("rowId");
        column.setType(Column.ColumnType.typeInteger);
        addColumn(column);

        // Holds the rule's seed; no foreign key ties it to catalogueTable.
        column = new Column();
        column.setName("catalogueRowId");
        column.setType(Column.ColumnType.typeInteger);

        addColumn(column);

        column = new Column();
        column.setName("catalogueCustom");
        addColumn(column);
    }

    private ContentValues buildValues(Integer catalogueRowId, String custom) {
        ContentValues cv = super.rowIdValues();
        putValue(cv, "catalogueRowId", catalogueRowId);
        putValue(cv, "catalogueCustom", custom);
        return cv;
    }

    /**
     * Because query2 is distinct, repeated identical texts for one rule come back once.
     */
    public ArrayList<String> getCustomTexts(Integer catalogueRowId) {
        ArrayList<ContentValues> values = selectRows(
                "rowId = " + getVersion() + " AND "
                        + "catalogueRowId = " + catalogueRowId);

        ArrayList<String> results = new ArrayList<>();
        for (ContentValues cv : values) {
            results.add(cv.getAsString("catalogueCustom"));
        }
        return results;
    }

    public void clearRows() {
        delete2("rowId = " + getVersion());
    }

    /**
     * Only appends; call clearRows first to avoid duplicating earlier entries.
     */
    public void saveCustomFilters(Profile se) {
        for (String custom : se.getFilterRules().getNameFilter().getPatterns()) {
            insert2(buildValues(se.getId(), custom));
        }
    }
}
