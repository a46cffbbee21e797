package com.ralvoto.autofileorganise.database;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.LicenseActivator;
import com.ralvoto.autofileorganise.MessageUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.database.table.DbTable;
import com.ralvoto.autofileorganise.database.table.FileTable;
import com.ralvoto.autofileorganise.database.table.LogTable;
import com.ralvoto.autofileorganise.database.table.PreferenceTable;
import com.ralvoto.autofileorganise.database.table.RuleTable;
import com.ralvoto.autofileorganise.database.table.ScheduleTable;
import com.ralvoto.autofileorganise.database.table.TaskRunTable;
import com.ralvoto.autofileorganise.model.FilterRules;
import com.ralvoto.autofileorganise.model.Profile;
import com.ralvoto.autofileorganise.model.Schedule;
import com.ralvoto.autofileorganise.model.Task;
import com.ralvoto.autofileorganise.model.filter.FileDateFilter;
import com.ralvoto.autofileorganise.model.filter.FileNameFilter;
import com.ralvoto.autofileorganise.model.filter.FileSizeFilter;
import com.ralvoto.autofileorganise.filters.FileTypeFilter;
import com.ralvoto.autofileorganise.model.filter.TimePeriodFilter;
import com.ralvoto.autofileorganise.model.type.OrganiseType;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuleStore extends Database {
    public RuleStore() {
        setName("data.db");
        setVersion(4);
    }

    private ArrayList<ContentValues> queryRowIds() {
        String[] columns = {"rowId"};

        return getLogTable().query2(null, columns);
    }

    public ArrayList<Task> findColumn(String string) {
        ArrayList<Task> tasks = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(string);

            if (!object.has("deviceId")) {
                MessageUtils.show(getContext(), (Integer) R.string.backUpInvalidFile);

                return tasks;
            }

            // Only backups made on this device are verified against their hash
            if (object.getString("deviceId").contentEquals(LicenseActivator.getDeviceId())) {
                String calculatedHash = AppUtils.computeHash(object.getString(getName()));

                if (!object.getString("hash").contentEquals(calculatedHash)) {
                    MessageUtils.show(getContext(), (Integer) R.string.backUpInvalidFile);

                    return tasks;
                }
            } else {
                MessageUtils.show(getContext(), (Integer) R.string.backUpDifferentDevice);
            }

            String jsonArrayString = AppUtils.decrypt(object.getString(getName()));
            JSONArray array = new JSONArray(jsonArrayString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject taskObject = array.getJSONObject(i);

                Task task = new Task();
                task.setCustomName(taskObject.getString("customName"));
                task.setOperationType(OrganiseType.fromCode((byte) taskObject.getInt("organiseFile")));
                task.getConflictAction().setCode((byte) taskObject.getInt("conflictAction"));
                task.setEnabled(true);

                Schedule schedule = task.getSchedule();
                schedule.setPattern(taskObject.getString("rule"));

                if (taskObject.has("lastRunTime")) {
                    schedule.setLastRunTime(taskObject.getLong("lastRunTime"));
                }

                schedule.setStartTime(taskObject.getLong("startTime"));

                JSONArray sourcePathArray = taskObject.getJSONArray("sourcePath");

                for (int j = 0; j < sourcePathArray.length(); j++) {
                    String sourcePath = sourcePathArray.getString(j);
                    android.support.v4.f.a_2 documentFile = FileUtils.fromUriString(getContext(), sourcePath);
                    task.setEnabled(task.isEnabled() && documentFile.k() & documentFile.h() && documentFile.i());

                    task.getSourcePaths().add(sourcePathArray.getString(j));
                }

                JSONArray fileArray = taskObject.getJSONArray("Catalogue");

                for (int j = 0; j < fileArray.length(); j++) {
                    Profile file = new Profile();

                    JSONObject fileObject = new JSONObject(fileArray.getString(j));
                    file.setRowId(fileObject.getInt("catalogueRowId"));
                    file.setHierarchy(fileObject.getBoolean("hierarchy"));
                    file.setKeepParentFolder(fileObject.getBoolean("keepParentFolder"));
                    file.setSubfolder(fileObject.getBoolean("subfolder"));
                    file.setKeepEmptyFolders(fileObject.getBoolean("keepEmptyFolders"));
                    file.setIncludeHiddenFiles(fileObject.getBoolean("includeHiddenFiles"));

                    JSONArray destinationArray = fileObject.getJSONArray("catalogueDestinationPath");

                    for (int k = 0; k < destinationArray.length(); k++) {
                        String destinationPath = destinationArray.getString(k);
                        android.support.v4.f.a_2 documentFile = FileUtils.fromUriString(getContext(), destinationPath);
                        task.setEnabled(task.isEnabled() && documentFile.k() && documentFile.h() && documentFile.i());

                        file.getDestinationPaths().add(destinationPath);
                    }

                    FilterRules filterRules = file.getFilterRules();
                    filterRules.setAnyQualifies(fileObject.getBoolean("anyQualifies"));

                    FileTypeFilter materialTypeRule = filterRules.getFileTypeFilter();

                    if (fileObject.has("invertFileTypes")) {
                        materialTypeRule.setArchive(fileObject.getBoolean("catalogueArchive"));
                        materialTypeRule.setDocument(fileObject.getBoolean("catalogueDocument"));
                        materialTypeRule.setImage(fileObject.getBoolean("catalogueImage"));
                        materialTypeRule.setMusic(fileObject.getBoolean("catalogueMusic"));
                        materialTypeRule.setOther(fileObject.getBoolean("catalogueOther"));
                        materialTypeRule.setProgram(fileObject.getBoolean("catalogueProgram"));
                        materialTypeRule.setVideo(fileObject.getBoolean("catalogueVideo"));
                        materialTypeRule.setInvertFileTypes(fileObject.getBoolean("invertFileTypes"));
                    }

                    if (fileObject.has("invertFileNames")) {
                        FileNameFilter materialNameRule = filterRules.getFileNameFilter();
                        materialNameRule.setInverted(fileObject.getBoolean("invertFileNames"));
                        materialNameRule.setIncludePathInFilter(fileObject.getBoolean("includePathInFilter"));

                        if (fileObject.has("catalogueCustom")) {
                            fileObject.getJSONArray("catalogueCustom");
                        }

                    }

                    if (fileObject.has("invertFileDate")) {
                        FileDateFilter materialDateRule = filterRules.getFileDateFilter();

                        if (fileObject.has("highestDate"))
                            materialDateRule.setHighestDate(fileObject.getLong("highestDate"));

                        if (fileObject.has("lowestDate"))
                            materialDateRule.setLowestDate(fileObject.getLong("lowestDate"));

                        materialDateRule.setInverted(fileObject.getBoolean("invertFileDate"));
                    }

                    if (fileObject.has("invertFileSize")) {
                        FileSizeFilter materialSizeRule = filterRules.getFileSizeFilter();

                        if (fileObject.has("highestSize"))
                            materialSizeRule.setHighestSize(fileObject.getLong("highestSize"));

                        if (fileObject.has("lowestSize"))
                            materialSizeRule.setLowestSize(fileObject.getLong("lowestSize"));

                        materialSizeRule.setInverted(fileObject.getBoolean("invertFileSize"));
                    }

                    if (fileObject.has("invertTimePeriod")) {
                        TimePeriodFilter timePeriodRule = filterRules.getTimePeriodFilter();

                        if (fileObject.has("timePeriod"))
                            timePeriodRule.setTimePeriod(fileObject.getLong("timePeriod"));

                        timePeriodRule.setInverted(fileObject.getBoolean("invertTimePeriod"));
                    }

                    task.getProfiles().add(file);
                }

                task.setEnabled(task.isEnabled() && object.getString("deviceId").contentEquals(LicenseActivator.getDeviceId()));

                tasks.add(task);
            }

        } catch (JSONException e) {
            MessageUtils.show(getContext(), (Integer) R.string.backUpInvalidFile);

            tasks = new ArrayList<>();
        }

        return tasks;
    }

    public void updateEnabled(Task task) {
        LogTable logTable = getLogTable();
        logTable.setRowId(task.getRowId());
        logTable.updateEnabled(task.isEnabled());
    }

    public void deleteById(Integer rowId) {
        ArrayList<DbTable> tables = getTables();

        for (DbTable table : tables) {
            table.delete("rowId = " + rowId);
        }
    }

    public Task loadRule(Integer rowId) {
        LogTable logTable = getLogTable();
        logTable.setRowId(rowId);

        Task task = logTable.load();

        if (task == null) return new Task();

        PreferenceTable sourcePathTable = getPreferenceTable();
        sourcePathTable.setRowId(rowId);
        task.setSourcePaths(sourcePathTable.load());

        TaskRunTable taskRunTable = getTaskRunTable();
        taskRunTable.setRowId(rowId);
        task.setSchedule(taskRunTable.load());

        FileTable catalogueTable = getFileTable();
        catalogueTable.setRowId(rowId);
        ArrayList<Profile> profiles = catalogueTable.load();

        for (Profile profile : profiles) {
            ScheduleTable scheduleTable = getScheduleTable();
            scheduleTable.setRowId(rowId);
            profile.getFilterRules().getFileNameFilter().setCustomNames(scheduleTable.load(profile.getRowId()));

            RuleTable rulesTable = getRuleTable();
            rulesTable.setRowId(rowId);
            profile.setDestinationPaths(rulesTable.load(profile.getRowId()));
        }

        task.setProfiles(profiles);

        return task;
    }

    public void saveRule(Task task) {
        LogTable logTable = getLogTable();
        logTable.setRowId(task.getRowId());
        task.setRowId(logTable.save(task));

        TaskRunTable taskRunTable = getTaskRunTable();
        taskRunTable.setRowId(task.getRowId());
        taskRunTable.save(task.getSchedule());

        PreferenceTable sourcePathTable = getPreferenceTable();
        sourcePathTable.setRowId(task.getRowId());
        sourcePathTable.save(task.getSourcePaths());

        FileTable catalogueTable = getFileTable();
        catalogueTable.setRowId(task.getRowId());
        catalogueTable.save(task.getProfiles());

        RuleTable rulesTable = getRuleTable();
        rulesTable.setRowId(task.getRowId());
        rulesTable.clear();

        ScheduleTable scheduleTable = getScheduleTable();
        scheduleTable.setRowId(task.getRowId());
        scheduleTable.clear();

        for (Profile aFile : task.getProfiles()) {
            rulesTable.save(aFile);
            scheduleTable.save(aFile);
        }
    }

    public Boolean ruleExists(Integer rowId) {
        ArrayList<ContentValues> rowIds = queryRowIds();

        for (ContentValues values : rowIds) {
            if (values.getAsInteger("rowId").equals(rowId)) {
                return true;
            }
        }

        return false;
    }

    public void deleteAll() {
        ArrayList<ContentValues> rowIds = queryRowIds();

        for (ContentValues values : rowIds) {
            deleteById(values.getAsInteger("rowId"));
        }
    }

    public ArrayList<Task> loadEnabledRules() {
        String[] columns = {"rowId"};

        ArrayList<ContentValues> rowIds = getLogTable().query2("enabled = 1", columns);
        ArrayList<Task> tasks = new ArrayList<>();

        for (ContentValues values : rowIds) {
            tasks.add(loadRule(values.getAsInteger("rowId")));
        }

        return tasks;
    }

    public Boolean hasEnabledRules() {
        return getLogTable().exists("enabled = 1");
    }

    public Boolean isEmpty() {
        return !getLogTable().exists(null);
    }

    public String exportRules() {
        ArrayList<Task> tasks = loadAllRules();
        JSONObject backUpFile = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for (Task task : tasks) {
                JSONObject taskObject = new JSONObject();
                taskObject.put("rowId", task.getRowId());
                taskObject.put("customName", task.getCustomName());
                taskObject.put("organiseFile", task.getOperationType().getCode());
                taskObject.put("conflictAction", task.getConflictAction().getCode());
                taskObject.put("enabled", task.isEnabled());
                taskObject.put("rule", task.getSchedule().getPattern());
                taskObject.put("lastRunTime", task.getSchedule().getLastRunTime());
                taskObject.put("startTime", task.getSchedule().getStartTime());

                JSONArray sourcePathArray = new JSONArray();
                for (String sourcePath : task.getSourcePaths()) {
                    sourcePathArray.put(sourcePath);
                }

                taskObject.put("sourcePath", sourcePathArray);

                JSONArray fileArray = new JSONArray();
                for (Profile file : task.getProfiles()) {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("catalogueRowId", file.getRowId());
                    fileObject.put("hierarchy", file.getHierarchy());
                    fileObject.put("keepParentFolder", file.getKeepParentFolder());
                    fileObject.put("subfolder", file.getSubfolder());
                    fileObject.put("keepEmptyFolders", file.getKeepEmptyFolders());
                    fileObject.put("includeHiddenFiles", file.getIncludeHiddenFiles());

                    JSONArray destinationArray = new JSONArray();
                    for (String destinationPath : file.getDestinationPaths()) {
                        destinationArray.put(destinationPath);
                    }

                    fileObject.put("catalogueDestinationPath", destinationArray);

                    FilterRules filterRules = file.getFilterRules();
                    fileObject.put("anyQualifies", filterRules.getAnyQualifies());

                    FileTypeFilter documentRule = filterRules.getFileTypeFilter();

                    if (documentRule.isActive()) {
                        fileObject.put("catalogueArchive", documentRule.getArchive());
                        fileObject.put("catalogueDocument", documentRule.getDocument());
                        fileObject.put("catalogueImage", documentRule.getImage());
                        fileObject.put("catalogueMusic", documentRule.getMusic());
                        fileObject.put("catalogueOther", documentRule.getOther());
                        fileObject.put("catalogueProgram", documentRule.getProgram());
                        fileObject.put("catalogueVideo", documentRule.getVideo());
                        fileObject.put("invertFileTypes", documentRule.isInverted());
                    }

                    FileNameFilter nameRule = filterRules.getFileNameFilter();

                    if (nameRule.isActive()) {
                        fileObject.put("invertFileNames", nameRule.isInverted());
                        fileObject.put("includePathInFilter", nameRule.getIncludePathInFilter());

                        JSONArray customArray = new JSONArray();

                        for (String customPath : file.getFilterRules().getFileNameFilter().getCustomNames()) {
                            customArray.put(customPath);
                        }

                        fileObject.put("catalogueCustom", customArray);
                    }

                    FileDateFilter dateRule = filterRules.getFileDateFilter();

                    if (dateRule.isActive()) {
                        fileObject.put("highestDate", dateRule.getHighestDate());
                        fileObject.put("lowestDate", dateRule.getLowestDate());
                        fileObject.put("invertFileDate", dateRule.isInverted());
                    }

                    FileSizeFilter sizeRule = filterRules.getFileSizeFilter();

                    if (sizeRule.isActive()) {
                        fileObject.put("highestSize", sizeRule.getHighestSize());
                        fileObject.put("lowestSize", sizeRule.getLowestSize());
                        fileObject.put("invertFileSize", sizeRule.isInverted());
                    }

                    TimePeriodFilter timeRule = filterRules.getTimePeriodFilter();

                    if (timeRule.isActive()) {
                        fileObject.put("timePeriod", timeRule.getTimePeriod());
                        fileObject.put("invertTimePeriod", timeRule.isInverted());
                    }

                    fileArray.put(fileObject.toString());
                }

                taskObject.put("Catalogue", fileArray);
                array.put(taskObject);
            }

            backUpFile.put("deviceId", LicenseActivator.getDeviceId());
            String encryptedHash = AppUtils.encrypt(array.toString());
            backUpFile.put("hash", AppUtils.computeHash(encryptedHash));
            backUpFile.put(getName(), encryptedHash);

        } catch (JSONException e) {
            // ignore
        }

        return backUpFile.toString();
    }

    public ArrayList<Task> loadAllRules() {
        ArrayList<ContentValues> rowIds = queryRowIds();
        ArrayList<Task> tasks = new ArrayList<>();

        for (ContentValues values : rowIds) {
            tasks.add(loadRule(values.getAsInteger("rowId")));
        }

        return tasks;
    }

    public Integer countRules() {
        return queryRowIds().size();
    }
}
