/*
 * Persists task definitions as RenameJob rows: name, operation code, conflict-policy code and
 * enabled flag, keyed by the rowId primary key. saveTask decides between insert and update from
 * whether a task id is set, and after an insert it adopts the new row id as the current task id.
 * getTask rebuilds a RenameJob from the row for the current id, decoding the byte codes back
 * through OperationType.fromCode and the policy's setCode. updateEnabled changes only the flag.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;

import com.ralvoto.autofileorganise.database.Column;
import com.ralvoto.autofileorganise.database.Column.ColumnType;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.operations.OperationType;

import java.util.ArrayList;

public final class TasksTable extends DbTable {

    /**
     * rowId is the primary key and may be null on insert, which lets saveTask take the new id from
     * the insert result.
     */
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

    /**
     * Operation and conflict policy are stored as byte codes. getTask decodes them with the same
     * codes, so changing a code changes how existing rows are read.
     */
    private ContentValues toValues(RenameJob task) {
        ContentValues cv = rowIdValues();
        putValue(cv, "customName", task.getName());
        putValue(cv, "organiseFile", task.getOperation().getCode());
        putValue(cv, "conflictAction", Byte.valueOf(task.getConflictPolicy().getCode()));
        putValue(cv, "enabled", task.isEnabled());
        return cv;
    }

    /**
     * Returns null when no row matches the current task id.
     */
    public RenameJob getTask() {
        ArrayList<ContentValues> rows = selectRows("rowId = " + getTaskId());
        if (rows.isEmpty()) {
            return null;
        }
        ContentValues row = rows.get(0);
        RenameJob task = new RenameJob();
        // The id comes back from rowId, so the returned job matches the task id it was loaded by.
        task.setId(row.getAsInteger("rowId"));
        task.setName(row.getAsString("customName"));
        task.setOperation(OperationType.fromCode(row.getAsByte("organiseFile")));
        // The code is set on the policy object the new RenameJob already holds; no new policy
        // object is assigned.
        task.getConflictPolicy().setCode(row.getAsByte("conflictAction"));
        task.setEnabled(row.getAsBoolean("enabled"));
        return task;
    }

    /**
     * With a null task id the job is inserted and the insert result goes to setTaskId; the value
     * returned is still getTaskId(), read after that.
     */
    public Integer saveTask(RenameJob job) {
        // The condition is built before the branch but only used by the update path, where the
        // task id is non-null.
        String where = "rowId = " + getTaskId();
        if (getTaskId() == null) {
            // The insert result is narrowed to int and becomes the task id, so later calls on this
            // table address the new row.
            setTaskId(insert(toValues(job)).intValue());
        } else {
            update(toValues(job), where);
        }
        return getTaskId();
    }

    /**
     * Writes only the enabled flag for the current task id; nothing is inserted if the row is
     * missing.
     */
    public void updateEnabled(Boolean enabled) {
        ContentValues cv = new ContentValues();
        putValue(cv, "enabled", enabled);
        update(cv, "rowId = " + getTaskId());
    }

}
