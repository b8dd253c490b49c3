/*
 * Copies the app's filelock.sqlite database to a onelock folder on external storage, or copies
 * that backup back, on a background thread. The first argument selects the action. backupDatabase
 * copies only when FileDatabaseHelper.databaseChanged is set, and restoreDatabase copies only when
 * the database file is missing. Both actions go through copyFile, and the task's result is always
 * null.
 */
package com.lansavik.filepicker.database;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.lansavik.general.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 备份数据库
 *
 */
public class DatabaseBackupTask extends AsyncTask<String, Integer, Integer> {
    private Context context;

    public DatabaseBackupTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... com) {
        return backupOrRestore(com);
    }

    protected Integer backupOrRestore(String... com) {
        File dbFile = context.getDatabasePath("filelock.sqlite");
        String path = dbFile.getParent();

        File bak_folder = new File(Environment.getExternalStorageDirectory().getPath(), "onelock");
        File bak;

        // Both folders are created first, so a backup has somewhere to write and a restore has an
        // existing database directory for its copy target.
        if (!bak_folder.exists()) bak_folder.mkdirs();
        if (!(new File(path).exists())) (new File(path)).mkdirs();
        bak = new File(bak_folder, dbFile.getName());

        Logger.getInstance().debug("myth BackUpTask:" + com[0]);
        // com must hold at least one element. Any value other than the two commands does nothing.
        if (com[0].equals("backupDatabase")) {
            if (FileDatabaseHelper.databaseChanged) {
                // The flag is cleared before copying and set again on failure. A failed backup is
                // therefore retried on the next call, while after a successful one the backup is
                // skipped until another change.
                FileDatabaseHelper.databaseChanged = false;
                if (dbFile.exists()) {
                    try {
                        bak.createNewFile();
                        copyFile(dbFile, bak);
                        Logger.getInstance().debug("myth backup:ok");
                    } catch (Exception e) {
                        FileDatabaseHelper.databaseChanged = true;
                        e.printStackTrace();
                        Logger.getInstance().debug("myth backup: fail");
                    }
                }
            }
        } else if (com[0].equals("restoreDatabase")) {
            // If no backup file exists, opening it throws, the catch logs the failure, and no
            // database file is created.
            if (!dbFile.exists()) {
                try {
                    copyFile(bak, dbFile);
                    Logger.getInstance().debug("myth restore:success");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().debug("myth restore:fail");
                }
            }
        }
        return null;
    }

    private void copyFile(File src, File target) throws IOException {
        // The input is opened before the try, so a missing source throws straight to the caller
        // without creating or deleting the target.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(target).getChannel();
            // A single transferTo call copies from offset 0 for the size the source has at that
            // moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            // A target that was opened may be cut short: it is removed rather than left behind.
            if (outChannel != null) target.delete();
            throw e;
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }
}
