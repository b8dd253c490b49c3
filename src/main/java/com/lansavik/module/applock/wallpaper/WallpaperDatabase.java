/*
 * Keeps a record of saved wallpapers in a small SQLite table keyed by wallpaper id, holding a
 * name, a file path and a save time. Each static method opens its own helper, does one query or
 * write, and closes the cursor and database in a finally block, so callers hold no connection
 * between calls. saveWallpaper stamps the current time and inserts only when hasWallpaper finds no
 * row with that id; loadWallpapers returns entries newest first and drops any whose file is gone.
 * Failures in the static methods are logged rather than thrown.
 */
package com.lansavik.module.applock.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperDatabase extends SQLiteOpenHelper {

    public WallpaperDatabase(Context context) {
        super(context, "wallpaper.sqlite", null, 1);
    }

    public static List<WallpaperInfo> loadWallpapers(Context context) {
        SQLiteDatabase db = null;
        Cursor c = null;
        List<WallpaperInfo> list = new ArrayList<WallpaperInfo>();
        try {
            db = new WallpaperDatabase(context).getReadableDatabase();
            // Null columns and selection return every row; ordering by date DESC puts the most
            // recent save first.
            c = db.query("wallpaper", null, null, null, null, null, "date DESC");
            if (c != null) {
                while (c.moveToNext()) {
                    String name = c.getString(c.getColumnIndex("name"));
                    String path = c.getString(c.getColumnIndex("path"));
                    int wid = c.getInt(c.getColumnIndex("wid"));

                    WallpaperInfo info = new WallpaperInfo();
                    info.setName(name);
                    info.setPath(path);
                    info.setWallpaperId(wid);

                    // A row whose file was deleted or whose path is empty is skipped but left in
                    // the table.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        list.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // On an error, the rows read so far are still returned.
            Logger.getInstance().error(e.getMessage());
        } finally {
            closeQuietly(db, c);
        }
        return list;
    }

    public static void saveWallpaper(Context context, int wallpaperId, String name, String path) {
        insertWallpaper(context, wallpaperId, name, path, System.currentTimeMillis());
    }

    private static void insertWallpaper(Context context, int wallpaperId, String name, String path, long date) {
        // The id is matched as text against the wid column, so saving the same id twice leaves a
        // single row and keeps the first name, path and date.
        if (!hasWallpaper(context, "" + wallpaperId)) {
            SQLiteDatabase db = null;
            try {
                db = new WallpaperDatabase(context).getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("wid", wallpaperId);
                cv.put("name", name);
                cv.put("path", path);
                cv.put("date", date);
                db.insert("wallpaper", null, cv);
            } catch (Exception e) {
                Logger.getInstance().error(e.getMessage());
            } finally {
                closeQuietly(db, null);
            }
        }
    }

    public static void deleteWallpaper(Context context, int wallpaperId) {
        SQLiteDatabase db = null;
        try {
            db = new WallpaperDatabase(context).getWritableDatabase();
            // Removes every row with that id; when no row matches, nothing happens and nothing is
            // logged.
            db.delete("wallpaper", "wid = ? ", new String[]{"" + wallpaperId});
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage());
        } finally {
            closeQuietly(db, null);
        }
    }

    public static boolean hasWallpaper(Context context, String wallpaperId) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = new WallpaperDatabase(context).getReadableDatabase();
            c = db.query("wallpaper", null, "wid = ? ", new String[]{wallpaperId}, null, null, null);
            Logger.getInstance().debug("myth" + c.getCount());
            return c.getCount() > 0;
        } catch (Exception e) {
            Logger.getInstance().error(e.getMessage());
        } finally {
            closeQuietly(db, c);
        }
        // Reached only after an exception, so a failed lookup reads as not found.
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table creation lives in the version-0 branch of onUpgrade, so a fresh install and an
        // upgrade from version 0 run the same statement.
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            // The "if not exists" clause lets this statement run on a database that already has
            // the table without raising an error.
            db.execSQL("create table if not exists wallpaper (id integer primary key autoincrement,"
                    + "wid integer, name text, path text ,date integer)");
        }
    }

    private static void closeQuietly(SQLiteDatabase db, Cursor c) {
        // The cursor is closed before its database; each close has its own catch, so a failing
        // cursor close still lets the database close.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                Logger.getInstance().error(e.getMessage());
            }
        }

        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                Logger.getInstance().error(e.getMessage());
            }
        }
    }
}
