/*
 * Stores the alert settings in the SQLite table config_alert, one row keyed by id with an option
 * and a lastNew value. createTable only returns the CREATE statement; it does not run it. Each
 * other method pairs DatabaseManager's openDatabase with closeDatabase around a single query.
 */
package com.belteto.data.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belteto.data.DatabaseManager;
import com.belteto.data.model.Alert;

public class AlertRepo {
    private Alert alert = new Alert();

    public static String createTable(){

        // Both value columns are TEXT, so the ints put by insert and update are stored as text.
        // get must therefore parse them back with Integer.parseInt.
        String tb_alert = "CREATE TABLE config_alert(" +
                "id INTEGER PRIMARY KEY," +
                "option TEXT," +
                "lastNew TEXT NULL)";
        return tb_alert;
    }

    public int insert(Alert _alert) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("id", _alert.getId());
        values.put("option", _alert.getOption());
        values.put("lastNew", _alert.getLastNew());

        // SQLiteDatabase.insert returns the new row id, or -1 on failure such as a duplicate id,
        // narrowed here to int.
        int count = (int) db.insert("config_alert", null, values);

        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    public void delete() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // A null where clause deletes every row in the table.
        db.delete("config_alert", null, null);

        DatabaseManager.getInstance().closeDatabase();
    }

    public Alert get(int id) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = db.query("config_alert", new String[]{"option", "lastNew"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        Alert alert = new Alert();

        Log.e("count",String.valueOf(cursor.getCount()));
        // When no row has this id, the defaults are id 1, option 2 and lastNew 0, whatever id was
        // asked for.
        if (cursor != null && cursor.moveToFirst()) {
            alert.setId(id);
            // Integer.parseInt throws NumberFormatException if the stored text is null or not a
            // number.
            alert.setOption(Integer.parseInt(cursor.getString(0)));
            alert.setLastNew(Integer.parseInt(cursor.getString(1)));
        }else{
            // no stored row: fall back to default settings
            alert.setId(1);
            alert.setOption(2);
            alert.setLastNew(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return alert;
    }

    public void update(Alert _alert) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put("option", _alert.getOption());
        values.put("lastNew", _alert.getLastNew());

        // Changes only the row whose id matches; if none exists, nothing is written and no row is
        // inserted.
        db.update("config_alert", values, "id=?", new String[]{String.valueOf(_alert.getId())});
        DatabaseManager.getInstance().closeDatabase();

    }
}
