package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RuleSet;

import java.util.ArrayList;

/**
 * One row per rule profile; column names do not match the Profile fields they hold, so the mapping
 * in toValues and getRule must stay in step.
 */
public final class CatalogueTable extends DbTable {
    public CatalogueTable() {
        setName("catalogueTable");
        Column column = new Column();
        column.setName("rowId");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeInteger);
        addColumn(column);

        // The primary key; on insert it is left unset, so SQLite assigns it and insert returns it.
        column = new Column();
        column.setName("catalogueRowId");
        column.setNullable(true);
        column.setPrimaryKey(true);
        column.setType(Column.ColumnType.typeInteger);

        addColumn(column);

        column = new Column();
        column.setName("hierarchy");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("subfolder");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("keepEmptyFolders");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("keepParentFolder");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("invertFileNames");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("invertFileTypes");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("invertFileDate");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("invertFileSize");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("invertTimePeriod");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("anyQualifies");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("includePathInFilter");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("includeHiddenFiles");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("highestDate");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(column);

        column = new Column();
        column.setName("lowestDate");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(column);

        column = new Column();
        column.setName("highestSize");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(column);

        column = new Column();
        column.setName("lowestSize");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(column);

        column = new Column();
        column.setName("timePeriod");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeLong);
        addColumn(column);

        column = new Column();
        column.setName("catalogueArchive");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("catalogueDocument");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("catalogueImage");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("catalogueMusic");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("catalogueOther");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("catalogueProgram");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

        column = new Column();
        column.setName("catalogueVideo");
        column.setType(Column.ColumnType.typeBoolean);
        addColumn(column);

    }

    private Long insertRule(Profile se) {
        return insert2(toValues(se));
    }

    public ContentValues toValues(Profile se) {
        ContentValues cv = super.rowIdValues();

        putValue(cv, "catalogueArchive", se.getFilterRules().getTypeFilter().isArchive());
        putValue(cv, "catalogueDocument", se.getFilterRules().getTypeFilter().isDocument());
        putValue(cv, "catalogueImage", se.getFilterRules().getTypeFilter().isImage());

        putValue(cv, "catalogueMusic", se.getFilterRules().getTypeFilter().isMusic());
        putValue(cv, "catalogueOther", se.getFilterRules().getTypeFilter().isOther());
        putValue(cv, "catalogueProgram", se.getFilterRules().getTypeFilter().isProgram());
        putValue(cv, "catalogueVideo", se.getFilterRules().getTypeFilter().isVideo());
        putValue(cv, "invertFileTypes", se.getFilterRules().getTypeFilter().isInverted());

        putValue(cv, "hierarchy", se.isKeepHierarchy());
        // These pairs are stored under unrelated names, e.g. isEnabled under "subfolder"; getRule
        // reads them back under the same names.
        putValue(cv, "subfolder", se.isIncludeSubfolders());
        putValue(cv, "keepEmptyFolders", se.isKeepEmptyFolders());
        putValue(cv, "keepParentFolder", se.isKeepParentFolder());
        putValue(cv, "includeHiddenFiles", se.isIncludeHiddenFiles());
        putValue(cv, "invertFileNames", se.getFilterRules().getNameFilter().isInverted());
        putValue(cv, "includePathInFilter", se.getFilterRules().getNameFilter().getMatchPath());
        putValue(cv, "anyQualifies", se.getFilterRules().isMatchAll());

        putValue(cv, "highestDate", se.getFilterRules().getDateFilter().getLatestDate());
        putValue(cv, "lowestDate", se.getFilterRules().getDateFilter().getEarliestDate());
        putValue(cv, "invertFileDate", se.getFilterRules().getDateFilter().isInverted());

        // Name rule bounds go into the size columns and the size rule's period into timePeriod;
        // getRule reverses exactly this pairing.
        putValue(cv, "highestSize", se.getFilterRules().getSizeFilter().getUpperBound());
        putValue(cv, "lowestSize", se.getFilterRules().getSizeFilter().getLowerBound());
        putValue(cv, "invertFileSize", se.getFilterRules().getSizeFilter().isInverted());

        putValue(cv, "timePeriod", se.getFilterRules().getPeriodFilter().getDuration());
        putValue(cv, "invertTimePeriod", se.getFilterRules().getPeriodFilter().isInverted());
        return cv;
    }

    /**
     * Returns an empty Profile when no row matches the id for the current version.
     */
    public Profile getRule(Long semanticEntityId) {
        ArrayList<ContentValues> values = selectRows(
                "rowId = " + getVersion() + " AND "
                        + "catalogueRowId = " + semanticEntityId);

        Profile result = new Profile();

        if (!values.isEmpty()) {
            ContentValues cv = values.get(0);

            RuleSet rs = result.getFilterRules();

            // Booleans were stored as 0/1 integers; getAsBoolean turns those back into Boolean
            // values.
            rs.getTypeFilter().setArchive(cv.getAsBoolean("catalogueArchive"));
            rs.getTypeFilter().setDocument(cv.getAsBoolean("catalogueDocument"));
            rs.getTypeFilter().setImage(cv.getAsBoolean("catalogueImage"));
            rs.getTypeFilter().setMusic(cv.getAsBoolean("catalogueMusic"));
            rs.getTypeFilter().setOther(cv.getAsBoolean("catalogueOther"));
            rs.getTypeFilter().setProgram(cv.getAsBoolean("catalogueProgram"));
            rs.getTypeFilter().setVideo(cv.getAsBoolean("catalogueVideo"));
            rs.getTypeFilter().setInverted(cv.getAsBoolean("invertFileTypes"));

            rs.getDateFilter().setStartDate(cv.getAsLong("lowestDate"));
            rs.getDateFilter().setEndDate(cv.getAsLong("highestDate"));
            rs.getDateFilter().setInverted(cv.getAsBoolean("invertFileDate"));

            rs.getSizeFilter().setMinSize(cv.getAsLong("lowestSize"));
            rs.getSizeFilter().setMaxSize(cv.getAsLong("highestSize"));
            rs.getSizeFilter().setInverted(cv.getAsBoolean("invertFileSize"));

            rs.getPeriodFilter().setDuration(cv.getAsLong("timePeriod"));
            rs.getPeriodFilter().setInverted(cv.getAsBoolean("invertTimePeriod"));

            rs.getNameFilter().setInverted(cv.getAsBoolean("invertFileNames"));

            // isMatchAll was stored under "anyQualifies" and is read back from it unchanged.
            rs.setMatchAll(cv.getAsBoolean("anyQualifies"));
            rs.getNameFilter().setMatchPath(cv.getAsBoolean("includePathInFilter"));

            result.setKeepHierarchy(cv.getAsBoolean("hierarchy"));
            result.setIncludeSubfolders(cv.getAsBoolean("subfolder"));
            result.setKeepEmptyFolders(cv.getAsBoolean("keepEmptyFolders"));
            result.setKeepParentFolder(cv.getAsBoolean("keepParentFolder"));
            result.setIncludeHiddenFiles(cv.getAsBoolean("includeHiddenFiles"));
            // The seed is the row's primary key, which later links custom filters and
            // destinations.
            result.setId(cv.getAsInteger("catalogueRowId"));
        }
        return result;
    }

    public ArrayList<Profile> getRules() {
        // Only ids are fetched here; each profile then costs its own query in getRule.
        ArrayList<ContentValues> rows = query2("rowId"
                + " = " + getVersion(), new String[]{"catalogueRowId"});

        ArrayList<Profile> results = new ArrayList<>();

        for (ContentValues cv : rows) {
            Profile row = getRule(cv.getAsLong("catalogueRowId"));
            results.add(row);
        }
        return results;
    }

    // Replaces all stored rules and gives each rule the row id it was inserted under.
    public void saveRules(ArrayList<Profile> rules) {
        // Deleting first makes this a full replace; new rows get new primary keys, so ids held in
        // other tables must be resaved after this.
        delete2("rowId = " + getVersion());
        for (Profile series : rules) {
            Long rowId  = insertRule(series);
            // insert returns -1 on failure, which would be stored as the seed.
            series.setId(rowId.intValue());
        }
    }


}
