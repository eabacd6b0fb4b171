/*
 * Stores the logged-in user name in the SQLite table login, keyed by id. Each method opens the
 * database through DatabaseManager, runs one statement and closes it again. createTable only
 * returns the CREATE statement for the caller to execute.
 */
package com.belteto.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belteto.data.DatabaseManager;
import com.belteto.data.model.Login;

public class LoginRepo {

    private Login login = new Login();

    public static String createTable(){

        String tb_login = "CREATE TABLE login(" +
                "id INTEGER PRIMARY KEY    ," +
                "user TEXT )";
        return tb_login;
    }

    public int insert(Login _login) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("id", _login.getId());
        values.put("user", _login.getUser());

        // Returns the new row id, or -1 if the insert fails, for example on an id that already
        // exists.
        int count = (int) db.insert("login", null, values);

        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // The null where clause removes every stored login.
        db.delete("login", null, null);

        DatabaseManager.getInstance().closeDatabase();
    }
    public String get(int id) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Stays the empty string when no row has this id, so callers get "" rather than null in
        // that case.
        String user = "";
        Cursor cursor = db.query("login", new String[]{"user"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            user = cursor.getString(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return user;
    }


}
