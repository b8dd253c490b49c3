package com.lansavik.filepicker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.filepicker.module.PickerModuleInitializer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

/** What the vault's jobs need around them: the picker module as the app registers it, files on external storage, MediaStore rows. */
final class VaultFixture {

    /** MediaStore stand-in: one in-memory table, queried with the caller's own selection. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table files (_id integer primary key, _data text, mime_type text, title text, date_modified integer, kind text)");
            return true;
        }

        private static String kind(Uri uri) {
            return uri.getPath().contains("/video/") ? "video" : "images";
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String where = "kind = '" + kind(uri) + "'" + (selection == null ? "" : " and (" + selection + ")");
            return db.query("files", projection, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("kind", kind(uri));
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    static void registerPicker(Application app) {
        ModuleInjector.registerTo(new PickerModuleInitializer());
        ModuleInjector.getRegistry().initAll(app);
    }

    static void mediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    static File file(String dir, String name, byte[] data) throws Exception {
        File d = new File(Environment.getExternalStorageDirectory(), dir);
        d.mkdirs();
        File f = new File(d, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
        return f;
    }

    /** A file on external storage and its MediaStore row. */
    static File mediaFile(Application app, String dir, String name, String mime, byte[] data, long date) throws Exception {
        File f = file(dir, name, data);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.TITLE, name);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        Uri table = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        app.getContentResolver().insert(table, v);
        return f;
    }

    /** Runs the main looper until the work the screen started on other threads has come back. */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    private VaultFixture() {
    }
}
