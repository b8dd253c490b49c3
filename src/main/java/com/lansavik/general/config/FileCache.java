/*
 * Stores one string in a private file in the app's files directory and reads it back, using the
 * file's modification time as its age. write replaces the file, readIfFresh and isFresh compare
 * that age with maxAgeMillis, and size and openStream give raw access. I/O failures are printed
 * and turned into null, -1 or a silent no-op rather than thrown.
 */
package com.lansavik.general.config;

import android.content.Context;

import z.hol.data.stream.WrapInputStream;
import z.hol.data.stream.WrapOutputStream;
import z.hol.utils.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 数据本地缓存
 */
public class FileCache {

    private Context context;
    private String fileName;
    private long maxAgeMillis;

    public FileCache(Context context, String fileName, long maxAgeMillis) {
        this.context = context;
        this.fileName = fileName;
        this.maxAgeMillis = maxAgeMillis;
    }

    public void write(String content) {
        WrapOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds only the latest write.
            FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out = new WrapOutputStream(fout);
            StreamUtils.writeString(content, out);
            out.close();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readIfFresh() {
        File dataDir = context.getFilesDir();
        File f = new File(dataDir, fileName);
        if (f.exists()) {
            long time = f.lastModified();
            // Fresh means younger than maxAgeMillis: with one day, a file written 23 hours ago is
            // read, and one written 25 hours ago gives null.
            if (System.currentTimeMillis() - time < maxAgeMillis)
                return readContent();
        }
        return null;
    }

    public boolean isFresh() {
        File dataDir = context.getFilesDir();
        File f = new File(dataDir, fileName);
        if (f.exists()) {
            long time = f.lastModified();
            if (System.currentTimeMillis() - time < maxAgeMillis)
                return true;
        }
        return false;
    }

    public long size() {
        File dataDir = context.getFilesDir();
        File f = new File(dataDir, fileName);
        if (f.exists())
            return f.length();
        // -1 means no file, distinct from 0 for an existing empty file.
        return -1;
    }

    public String readContent() {
        WrapInputStream in;
        String content = null;
        try {
            FileInputStream fin = context.openFileInput(fileName);
            in = new WrapInputStream(fin);
            content = StreamUtils.readString(in, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when the file is missing or can't be read.
        return content;
    }

    /**
     * The caller owns and must close the returned stream; null when the file can't be opened.
     */
    public InputStream openStream() {
        InputStream in = null;
        try {
            FileInputStream fin = context.openFileInput(fileName);
            in = new WrapInputStream(fin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }
}
