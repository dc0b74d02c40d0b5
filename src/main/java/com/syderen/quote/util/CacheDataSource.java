/*
 * Wraps the SQLite cache table that holds fetched texts for offline use. Callers open it, then
 * insert, clear or read rows, then close it. Every other method assumes that open has already set
 * database.
 */
package com.syderen.quote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CacheDataSource {
    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * The order matters, because cursorToText reads index 1, which is the text column.
     */
    private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
            MySQLiteHelper.COLUMN_TEXT};

    public CacheDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        // This opens or creates the database file, with MySQLiteHelper.onCreate or onUpgrade
        // running when needed.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public String createCacheText(String cacheText)
    {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_TEXT, cacheText);
        // The new row is read back by its generated id, and its stored text is returned.
        long insertId = database.insert(MySQLiteHelper.TABLE_CACHE, null,
                values);
        Cursor cursor = database.query(MySQLiteHelper.TABLE_CACHE,
                allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        String newCacheText = cursorToText(cursor);
        cursor.close();
        return newCacheText;
    }
    
    public void deleteAllCacheTable() {
        System.out.println("Text deleted with name: " + MySQLiteHelper.TABLE_CACHE);      
        // A null where clause deletes every row.
        database.delete(MySQLiteHelper.TABLE_CACHE, null, null);
    }
    

    public ArrayList<String> getAllText() {
        ArrayList<String> listText = new ArrayList<String>();

        Cursor cursor = database.query(MySQLiteHelper.TABLE_CACHE,
                allColumns, null, null, null, null, null);

        // On an empty table isAfterLast is true at once, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            listText.add(cursorToText(cursor));
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return listText;
    }

    private String cursorToText(Cursor cursor) {       
        return cursor.getString(1);
    }
}
