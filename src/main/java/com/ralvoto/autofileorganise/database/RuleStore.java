/*
 * Loads, saves, deletes, backs up and restores rename tasks. Each task is spread over several
 * tables keyed by its rowId: tasks, sources, interval, catalogue profiles, filter destinations and
 * custom name filters. Most operations first point a table at one task with setTaskId and then
 * read or write through it. In saveTask the task row must be written first, because that call
 * supplies the id the other tables are keyed by. exportTasks turns every loaded task into a JSON
 * backup whose task list is encrypted and hashed. importTasks rebuilds unsaved RenameJob objects
 * from such a backup and disables any task whose folders cannot be used or that came from another
 * device.
 */
package com.ralvoto.autofileorganise.database;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.LicenseActivator;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.database.table.DbTable;
import com.ralvoto.autofileorganise.database.table.CatalogueTable;
import com.ralvoto.autofileorganise.database.table.TasksTable;
import com.ralvoto.autofileorganise.database.table.SourcesTable;
import com.ralvoto.autofileorganise.database.table.FilterDestinationTable;
import com.ralvoto.autofileorganise.database.table.CustomFilterTable;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.model.RuleSet;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.Schedule;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.filters.DateFilter;
import com.ralvoto.autofileorganise.filters.NameFilter;
import com.ralvoto.autofileorganise.filters.SizeFilter;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.filters.RecentlyModifiedFilter;
import com.ralvoto.autofileorganise.operations.OperationType;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuleStore extends Database {
    /**
     * The schema version of the database file
     */
    public static final Integer VERSION = 4;

    public RuleStore() {
        setName("data.db");
    }

    /**
     * Selects only the rowId column of every task row, since the selection is null. Counting,
     * existence checks, loading all tasks and deleting all tasks build on this.
     */
    private ArrayList<ContentValues> queryRowIds() {
        String[] columns = {"rowId"};

        return getTasksTable().query(null, columns);
    }

    /**
     * Returns an empty list, after showing a toast, when deviceId is missing, when a same-device
     * hash does not match, or when any required key or value fails to parse. Otherwise it returns
     * one task per array entry, none of them saved to the database.
     */
    public ArrayList<RenameJob> importTasks(String backup) {
        ArrayList<RenameJob> tasks = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(backup);

            if (!object.has("deviceId")) {
                DialogUtils.showToastByRes(getContext(), R.string.backUpInvalidFile);

                return tasks;
            }

            // Only backups made on this device are verified against their hash
            if (object.getString("deviceId").contentEquals(LicenseActivator.getInstanceId())) {
                // The hash is taken over the still encrypted payload stored under getName(),
                // matching exportTasks, which hashes the encrypted string.
                String calculatedHash = AppUtils.computeHash(object.getString(getName()));

                if (!object.getString("hash").contentEquals(calculatedHash)) {
                    DialogUtils.showToastByRes(getContext(), R.string.backUpInvalidFile);

                    return tasks;
                }
            } else {
                // A backup from another device is only warned about; it skips the hash check and
                // is still imported, but its tasks are disabled further down.
                DialogUtils.showToastByRes(getContext(), R.string.backUpDifferentDevice);
            }

            String jsonArrayString = AppUtils.decrypt(object.getString(getName()));
            JSONArray array = new JSONArray(jsonArrayString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject taskObject = array.getJSONObject(i);

                RenameJob task = new RenameJob();
                task.setName(taskObject.getString("customName"));
                // Operation and conflict codes are stored as JSON ints and narrowed to byte.
                task.setOperation(OperationType.fromCode((byte) taskObject.getInt("organiseFile")));
                task.getConflictPolicy().setCode((byte) taskObject.getInt("conflictAction"));
                // Starts enabled. Each later check ANDs with the current value, so any failed
                // check leaves the task disabled.
                task.setEnabled(true);

                Schedule schedule = task.getSchedule();
                schedule.setRule(taskObject.getString("rule"));

                if (taskObject.has("lastRunTime")) {
                    schedule.setLastRunTime(taskObject.getLong("lastRunTime"));
                }

                schedule.setStartTime(taskObject.getLong("startTime"));

                JSONArray sourcePathArray = taskObject.getJSONArray("sourcePath");

                for (int j = 0; j < sourcePathArray.length(); j++) {
                    String sourcePath = sourcePathArray.getString(j);
                    android.support.v4.provider.DocumentFile documentFile = FileUtils.fromUriString(getContext(), sourcePath);
                    // A source folder that is missing, unreadable or not writable disables the
                    // task, but its path is still kept.
                    task.setEnabled(task.isEnabled() && documentFile.exists() & documentFile.canRead() && documentFile.canWrite());

                    task.getSourcePaths().add(sourcePathArray.getString(j));
                }

                JSONArray profileArray = taskObject.getJSONArray("Catalogue");

                for (int j = 0; j < profileArray.length(); j++) {
                    Profile profile = new Profile();

                    // exportTasks stores each profile as a JSON string inside the array, so each
                    // entry is parsed a second time.
                    JSONObject profileObject = new JSONObject(profileArray.getString(j));
                    profile.setId(profileObject.getInt("catalogueRowId"));
                    profile.setKeepHierarchy(profileObject.getBoolean("hierarchy"));
                    profile.setKeepParentFolder(profileObject.getBoolean("keepParentFolder"));
                    profile.setIncludeSubfolders(profileObject.getBoolean("subfolder"));
                    profile.setKeepEmptyFolders(profileObject.getBoolean("keepEmptyFolders"));
                    profile.setIncludeHiddenFiles(profileObject.getBoolean("includeHiddenFiles"));

                    JSONArray destinationArray = profileObject.getJSONArray("catalogueDestinationPath");

                    for (int k = 0; k < destinationArray.length(); k++) {
                        String destinationPath = destinationArray.getString(k);
                        android.support.v4.provider.DocumentFile documentFile = FileUtils.fromUriString(getContext(), destinationPath);
                        task.setEnabled(task.isEnabled() && documentFile.exists() && documentFile.canRead() && documentFile.canWrite());

                        profile.getDestinationPaths().add(destinationPath);
                    }

                    RuleSet filterRules = profile.getFilterRules();
                    // The value under "anyQualifies" goes to setMatchAll, mirroring exportTasks,
                    // which writes isMatchAll() under that key.
                    filterRules.setMatchAll(profileObject.getBoolean("anyQualifies"));

                    FileTypeFilter typeFilter = filterRules.getTypeFilter();

                    // Each filter block is keyed on its invert flag, because exportTasks writes a
                    // filter's keys only when that filter isConfigured(). A missing flag leaves
                    // the filter as the new Profile built it.
                    if (profileObject.has("invertFileTypes")) {
                        typeFilter.setArchiveEnabled(profileObject.getBoolean("catalogueArchive"));
                        typeFilter.setDocumentEnabled(profileObject.getBoolean("catalogueDocument"));
                        typeFilter.setImageEnabled(profileObject.getBoolean("catalogueImage"));
                        typeFilter.setAudioEnabled(profileObject.getBoolean("catalogueMusic"));
                        typeFilter.setOtherEnabled(profileObject.getBoolean("catalogueOther"));
                        typeFilter.setApkEnabled(profileObject.getBoolean("catalogueProgram"));
                        typeFilter.setVideoEnabled(profileObject.getBoolean("catalogueVideo"));
                        typeFilter.setInverted(profileObject.getBoolean("invertFileTypes"));
                    }

                    if (profileObject.has("invertFileNames")) {
                        NameFilter nameFilter = filterRules.getNameFilter();
                        nameFilter.setInverted(profileObject.getBoolean("invertFileNames"));
                        nameFilter.setMatchPath(profileObject.getBoolean("includePathInFilter"));

                        if (profileObject.has("catalogueCustom")) {
                            JSONArray customArray = profileObject.getJSONArray("catalogueCustom");
                            ArrayList<String> patterns = new ArrayList<>();
                            for (int k = 0; k < customArray.length(); k++) patterns.add(customArray.getString(k));
                            nameFilter.setPatterns(patterns);
                        }

                    }

                    if (profileObject.has("invertFileDate")) {
                        DateFilter dateFilter = filterRules.getDateFilter();

                        // "highestDate" maps to the end date and "lowestDate" to the start date.
                        // Either can be absent, leaving that bound unset.
                        if (profileObject.has("highestDate"))
                            dateFilter.setEndDate(profileObject.getLong("highestDate"));

                        if (profileObject.has("lowestDate"))
                            dateFilter.setStartDate(profileObject.getLong("lowestDate"));

                        dateFilter.setInverted(profileObject.getBoolean("invertFileDate"));
                    }

                    if (profileObject.has("invertFileSize")) {
                        SizeFilter sizeFilter = filterRules.getSizeFilter();

                        if (profileObject.has("highestSize"))
                            sizeFilter.setMaxSize(profileObject.getLong("highestSize"));

                        if (profileObject.has("lowestSize"))
                            sizeFilter.setMinSize(profileObject.getLong("lowestSize"));

                        sizeFilter.setInverted(profileObject.getBoolean("invertFileSize"));
                    }

                    if (profileObject.has("invertTimePeriod")) {
                        RecentlyModifiedFilter periodFilter = filterRules.getPeriodFilter();

                        if (profileObject.has("timePeriod"))
                            periodFilter.setDuration(profileObject.getLong("timePeriod"));

                        periodFilter.setInverted(profileObject.getBoolean("invertTimePeriod"));
                    }

                    task.getProfiles().add(profile);
                }

                // Tasks from a backup made on another device always end up disabled, whatever the
                // folder checks found.
                task.setEnabled(task.isEnabled() && object.getString("deviceId").contentEquals(LicenseActivator.getInstanceId()));

                tasks.add(task);
            }

        } catch (JSONException e) {
            // A missing required key or malformed JSON discards any tasks parsed so far, so a
            // partial import is never returned.
            DialogUtils.showToastByRes(getContext(), R.string.backUpInvalidFile);

            tasks = new ArrayList<>();
        }

        return tasks;
    }

    /**
     * Writes only the enabled flag of the task row matching the task's id.
     */
    public void updateEnabled(RenameJob task) {
        TasksTable tasksTable = getTasksTable();
        tasksTable.setTaskId(task.getId());
        tasksTable.updateEnabled(task.isEnabled());
    }

    /**
     * Removes every row whose rowId equals this task's id from each table that getTables() lists.
     */
    public void deleteById(Integer rowId) {
        ArrayList<DbTable> tables = getTables();

        for (DbTable table : tables) {
            table.delete("rowId = " + rowId);
        }
    }

    /**
     * Returns a new empty RenameJob when no task row has this id. Otherwise it assembles the task
     * from the sources, interval and catalogue tables.
     */
    public RenameJob loadTask(Integer rowId) {
        TasksTable tasksTable = getTasksTable();
        tasksTable.setTaskId(rowId);

        RenameJob task = tasksTable.getTask();

        if (task == null) return new RenameJob();

        SourcesTable sourcesTable = getSourcesTable();
        sourcesTable.setTaskId(rowId);
        task.setSourcePaths(sourcesTable.getSourcePaths());

        IntervalTable intervalTable = getIntervalTable();
        intervalTable.setTaskId(rowId);
        task.setSchedule(intervalTable.getSchedule());

        CatalogueTable catalogueTable = getCatalogueTable();
        catalogueTable.setTaskId(rowId);
        ArrayList<Profile> profiles = catalogueTable.getProfiles();

        // Name patterns and destination paths are looked up per profile, by the profile id within
        // this task.
        for (Profile profile : profiles) {
            CustomFilterTable customFilterTable = getCustomFilterTable();
            customFilterTable.setTaskId(rowId);
            profile.getFilterRules().getNameFilter().setPatterns(customFilterTable.getCustomTexts(profile.getId()));

            FilterDestinationTable destinationTable = getFilterDestinationTable();
            destinationTable.setTaskId(rowId);
            profile.setDestinationPaths(destinationTable.getDestinations(profile.getId()));
        }

        task.setProfiles(profiles);

        return task;
    }

    /**
     * Order matters here: the id returned by the tasks table is assigned first, and every other
     * table is keyed by it.
     */
    public void saveTask(RenameJob task) {
        TasksTable tasksTable = getTasksTable();
        tasksTable.setTaskId(task.getId());
        task.setId(tasksTable.saveTask(task));

        IntervalTable intervalTable = getIntervalTable();
        intervalTable.setTaskId(task.getId());
        intervalTable.saveSchedule(task.getSchedule());

        SourcesTable sourcesTable = getSourcesTable();
        sourcesTable.setTaskId(task.getId());
        sourcesTable.saveSourcePaths(task.getSourcePaths());

        CatalogueTable catalogueTable = getCatalogueTable();
        catalogueTable.setTaskId(task.getId());
        catalogueTable.saveProfiles(task.getProfiles());

        FilterDestinationTable destinationTable = getFilterDestinationTable();
        destinationTable.setTaskId(task.getId());
        // Destinations and custom filters for this task are cleared and then rewritten for every
        // current profile. Entries removed from a profile therefore do not remain in the database.
        destinationTable.clearRows();

        CustomFilterTable customFilterTable = getCustomFilterTable();
        customFilterTable.setTaskId(task.getId());
        customFilterTable.clearRows();

        for (Profile profile : task.getProfiles()) {
            destinationTable.saveDestinations(profile);
            customFilterTable.saveCustomFilters(profile);
        }
    }

    /**
     * Scans all task row ids one by one. A null rowId never matches, so the method returns false.
     */
    public Boolean taskExists(Integer rowId) {
        ArrayList<ContentValues> rowIds = queryRowIds();

        for (ContentValues values : rowIds) {
            if (values.getAsInteger("rowId").equals(rowId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes task by task through deleteById, so only row ids that have a task row are removed
     * from the other tables.
     */
    public void deleteAll() {
        ArrayList<ContentValues> rowIds = queryRowIds();

        for (ContentValues values : rowIds) {
            deleteById(values.getAsInteger("rowId"));
        }
    }

    /**
     * Loads the full task, with sources, schedule and profiles, for each row whose enabled column
     * is 1.
     */
    public ArrayList<RenameJob> loadEnabledTasks() {
        String[] columns = {"rowId"};

        ArrayList<ContentValues> rowIds = getTasksTable().query("enabled = 1", columns);
        ArrayList<RenameJob> tasks = new ArrayList<>();

        for (ContentValues values : rowIds) {
            tasks.add(loadTask(values.getAsInteger("rowId")));
        }

        return tasks;
    }

    public Boolean hasEnabledTasks() {
        return getTasksTable().exists("enabled = 1");
    }

    /**
     * True only when the tasks table has no rows at all.
     */
    public Boolean isEmpty() {
        return !getTasksTable().exists(null);
    }

    /**
     * Builds a JSON object holding deviceId, the encrypted task array under getName() and a hash
     * of that encrypted text. importTasks checks the hash when the device matches.
     */
    public String exportTasks() {
        ArrayList<RenameJob> tasks = loadAllTasks();
        JSONObject backUpFile = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for (RenameJob task : tasks) {
                JSONObject taskObject = new JSONObject();
                taskObject.put("rowId", task.getId());
                taskObject.put("customName", task.getName());
                taskObject.put("organiseFile", task.getOperation().getCode());
                taskObject.put("conflictAction", task.getConflictPolicy().getCode());
                taskObject.put("enabled", task.isEnabled());
                taskObject.put("rule", task.getSchedule().getRule());
                taskObject.put("lastRunTime", task.getSchedule().getLastRunTime());
                taskObject.put("startTime", task.getSchedule().getStartTime());

                JSONArray sourcePathArray = new JSONArray();
                for (String sourcePath : task.getSourcePaths()) {
                    sourcePathArray.put(sourcePath);
                }

                taskObject.put("sourcePath", sourcePathArray);

                JSONArray profileArray = new JSONArray();
                for (Profile profile : task.getProfiles()) {
                    JSONObject profileObject = new JSONObject();
                    profileObject.put("catalogueRowId", profile.getId());
                    profileObject.put("hierarchy", profile.isKeepHierarchy());
                    profileObject.put("keepParentFolder", profile.isKeepParentFolder());
                    profileObject.put("subfolder", profile.isIncludeSubfolders());
                    profileObject.put("keepEmptyFolders", profile.isKeepEmptyFolders());
                    profileObject.put("includeHiddenFiles", profile.isIncludeHiddenFiles());

                    JSONArray destinationArray = new JSONArray();
                    for (String destinationPath : profile.getDestinationPaths()) {
                        destinationArray.put(destinationPath);
                    }

                    profileObject.put("catalogueDestinationPath", destinationArray);

                    RuleSet filterRules = profile.getFilterRules();
                    profileObject.put("anyQualifies", filterRules.isMatchAll());

                    FileTypeFilter typeFilter = filterRules.getTypeFilter();

                    if (typeFilter.isConfigured()) {
                        profileObject.put("catalogueArchive", typeFilter.isArchiveEnabled());
                        profileObject.put("catalogueDocument", typeFilter.isDocumentEnabled());
                        profileObject.put("catalogueImage", typeFilter.isImageEnabled());
                        profileObject.put("catalogueMusic", typeFilter.isAudioEnabled());
                        profileObject.put("catalogueOther", typeFilter.isOtherEnabled());
                        profileObject.put("catalogueProgram", typeFilter.isApkEnabled());
                        profileObject.put("catalogueVideo", typeFilter.isVideoEnabled());
                        profileObject.put("invertFileTypes", typeFilter.isInverted());
                    }

                    NameFilter nameFilter = filterRules.getNameFilter();

                    if (nameFilter.isConfigured()) {
                        profileObject.put("invertFileNames", nameFilter.isInverted());
                        profileObject.put("includePathInFilter", nameFilter.getMatchPath());

                        JSONArray customArray = new JSONArray();

                        for (String pattern : profile.getFilterRules().getNameFilter().getPatterns()) {
                            customArray.put(pattern);
                        }

                        profileObject.put("catalogueCustom", customArray);
                    }

                    DateFilter dateFilter = filterRules.getDateFilter();

                    if (dateFilter.isConfigured()) {
                        profileObject.put("highestDate", dateFilter.getLatestDate());
                        profileObject.put("lowestDate", dateFilter.getEarliestDate());
                        profileObject.put("invertFileDate", dateFilter.isInverted());
                    }

                    SizeFilter sizeFilter = filterRules.getSizeFilter();

                    if (sizeFilter.isConfigured()) {
                        profileObject.put("highestSize", sizeFilter.getUpperBound());
                        profileObject.put("lowestSize", sizeFilter.getLowerBound());
                        profileObject.put("invertFileSize", sizeFilter.isInverted());
                    }

                    RecentlyModifiedFilter periodFilter = filterRules.getPeriodFilter();

                    if (periodFilter.isConfigured()) {
                        profileObject.put("timePeriod", periodFilter.getDuration());
                        profileObject.put("invertTimePeriod", periodFilter.isInverted());
                    }

                    // Profiles are added as JSON strings, not objects, which is why importTasks
                    // parses each one again.
                    profileArray.put(profileObject.toString());
                }

                taskObject.put("Catalogue", profileArray);
                array.put(taskObject);
            }

            backUpFile.put("deviceId", LicenseActivator.getInstanceId());
            String encryptedHash = AppUtils.encrypt(array.toString());
            backUpFile.put("hash", AppUtils.computeHash(encryptedHash));
            backUpFile.put(getName(), encryptedHash);

        } catch (JSONException e) {
            // ignore
        }

        return backUpFile.toString();
    }

    /**
     * Loads every task, one loadTask call per row id, in the order the tasks table returns them.
     */
    public ArrayList<RenameJob> loadAllTasks() {
        ArrayList<ContentValues> rowIds = queryRowIds();
        ArrayList<RenameJob> tasks = new ArrayList<>();

        for (ContentValues values : rowIds) {
            tasks.add(loadTask(values.getAsInteger("rowId")));
        }

        return tasks;
    }

    /**
     * Counts task rows by fetching all their row ids and taking the list size.
     */
    public Integer countTasks() {
        return queryRowIds().size();
    }
}
