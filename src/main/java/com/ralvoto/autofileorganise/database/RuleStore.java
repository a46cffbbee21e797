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
    public RuleStore() {
        setName("data.db");
        setVersion(4);
    }

    private ArrayList<ContentValues> queryRowIds() {
        String[] columns = {"rowId"};

        return getLogTable().query2(null, columns);
    }

    public ArrayList<RenameJob> findColumn(String string) {
        ArrayList<RenameJob> tasks = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(string);

            if (!object.has("deviceId")) {
                DialogUtils.showToastByRes(getContext(), R.string.backUpInvalidFile);

                return tasks;
            }

            // Only backups made on this device are verified against their hash
            if (object.getString("deviceId").contentEquals(LicenseActivator.getInstanceId())) {
                String calculatedHash = AppUtils.computeHash(object.getString(getName()));

                if (!object.getString("hash").contentEquals(calculatedHash)) {
                    DialogUtils.showToastByRes(getContext(), R.string.backUpInvalidFile);

                    return tasks;
                }
            } else {
                DialogUtils.showToastByRes(getContext(), R.string.backUpDifferentDevice);
            }

            String jsonArrayString = AppUtils.decrypt(object.getString(getName()));
            JSONArray array = new JSONArray(jsonArrayString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject taskObject = array.getJSONObject(i);

                RenameJob task = new RenameJob();
                task.setPattern(taskObject.getString("customName"));
                task.setOperation(OperationType.fromCode((byte) taskObject.getInt("organiseFile")));
                task.getPolicy().setMode((byte) taskObject.getInt("conflictAction"));
                task.setEnabled(true);

                Schedule schedule = task.getSchedule();
                schedule.setPattern(taskObject.getString("rule"));

                if (taskObject.has("lastRunTime")) {
                    schedule.setLast(taskObject.getLong("lastRunTime"));
                }

                schedule.setStart(taskObject.getLong("startTime"));

                JSONArray sourcePathArray = taskObject.getJSONArray("sourcePath");

                for (int j = 0; j < sourcePathArray.length(); j++) {
                    String sourcePath = sourcePathArray.getString(j);
                    android.support.v4.provider.DocumentFile documentFile = FileUtils.fromUriString(getContext(), sourcePath);
                    task.setEnabled(task.isEnabled() && documentFile.exists() & documentFile.canRead() && documentFile.canWrite());

                    task.getExcluded().add(sourcePathArray.getString(j));
                }

                JSONArray fileArray = taskObject.getJSONArray("Catalogue");

                for (int j = 0; j < fileArray.length(); j++) {
                    Profile file = new Profile();

                    JSONObject fileObject = new JSONObject(fileArray.getString(j));
                    file.setSeed(fileObject.getInt("catalogueRowId"));
                    file.setRecursive(fileObject.getBoolean("hierarchy"));
                    file.setOverwrite(fileObject.getBoolean("keepParentFolder"));
                    file.setEnabled(fileObject.getBoolean("subfolder"));
                    file.setRunning(fileObject.getBoolean("keepEmptyFolders"));
                    file.setVerbose(fileObject.getBoolean("includeHiddenFiles"));

                    JSONArray destinationArray = fileObject.getJSONArray("catalogueDestinationPath");

                    for (int k = 0; k < destinationArray.length(); k++) {
                        String destinationPath = destinationArray.getString(k);
                        android.support.v4.provider.DocumentFile documentFile = FileUtils.fromUriString(getContext(), destinationPath);
                        task.setEnabled(task.isEnabled() && documentFile.exists() && documentFile.canRead() && documentFile.canWrite());

                        file.getPaths().add(destinationPath);
                    }

                    RuleSet filterRules = file.getRules();
                    filterRules.setMatchAll(fileObject.getBoolean("anyQualifies"));

                    FileTypeFilter materialTypeRule = filterRules.getTypeRule();

                    if (fileObject.has("invertFileTypes")) {
                        materialTypeRule.setArchive(fileObject.getBoolean("catalogueArchive"));
                        materialTypeRule.setDocument(fileObject.getBoolean("catalogueDocument"));
                        materialTypeRule.setImage(fileObject.getBoolean("catalogueImage"));
                        materialTypeRule.setMusic(fileObject.getBoolean("catalogueMusic"));
                        materialTypeRule.setOther(fileObject.getBoolean("catalogueOther"));
                        materialTypeRule.setProgram(fileObject.getBoolean("catalogueProgram"));
                        materialTypeRule.setVideo(fileObject.getBoolean("catalogueVideo"));
                        materialTypeRule.setInverted(fileObject.getBoolean("invertFileTypes"));
                    }

                    if (fileObject.has("invertFileNames")) {
                        NameFilter materialNameRule = filterRules.getActionRule();
                        materialNameRule.setInverted(fileObject.getBoolean("invertFileNames"));
                        materialNameRule.setMatchPath(fileObject.getBoolean("includePathInFilter"));

                        if (fileObject.has("catalogueCustom")) {
                            JSONArray customArray = fileObject.getJSONArray("catalogueCustom");
                            ArrayList<String> patterns = new ArrayList<>();
                            for (int k = 0; k < customArray.length(); k++) patterns.add(customArray.getString(k));
                            materialNameRule.setPatterns(patterns);
                        }

                    }

                    if (fileObject.has("invertFileDate")) {
                        DateFilter materialDateRule = filterRules.getDateRule();

                        if (fileObject.has("highestDate"))
                            materialDateRule.setEndDate(fileObject.getLong("highestDate"));

                        if (fileObject.has("lowestDate"))
                            materialDateRule.setStartDate(fileObject.getLong("lowestDate"));

                        materialDateRule.setInverted(fileObject.getBoolean("invertFileDate"));
                    }

                    if (fileObject.has("invertFileSize")) {
                        SizeFilter materialSizeRule = filterRules.getNameRule();

                        if (fileObject.has("highestSize"))
                            materialSizeRule.setMaxSize(fileObject.getLong("highestSize"));

                        if (fileObject.has("lowestSize"))
                            materialSizeRule.setMinSize(fileObject.getLong("lowestSize"));

                        materialSizeRule.setInverted(fileObject.getBoolean("invertFileSize"));
                    }

                    if (fileObject.has("invertTimePeriod")) {
                        RecentlyModifiedFilter timePeriodRule = filterRules.getSizeRule();

                        if (fileObject.has("timePeriod"))
                            timePeriodRule.setDuration(fileObject.getLong("timePeriod"));

                        timePeriodRule.setInverted(fileObject.getBoolean("invertTimePeriod"));
                    }

                    task.getProfiles().add(file);
                }

                task.setEnabled(task.isEnabled() && object.getString("deviceId").contentEquals(LicenseActivator.getInstanceId()));

                tasks.add(task);
            }

        } catch (JSONException e) {
            DialogUtils.showToastByRes(getContext(), R.string.backUpInvalidFile);

            tasks = new ArrayList<>();
        }

        return tasks;
    }

    public void updateEnabled(RenameJob task) {
        TasksTable logTable = getLogTable();
        logTable.setVersion(task.getId());
        logTable.booleanToInt(task.isEnabled());
    }

    public void deleteById(Integer rowId) {
        ArrayList<DbTable> tables = getTables();

        for (DbTable table : tables) {
            table.delete2("rowId = " + rowId);
        }
    }

    public RenameJob loadRule(Integer rowId) {
        TasksTable logTable = getLogTable();
        logTable.setVersion(rowId);

        RenameJob task = logTable.getTask();

        if (task == null) return new RenameJob();

        SourcesTable sourcePathTable = getPreferenceTable();
        sourcePathTable.setVersion(rowId);
        task.setExcluded(sourcePathTable.getSourcePaths());

        IntervalTable taskRunTable = getTaskRunTable();
        taskRunTable.setVersion(rowId);
        task.setSchedule(taskRunTable.getInterval());

        CatalogueTable catalogueTable = getFileTable();
        catalogueTable.setVersion(rowId);
        ArrayList<Profile> profiles = catalogueTable.getRules();

        for (Profile profile : profiles) {
            CustomFilterTable scheduleTable = getScheduleTable();
            scheduleTable.setVersion(rowId);
            profile.getRules().getActionRule().setPatterns(scheduleTable.getCustomTexts(profile.getSeed()));

            FilterDestinationTable rulesTable = getRuleTable();
            rulesTable.setVersion(rowId);
            profile.setPaths(rulesTable.getDestinations(profile.getSeed()));
        }

        task.setProfiles(profiles);

        return task;
    }

    public void saveRule(RenameJob task) {
        TasksTable logTable = getLogTable();
        logTable.setVersion(task.getId());
        task.setId(logTable.saveTask(task));

        IntervalTable taskRunTable = getTaskRunTable();
        taskRunTable.setVersion(task.getId());
        taskRunTable.saveInterval(task.getSchedule());

        SourcesTable sourcePathTable = getPreferenceTable();
        sourcePathTable.setVersion(task.getId());
        sourcePathTable.saveSourcePaths(task.getExcluded());

        CatalogueTable catalogueTable = getFileTable();
        catalogueTable.setVersion(task.getId());
        catalogueTable.saveRules(task.getProfiles());

        FilterDestinationTable rulesTable = getRuleTable();
        rulesTable.setVersion(task.getId());
        rulesTable.clearRows();

        CustomFilterTable scheduleTable = getScheduleTable();
        scheduleTable.setVersion(task.getId());
        scheduleTable.clearRows();

        for (Profile aFile : task.getProfiles()) {
            rulesTable.saveDestinations(aFile);
            scheduleTable.saveCustomFilters(aFile);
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

    public ArrayList<RenameJob> loadEnabledRules() {
        String[] columns = {"rowId"};

        ArrayList<ContentValues> rowIds = getLogTable().query2("enabled = 1", columns);
        ArrayList<RenameJob> tasks = new ArrayList<>();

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
        ArrayList<RenameJob> tasks = loadAllRules();
        JSONObject backUpFile = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            for (RenameJob task : tasks) {
                JSONObject taskObject = new JSONObject();
                taskObject.put("rowId", task.getId());
                taskObject.put("customName", task.getPattern());
                taskObject.put("organiseFile", task.getOperation().getCode());
                taskObject.put("conflictAction", task.getPolicy().getMode());
                taskObject.put("enabled", task.isEnabled());
                taskObject.put("rule", task.getSchedule().getPattern());
                taskObject.put("lastRunTime", task.getSchedule().getLast());
                taskObject.put("startTime", task.getSchedule().getStart());

                JSONArray sourcePathArray = new JSONArray();
                for (String sourcePath : task.getExcluded()) {
                    sourcePathArray.put(sourcePath);
                }

                taskObject.put("sourcePath", sourcePathArray);

                JSONArray fileArray = new JSONArray();
                for (Profile file : task.getProfiles()) {
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("catalogueRowId", file.getSeed());
                    fileObject.put("hierarchy", file.isRecursive());
                    fileObject.put("keepParentFolder", file.isOverwrite());
                    fileObject.put("subfolder", file.isEnabled());
                    fileObject.put("keepEmptyFolders", file.isRunning());
                    fileObject.put("includeHiddenFiles", file.isVerbose());

                    JSONArray destinationArray = new JSONArray();
                    for (String destinationPath : file.getPaths()) {
                        destinationArray.put(destinationPath);
                    }

                    fileObject.put("catalogueDestinationPath", destinationArray);

                    RuleSet filterRules = file.getRules();
                    fileObject.put("anyQualifies", filterRules.isMatchAll());

                    FileTypeFilter documentRule = filterRules.getTypeRule();

                    if (documentRule.isConfigured()) {
                        fileObject.put("catalogueArchive", documentRule.isArchive());
                        fileObject.put("catalogueDocument", documentRule.isDocument());
                        fileObject.put("catalogueImage", documentRule.isImage());
                        fileObject.put("catalogueMusic", documentRule.isMusic());
                        fileObject.put("catalogueOther", documentRule.isOther());
                        fileObject.put("catalogueProgram", documentRule.isProgram());
                        fileObject.put("catalogueVideo", documentRule.isVideo());
                        fileObject.put("invertFileTypes", documentRule.isInverted());
                    }

                    NameFilter nameRule = filterRules.getActionRule();

                    if (nameRule.isConfigured()) {
                        fileObject.put("invertFileNames", nameRule.isInverted());
                        fileObject.put("includePathInFilter", nameRule.getMatchPath());

                        JSONArray customArray = new JSONArray();

                        for (String customPath : file.getRules().getActionRule().getPatterns()) {
                            customArray.put(customPath);
                        }

                        fileObject.put("catalogueCustom", customArray);
                    }

                    DateFilter dateRule = filterRules.getDateRule();

                    if (dateRule.isConfigured()) {
                        fileObject.put("highestDate", dateRule.getLatestDate());
                        fileObject.put("lowestDate", dateRule.getEarliestDate());
                        fileObject.put("invertFileDate", dateRule.isInverted());
                    }

                    SizeFilter sizeRule = filterRules.getNameRule();

                    if (sizeRule.isConfigured()) {
                        fileObject.put("highestSize", sizeRule.getUpperBound());
                        fileObject.put("lowestSize", sizeRule.getLowerBound());
                        fileObject.put("invertFileSize", sizeRule.isInverted());
                    }

                    RecentlyModifiedFilter timeRule = filterRules.getSizeRule();

                    if (timeRule.isConfigured()) {
                        fileObject.put("timePeriod", timeRule.getDuration());
                        fileObject.put("invertTimePeriod", timeRule.isInverted());
                    }

                    fileArray.put(fileObject.toString());
                }

                taskObject.put("Catalogue", fileArray);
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

    public ArrayList<RenameJob> loadAllRules() {
        ArrayList<ContentValues> rowIds = queryRowIds();
        ArrayList<RenameJob> tasks = new ArrayList<>();

        for (ContentValues values : rowIds) {
            tasks.add(loadRule(values.getAsInteger("rowId")));
        }

        return tasks;
    }

    public Integer countRules() {
        return queryRowIds().size();
    }
}
