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

        putValue(cv, "catalogueArchive", se.getFilterRules().getTypeRule().isArchive());
        putValue(cv, "catalogueDocument", se.getFilterRules().getTypeRule().isDocument());
        putValue(cv, "catalogueImage", se.getFilterRules().getTypeRule().isImage());

        putValue(cv, "catalogueMusic", se.getFilterRules().getTypeRule().isMusic());
        putValue(cv, "catalogueOther", se.getFilterRules().getTypeRule().isOther());
        putValue(cv, "catalogueProgram", se.getFilterRules().getTypeRule().isProgram());
        putValue(cv, "catalogueVideo", se.getFilterRules().getTypeRule().isVideo());
        putValue(cv, "invertFileTypes", se.getFilterRules().getTypeRule().isInverted());

        putValue(cv, "hierarchy", se.isKeepHierarchy());
        // These pairs are stored under unrelated names, e.g. isEnabled under "subfolder"; getRule
        // reads them back under the same names.
        putValue(cv, "subfolder", se.isIncludeSubfolders());
        putValue(cv, "keepEmptyFolders", se.isKeepEmptyFolders());
        putValue(cv, "keepParentFolder", se.isKeepParentFolder());
        putValue(cv, "includeHiddenFiles", se.isIncludeHiddenFiles());
        putValue(cv, "invertFileNames", se.getFilterRules().getActionRule().isInverted());
        putValue(cv, "includePathInFilter", se.getFilterRules().getActionRule().getMatchPath());
        putValue(cv, "anyQualifies", se.getFilterRules().isMatchAll());

        putValue(cv, "highestDate", se.getFilterRules().getDateRule().getLatestDate());
        putValue(cv, "lowestDate", se.getFilterRules().getDateRule().getEarliestDate());
        putValue(cv, "invertFileDate", se.getFilterRules().getDateRule().isInverted());

        // Name rule bounds go into the size columns and the size rule's period into timePeriod;
        // getRule reverses exactly this pairing.
        putValue(cv, "highestSize", se.getFilterRules().getNameRule().getUpperBound());
        putValue(cv, "lowestSize", se.getFilterRules().getNameRule().getLowerBound());
        putValue(cv, "invertFileSize", se.getFilterRules().getNameRule().isInverted());

        putValue(cv, "timePeriod", se.getFilterRules().getSizeRule().getDuration());
        putValue(cv, "invertTimePeriod", se.getFilterRules().getSizeRule().isInverted());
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
            rs.getTypeRule().setArchive(cv.getAsBoolean("catalogueArchive"));
            rs.getTypeRule().setDocument(cv.getAsBoolean("catalogueDocument"));
            rs.getTypeRule().setImage(cv.getAsBoolean("catalogueImage"));
            rs.getTypeRule().setMusic(cv.getAsBoolean("catalogueMusic"));
            rs.getTypeRule().setOther(cv.getAsBoolean("catalogueOther"));
            rs.getTypeRule().setProgram(cv.getAsBoolean("catalogueProgram"));
            rs.getTypeRule().setVideo(cv.getAsBoolean("catalogueVideo"));
            rs.getTypeRule().setInverted(cv.getAsBoolean("invertFileTypes"));

            rs.getDateRule().setStartDate(cv.getAsLong("lowestDate"));
            rs.getDateRule().setEndDate(cv.getAsLong("highestDate"));
            rs.getDateRule().setInverted(cv.getAsBoolean("invertFileDate"));

            rs.getNameRule().setMinSize(cv.getAsLong("lowestSize"));
            rs.getNameRule().setMaxSize(cv.getAsLong("highestSize"));
            rs.getNameRule().setInverted(cv.getAsBoolean("invertFileSize"));

            rs.getSizeRule().setDuration(cv.getAsLong("timePeriod"));
            rs.getSizeRule().setInverted(cv.getAsBoolean("invertTimePeriod"));

            rs.getActionRule().setInverted(cv.getAsBoolean("invertFileNames"));

            // isMatchAll was stored under "anyQualifies" and is read back from it unchanged.
            rs.setMatchAll(cv.getAsBoolean("anyQualifies"));
            rs.getActionRule().setMatchPath(cv.getAsBoolean("includePathInFilter"));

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
