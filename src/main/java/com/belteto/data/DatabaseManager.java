/*
 * A process-wide holder that must be initialized with an open helper before getInstance is used.
 * openDatabase and closeDatabase share one synchronized count, so the first open fetches the
 * writable database and the matching last close releases it.
 */
package com.belteto.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among the repos; it closes when the last user calls closeDatabase.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Number of outstanding opens; e.g. two opens then one close leave 1, and the database stays
     * open.
     */
    private int mOpenCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        mDatabaseHelper = helper;
    }

    /**
     * Replaces any earlier instance; getInstance returns null until this has run.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        instance = new DatabaseManager(helper);
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (++mOpenCounter == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (--mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
