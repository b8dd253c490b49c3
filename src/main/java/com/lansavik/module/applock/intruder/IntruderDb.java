/*
 * Shared access to a one-table SQLite database of intruder entries, each holding a package name, a
 * file path and a date. query, insert2 and delete3 each get the database from the same
 * SQLiteOpenHelper and act on the intruder table.
 */
package com.lansavik.module.applock.intruder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

  public class IntruderDb {

      private static IntruderDb instance;
      private DatabaseHelper helper;
      private Context context;

      private IntruderDb(Context context) {
          this.context = context.getApplicationContext();
          helper = new DatabaseHelper(this.context);
      }

      public static IntruderDb getInstance(Context context) {
          if (instance == null) {
              instance = new IntruderDb(context);
          }
          return instance;
      }

      /**
       * The caller owns the returned cursor and has to close it.
       */
      public Cursor query(String[] columns, String selection, String[] selectionArgs, String order) {
          SQLiteDatabase db = helper.getReadableDatabase();
          SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
          builder.setTables("intruder");
          Cursor cursor = builder.query(db, columns, selection, selectionArgs, null, null, order);
          return cursor;
      }

      /**
       * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
       */
      public long insert2(ContentValues values) {
          SQLiteDatabase db = helper.getWritableDatabase();
          return db.insert("intruder", null, values);
      }

      /**
       * Returns the number of rows removed. A null selection removes every row.
       */
      public int delete3(String selection, String[] selectionArgs) {
          SQLiteDatabase db = helper.getWritableDatabase();
          return db.delete("intruder", selection, selectionArgs);
      }

      private class DatabaseHelper extends SQLiteOpenHelper {

          public DatabaseHelper(Context context) {
              // Schema version 1. onUpgrade does nothing, so raising this number would leave the
              // existing table unchanged.
              super(context, "intruder.sqlite", null, 1);
          }

          @Override
          public void onCreate(SQLiteDatabase db) {
              // _id autoincrements. date is stored as an integer, which IntruderRecord reads back
              // as epoch milliseconds.
              String sql =
                      "create table intruder(_id integer primary key autoincrement,pkg_name text,path text,date integer)";
              db.execSQL(sql);
          }

          @Override
          public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

          }
      }
	   
  }
