package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.database.Column.ColumnType;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.util.ArrayList;

public final class TasksTable extends DbTable {

    public TasksTable() {
        setName("tasksTable");
        Column rowId = new Column();
        rowId.setName("rowId");
        rowId.setPrimaryKey(true);
        rowId.setNullable(true);
        rowId.setType(ColumnType.typeInteger);
        addColumn(rowId);
        Column customName = new Column();
        customName.setName("customName");
        addColumn(customName);
        Column organiseFile = new Column();
        organiseFile.setName("organiseFile");
        organiseFile.setType(ColumnType.typeByte);
        addColumn(organiseFile);
        Column conflictPolicy = new Column();
        conflictPolicy.setName("conflictAction");
        conflictPolicy.setType(ColumnType.typeByte);
        addColumn(conflictPolicy);
        Column enabled = new Column();
        enabled.setName("enabled");
        enabled.setType(ColumnType.typeBoolean);
        addColumn(enabled);
    }

    private ContentValues toValues(RenameJob task) {
        ContentValues cv = rowIdValues();
        putValue(cv, "customName", task.getName());
        putValue(cv, "organiseFile", task.getOperation().getCode());
        putValue(cv, "conflictAction", Byte.valueOf(task.getConflictPolicy().getCode()));
        putValue(cv, "enabled", task.isEnabled());
        return cv;
    }

    /**
     * Returns null when no row matches the current rowId.
     */
    public RenameJob getTask() {
        ArrayList<ContentValues> tasks = selectRows("rowId = " + getVersion());
        if (tasks.isEmpty()) {
            return null;
        }
        ContentValues task = tasks.get(0);
        RenameJob filter = new RenameJob();
        filter.setId(task.getAsInteger("rowId"));
        filter.setName(task.getAsString("customName"));
        filter.setOperation(OperationType.fromCode(task.getAsByte("organiseFile")));
        // The conflict code is written into the job's existing policy object instead of replacing
        // it.
        filter.getConflictPolicy().setCode(task.getAsByte("conflictAction"));
        filter.setEnabled(task.getAsBoolean("enabled"));
        return filter;
    }

    /**
     * With a null rowId the job is inserted and the insert result goes to setVersion; the value
     * returned is still getVersion(), read after that.
     */
    public Integer saveTask(RenameJob job) {
        String where = "rowId = " + getVersion();
        if (getVersion() == null) {
            setVersion(insert2(toValues(job)).intValue());
        } else {
            update2(toValues(job), where);
        }
        return getVersion();
    }

    /**
     * Writes only the enabled flag for the current rowId; nothing is inserted if the row is
     * missing.
     */
    public void booleanToInt(Boolean enabled) {
        ContentValues cv = new ContentValues();
        putValue(cv, "enabled", enabled);
        update2(cv, "rowId = " + getVersion());
    }

}
