/*
 * Stores file paths in one SQLite table named file, with a numeric type and a millisecond
 * timestamp, in filelock.sqlite at version 1. Each static helper opens its own connection and
 * closes it before returning. Successful inserts and non-throwing deletes set databaseChanged,
 * which DatabaseBackupTask reads to decide whether a backup is needed.
 */
package com.lansavik.filepicker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lansavik.general.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FileDatabaseHelper extends SQLiteOpenHelper {

    /**
     * A process-wide flag shared with DatabaseBackupTask. It is not saved anywhere, so it starts
     * false in each new process.
     */
    public static boolean databaseChanged = false;

    public FileDatabaseHelper(Context context) {
        super(context, "filelock.sqlite", null, 1);
    }

    /**
     * Returns paths of the given type, newest first; for example, type 2 filters with type=2
     * ordered by date DESC. An exception while reading is caught, and the paths read so far are
     * returned.
     */
    public static List<String> queryPaths(Context context, int type) {
        FileDatabaseHelper helper = new FileDatabaseHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        List<String> paths = new ArrayList<>();
        Cursor cursor = database.query("file", null, "type=" + type, null, null, null, "date DESC");
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex("path")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return paths;
    }

    public static void addFile(Context context, int type, String insertPath) {
        // The current time in milliseconds becomes the date that queryPaths sorts on.
        insertFile(context, insertPath, type, System.currentTimeMillis());
    }

    public static void insertFile(Context context, String path, int type,
                                  long date) {
        FileDatabaseHelper helper = new FileDatabaseHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("date", date);
        values.put("type", type);
        long insert = database.insert("file", null, values);
        // insert returns -1 on failure, so only a row that was actually inserted marks the
        // database as changed.
        if (insert == -1) {
            Logger.getInstance().debug("myth insertFile failed");
        } else {
            databaseChanged = true;
        }
        database.close();
    }

    public static void deleteFile(Context context, String path) {
        FileDatabaseHelper helper = new FileDatabaseHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();

        String whereClause = "path = " + path;

        try {
            // The path is bound as an argument. The flag is set after any delete that does not
            // throw, even one that matched no rows.
            database.delete("file", "path = ? ", new String[]{path});
            databaseChanged = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database runs the same steps as an upgrade from version 0.
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case is keyed on the version being upgraded from. Case 0 creates the table, and "if
        // not exists" makes that step harmless when the table is already there.
        switch (oldVersion) {
            case 0:
                String sql = "create table if not exists file " +
                        "(id integer primary key autoincrement," +
                        "path text, " +
                        "type integer , " +
                        "date integer)";

                db.execSQL(sql);
                Logger.getInstance().error("create table file");
                break;
        }

    }

}
