/*
 * Keeps the context, name and task id for one database user, plus one SQLiteDatabase handle in a
 * static field that every instance shares. Call open() before getDatabase() is used. On its first
 * call open() creates the RuleDbHelper. It reopens the shared handle whenever that handle is null
 * or closed, and then migrates the schema to RuleStore.VERSION.
 */
package com.ralvoto.autofileorganise.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDatabase {
    /**
     * Static, so setDatabase() or open() on any instance replaces the handle that every other
     * instance sees.
     */
    private static SQLiteDatabase database;
    private Context context;
    private RuleDbHelper helper = null;
    private Integer taskId;
    private String name;

    protected BaseDatabase() {
        setName("");
        setTaskId(null);
    }

    /**
     * Migrates an already open handle whose stored version is below RuleStore.VERSION, then stamps
     * the new version so later open() calls skip the migration.
     */
    private void upgradeIfNeeded(SQLiteDatabase db) {
        Integer newVersion = RuleStore.VERSION;
        if (db.needUpgrade(newVersion)) {
            helper.onUpgrade(db, db.getVersion(), newVersion);
            database = helper.getWritableDatabase();
            database.setVersion(newVersion);
        }
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ?
                context.getApplicationContext() :
                context;
    }

    public void setDatabase(SQLiteDatabase database) {
        BaseDatabase.database = database;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public Context getContext() {
        return context;
    }

    public void open() {
        if (helper == null) {
            helper = new RuleDbHelper(context);
        }
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }

        upgradeIfNeeded(database);
    }

    public Integer getTaskId() {
        return taskId;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public String getName() {
        return name;
    }
}
