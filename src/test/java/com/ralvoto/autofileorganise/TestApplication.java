package com.ralvoto.autofileorganise;

import android.database.sqlite.SQLiteDatabase;

import com.ralvoto.autofileorganise.database.RuleStore;

/**
 * The app's process for one test, started as the manifest's MyApplication. The stores share one
 * static database connection, which in a real process lives as long as the app; each test gets a
 * fresh app, so it drops the last test's connection.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        RuleStore store = new RuleStore();
        SQLiteDatabase last = store.getDatabase();
        // Null when no earlier test opened one; the old connection is closed and then cleared so
        // this test's stores open their own.
        if (last != null) last.close();
        store.setDatabase(null);
    }
}
