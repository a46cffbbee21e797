/*
 * Stores each profile's folder flags, filter bounds and file-type switches as one row, tagged with
 * the current task id in rowId and identified by catalogueRowId. toValues flattens a Profile into
 * column values and getProfile rebuilds one from a row, so any column written by one has to be
 * read by the other. saveProfiles deletes every row for the task, reinserts the list and gives
 * each Profile the id its new row received. getProfiles fetches the task's ids and loads each
 * profile in turn. CustomFilterTable and FilterDestinationTable save their rows under
 * profile.getId(), so they depend on the ids saveProfiles sets.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.RuleSet;

import java.util.ArrayList;

/**
 * One row per profile; column names do not match the Profile fields they hold, so the mapping
 * in toValues and getProfile must stay in step.
 */
public final class CatalogueTable extends DbTable {
    /**
     * The column allows null, but every row inserted through toValues gets rowId from rowIdValues,
     * so rows saved here always carry a task id.
     */
    public CatalogueTable() {
        setName("catalogueTable");
        Column column = new Column();
        column.setName("rowId");
        column.setNullable(true);
        column.setType(Column.ColumnType.typeInteger);
        addColumn(column);

        // toValues never puts this column, so insert leaves its value to the database.
        // saveProfiles stores the row id that insert returns as the profile's id, and getProfile
        // reads the id back from this column.
        column = new Column();
        column.setName("catalogueRowId");
        column.setNullable(true);
        column.setPrimaryKey(true);
        column.setType(Column.ColumnType.typeInteger);

        addColumn(column);

        // Boolean columns are written as 1 or 0 by putValue and are read back through
        // Column.readBoolean.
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

        // The date, size and period columns are nullable longs, so a null bound in the Profile
        // becomes a NULL column through putValue's putNull branch.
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

        // Each of the seven catalogue columns holds one switch of the type filter; catalogueMusic
        // holds the audio switch and catalogueProgram holds the apk switch.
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

    /**
     * Returns the new row's id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    private Long insertProfile(Profile profile) {
        return insert(toValues(profile));
    }

    /**
     * Starts from rowIdValues, so the row is tagged with the current task. Each value is then
     * converted to its column's declared type by putValue.
     */
    public ContentValues toValues(Profile profile) {
        ContentValues cv = super.rowIdValues();

        putValue(cv, "catalogueArchive", profile.getFilterRules().getTypeFilter().isArchiveEnabled());
        putValue(cv, "catalogueDocument", profile.getFilterRules().getTypeFilter().isDocumentEnabled());
        putValue(cv, "catalogueImage", profile.getFilterRules().getTypeFilter().isImageEnabled());

        putValue(cv, "catalogueMusic", profile.getFilterRules().getTypeFilter().isAudioEnabled());
        putValue(cv, "catalogueOther", profile.getFilterRules().getTypeFilter().isOtherEnabled());
        putValue(cv, "catalogueProgram", profile.getFilterRules().getTypeFilter().isApkEnabled());
        putValue(cv, "catalogueVideo", profile.getFilterRules().getTypeFilter().isVideoEnabled());
        putValue(cv, "invertFileTypes", profile.getFilterRules().getTypeFilter().isInverted());

        putValue(cv, "hierarchy", profile.isKeepHierarchy());
        // getProfile reads these back under the same column names.
        putValue(cv, "subfolder", profile.isIncludeSubfolders());
        putValue(cv, "keepEmptyFolders", profile.isKeepEmptyFolders());
        putValue(cv, "keepParentFolder", profile.isKeepParentFolder());
        putValue(cv, "includeHiddenFiles", profile.isIncludeHiddenFiles());
        putValue(cv, "invertFileNames", profile.getFilterRules().getNameFilter().isInverted());
        putValue(cv, "includePathInFilter", profile.getFilterRules().getNameFilter().getMatchPath());
        // anyQualifies holds the result of isMatchAll, and getProfile writes it back through
        // setMatchAll.
        putValue(cv, "anyQualifies", profile.getFilterRules().isMatchAll());

        // The date filter's latest date goes to highestDate and its earliest date goes to
        // lowestDate.
        putValue(cv, "highestDate", profile.getFilterRules().getDateFilter().getLatestDate());
        putValue(cv, "lowestDate", profile.getFilterRules().getDateFilter().getEarliestDate());
        putValue(cv, "invertFileDate", profile.getFilterRules().getDateFilter().isInverted());

        // Size filter bounds go into the size columns and the period filter's duration into
        // timePeriod; getProfile reverses exactly this pairing.
        putValue(cv, "highestSize", profile.getFilterRules().getSizeFilter().getUpperBound());
        putValue(cv, "lowestSize", profile.getFilterRules().getSizeFilter().getLowerBound());
        putValue(cv, "invertFileSize", profile.getFilterRules().getSizeFilter().isInverted());

        putValue(cv, "timePeriod", profile.getFilterRules().getPeriodFilter().getDuration());
        putValue(cv, "invertTimePeriod", profile.getFilterRules().getPeriodFilter().isInverted());
        return cv;
    }

    /**
     * Returns an empty Profile when no row matches the id for the current task.
     */
    public Profile getProfile(Long profileId) {
        // The query matches both the task id and the profile id, so an id that belongs to another
        // task finds no row. Only the first matching row is used.
        ArrayList<ContentValues> values = selectRows(
                "rowId = " + getTaskId() + " AND "
                        + "catalogueRowId = " + profileId);

        // When no row matches, this freshly constructed Profile is returned unchanged.
        Profile result = new Profile();

        if (!values.isEmpty()) {
            ContentValues cv = values.get(0);

            RuleSet rules = result.getFilterRules();

            // Mirrors toValues column by column: catalogueMusic sets the audio switch and
            // catalogueProgram sets the apk switch.
            rules.getTypeFilter().setArchiveEnabled(cv.getAsBoolean("catalogueArchive"));
            rules.getTypeFilter().setDocumentEnabled(cv.getAsBoolean("catalogueDocument"));
            rules.getTypeFilter().setImageEnabled(cv.getAsBoolean("catalogueImage"));
            rules.getTypeFilter().setAudioEnabled(cv.getAsBoolean("catalogueMusic"));
            rules.getTypeFilter().setOtherEnabled(cv.getAsBoolean("catalogueOther"));
            rules.getTypeFilter().setApkEnabled(cv.getAsBoolean("catalogueProgram"));
            rules.getTypeFilter().setVideoEnabled(cv.getAsBoolean("catalogueVideo"));
            rules.getTypeFilter().setInverted(cv.getAsBoolean("invertFileTypes"));

            // lowestDate becomes the start date and highestDate the end date, which reverses the
            // earliest/latest pairing in toValues.
            rules.getDateFilter().setStartDate(cv.getAsLong("lowestDate"));
            rules.getDateFilter().setEndDate(cv.getAsLong("highestDate"));
            rules.getDateFilter().setInverted(cv.getAsBoolean("invertFileDate"));

            // lowestSize becomes the minimum and highestSize the maximum, which reverses the
            // lower/upper bound pairing in toValues.
            rules.getSizeFilter().setMinSize(cv.getAsLong("lowestSize"));
            rules.getSizeFilter().setMaxSize(cv.getAsLong("highestSize"));
            rules.getSizeFilter().setInverted(cv.getAsBoolean("invertFileSize"));

            rules.getPeriodFilter().setDuration(cv.getAsLong("timePeriod"));
            rules.getPeriodFilter().setInverted(cv.getAsBoolean("invertTimePeriod"));

            rules.getNameFilter().setInverted(cv.getAsBoolean("invertFileNames"));

            rules.setMatchAll(cv.getAsBoolean("anyQualifies"));
            rules.getNameFilter().setMatchPath(cv.getAsBoolean("includePathInFilter"));

            result.setKeepHierarchy(cv.getAsBoolean("hierarchy"));
            result.setIncludeSubfolders(cv.getAsBoolean("subfolder"));
            result.setKeepEmptyFolders(cv.getAsBoolean("keepEmptyFolders"));
            result.setKeepParentFolder(cv.getAsBoolean("keepParentFolder"));
            result.setIncludeHiddenFiles(cv.getAsBoolean("includeHiddenFiles"));
            // The id is the row's primary key, which later links custom filters and
            // destinations.
            result.setId(cv.getAsInteger("catalogueRowId"));
        }
        return result;
    }

    public ArrayList<Profile> getProfiles() {
        // Only ids are fetched here; each profile then costs its own query in getProfile.
        ArrayList<ContentValues> rows = query("rowId"
                + " = " + getTaskId(), new String[]{"catalogueRowId"});

        // Profiles come back in the order the distinct id query returns them, because no ordering
        // is requested.
        ArrayList<Profile> results = new ArrayList<>();

        for (ContentValues cv : rows) {
            // getAsLong turns the value read from the integer column into the Long that getProfile
            // expects.
            Profile profile = getProfile(cv.getAsLong("catalogueRowId"));
            results.add(profile);
        }
        return results;
    }

    // Replaces all stored profiles and gives each profile the row id it was inserted under.
    public void saveProfiles(ArrayList<Profile> profiles) {
        // Deleting first means any profile left out of the list is removed for good. Each saved
        // profile's id is then replaced by its new row's id, so ids held before this call may no
        // longer be valid.
        delete("rowId = " + getTaskId());
        for (Profile profile : profiles) {
            // insertProfile builds the row with toValues, which does not include the profile's
            // current id.
            Long rowId  = insertProfile(profile);
            // insert returns -1 on failure, which would be stored as the id.
            profile.setId(rowId.intValue());
        }
    }


}
