/*
 * Opens the app's SQLite file at schema version 1 and, when that file is first created, runs the
 * table scripts from AlertRepo and LoginRepo.
 */
package com.belteto.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belteto.data.repo.AlertRepo;
import com.belteto.data.repo.LoginRepo;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "belteto.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AlertRepo.createTable());
        db.execSQL(LoginRepo.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
