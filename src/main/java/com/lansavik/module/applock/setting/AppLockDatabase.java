/*
 * Stores the locked-app list in the SQLite table "app" (package_name, date, disguise) at schema
 * version 2. The static helpers open a fresh helper on each call, and the instance methods reuse
 * the helper from getInstance. Either way, each call closes its database and cursor through
 * closeQuietly before it returns. Every method catches and logs its own exceptions, so reads
 * return an empty list or map on failure and writes fail without telling the caller.
 */
package com.lansavik.module.applock.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;
import com.lansavik.module.applock.settings.LockConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据存储工具类
 */
public class AppLockDatabase extends SQLiteOpenHelper {

	/**
	 * Monitor for the double-checked creation in getInstance; instance is volatile, so a thread
	 * that skips the lock still sees a fully built helper.
	 */
	private static Integer				instanceLock		= new Integer(0);
	private static volatile AppLockDatabase	instance					= null;
	private Integer						dbLock					= new Integer(0);
	private Context						context;

	public AppLockDatabase(Context context) {
		super(context, "applock.sqlite", null, 2);
		this.context = context;
	}

	public static AppLockDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new AppLockDatabase(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Rows come newest first and later puts overwrite earlier ones, so a package stored twice
	 * keeps its oldest date: dates 200 then 100 leave 100.
	 */
	public static ArrayMap<String, Long> getPackageDates(Context context) {
		ArrayMap<String, Long> arrayMap = new ArrayMap<String, Long>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new AppLockDatabase(context).getReadableDatabase();
			cursor = db.query("app", null, null, null, null, null, "date DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					arrayMap.put(cursor.getString(cursor.getColumnIndex("package_name")), cursor.getLong(cursor.getColumnIndex("date")));
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			closeQuietly(db, cursor);
		}
		return arrayMap;
	}

	/**
	 * Newest first; a package inserted more than once appears once for each row.
	 */
	public static List<String> getPackageNames(Context context) {
		List<String> apps = new ArrayList<String>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = new AppLockDatabase(context).getReadableDatabase();
			cursor = db.query("app", null, null, null, null, null, "date DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					apps.add(cursor.getString(cursor.getColumnIndex("package_name")));
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			closeQuietly(db, cursor);
		}
		return apps;
	}

	public static void addApp(Context context, String packageName) {
		addAppWithDate(context, packageName, System.currentTimeMillis());
	}

	/**
	 * Always inserts a new row with disguise set to 1. Nothing checks package_name for an existing
	 * row, so repeated calls add duplicate rows.
	 */
	public static void addAppWithDate(Context context, String pkgName, long date) {
		SQLiteDatabase db = null;
		try {
			db = new AppLockDatabase(context).getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put("package_name", pkgName);
			contentValues.put("date", date);
			contentValues.put("disguise", 1); //默认开启伪装模式
			db.insert("app", null, contentValues);
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			closeQuietly(db, null);
		}
	}

	public static void removeApp(Context context, String packageName) {
		SQLiteDatabase db = null;
		try {
			db = new AppLockDatabase(context).getWritableDatabase();
			String selection = "package_name = " + packageName;
			// Deletes every row for the package, duplicates included, with the name bound as a
			// parameter.
			db.delete("app", "package_name = ? ", new String[] { packageName });
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			closeQuietly(db, null);
		}
	}

	/**
	 * Builds one LockConfig per row, newest date first; an empty table or a failed query gives an
	 * empty list.
	 */
	public ArrayList<LockConfig> getAllApps() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		ArrayList<LockConfig> apps = null;
		try {
			apps = new ArrayList<LockConfig>();
			db = getReadableDatabase();
			cursor = db.query("app", new String[] { "package_name", "date", "disguise" }, null, null, null, null, "date desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					LockConfig item = new LockConfig();
					item.setPassword(cursor.getString(0));
					item.setTimeout(cursor.getLong(1));
					item.setEnabled(cursor.getInt(2) == 1 ? true : false);
					apps.add(item);
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			closeQuietly(db, cursor);
		}
		return apps;
	}

	/**
	 * Never returns null. With no matching row, or on an error, the caller gets a LockConfig with
	 * default fields. With duplicate rows, the first row the query yields is used, because no
	 * order is given.
	 */
	public LockConfig getApp(String packageName) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		LockConfig item = null;
		try {
			item = new LockConfig();
			db = getReadableDatabase();
			String[] args = { String.valueOf(packageName) };
			cursor = db.query("app", new String[] { "package_name", "date", "disguise" }, "package_name = ?", args, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				item.setPassword(cursor.getString(0));
				item.setTimeout(cursor.getLong(1));
				item.setEnabled(cursor.getInt(2) == 1 ? true : false);
			}
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			closeQuietly(db, cursor);
		}
		return item;
	}

	/**
	 * Returns true once the update runs without throwing, even if no row matched. Returns false
	 * for an empty name or an exception.
	 */
	public boolean setDisguised(String packageName, boolean enable) {
		if (!TextUtils.isEmpty(packageName)) {
			SQLiteDatabase db = null;
			try {
				db = getReadableDatabase();
				ContentValues values = new ContentValues();
				values.put("disguise", enable ? 1 : 0);
				db.update("app", values, "package_name = ?", new String[] { packageName });
				return true;
			} catch (Exception e) {
				Logger.getInstance().error(e.getMessage());
			} finally {
				closeQuietly(db, null);
			}
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New databases get the version-2 schema directly, so onUpgrade only handles older files.
		db.execSQL("CREATE TABLE IF NOT EXISTS app (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, date INTEGER, disguise INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each step from oldVersion up to 1 in turn: 0 creates the legacy table and then
		// migrates it, and 1 only migrates. Version 2 and above skip the loop.
		while (oldVersion < 2) {
			switch (oldVersion) {
				case 0:
					createLegacyTable(db);
					break;
				case 1:
					migrateTable(db);
					break;
				default:
					break;
			}
			oldVersion++;
		}
	}

	private void createLegacyTable(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			db.execSQL("CREATE TABLE IF NOT EXISTS app (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, date INTEGER);");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rebuilds the table with the disguise column. The old table is renamed to tempapp, the new
	 * table is created, and id, package_name and date are copied across. Every copied row then
	 * gets disguise 1, and tempapp is dropped. If any step throws, the transaction is never marked
	 * successful and is rolled back.
	 */
	private void migrateTable(SQLiteDatabase db) {
		final String TABLE_NAME_TEMP = "tempapp";
		try {
			db.beginTransaction();
			db.execSQL("ALTER TABLE " + "app" + " RENAME TO " + TABLE_NAME_TEMP);

			db.execSQL("DROP TABLE IF EXISTS app");
			db.execSQL("CREATE TABLE IF NOT EXISTS app (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, date INTEGER, disguise INTEGER);");
			db.execSQL("INSERT INTO " + "app" + " (" + "id, package_name, date" + ") SELECT " + "id, package_name, date" + " FROM " + TABLE_NAME_TEMP);

			db.execSQL("UPDATE app SET disguise = 1");

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TEMP);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Closes the cursor before its database. Each close has its own try, so a failing cursor close
	 * still lets the database close.
	 */
	private static void closeQuietly(SQLiteDatabase db, Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		}

		try {
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Logger.getInstance().error(e.getMessage());
		}
	}
}
