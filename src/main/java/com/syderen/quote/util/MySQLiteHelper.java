/*
 * Defines the single cache table. SQLiteOpenHelper creates it on first open and drops and
 * recreates it when the version number rises.
 */
package com.syderen.quote.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

  public static final String TABLE_CACHE = "cache";
   
  /**
   * AUTOINCREMENT keeps SQLite from reusing ids after deletes, so ids keep growing across cache
   * refreshes.
   */
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_TEXT = "text"; 

 
  private static final String DATABASE_NAME = "cache.db";
  /**
   * Raising this number makes the next open run onUpgrade, which discards all cached rows.
   */
  private static final int DATABASE_VERSION = 1;

  // Database creation sql statement
  private static final String DATABASE_CREATE = 
      "create table " +TABLE_CACHE+ "(" + 
      COLUMN_ID + " integer primary key autoincrement, " +
      COLUMN_TEXT + " text not null);";     
    
  
  public MySQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);     
  }
    
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(MySQLiteHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");    
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
    // The empty table is recreated so the cache can be used again after the upgrade.
    onCreate(db);
  }

} // End of SQLiteHelper
