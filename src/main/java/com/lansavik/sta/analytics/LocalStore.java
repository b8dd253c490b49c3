/*
 * Keeps log entries in memory in a Hashtable keyed by rowId. It writes the whole table, together
 * with the next sequence number, as JSON through SecureFileWriter to a single file. open moves an
 * existing file aside to a .restore copy and reloads it on a background thread, saving each entry
 * again into the returned store. Saves mark the store dirty and removals flush it. A
 * ReentrantReadWriteLock guards the table, and suspendWrites and resumeWrites let several removals
 * share one file write.
 */
package com.lansavik.sta.analytics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import z.hol.io.secure.SecureFileReader;
import z.hol.io.secure.SecureFileWriter;
import z.hol.json.JsonUtils;

public class LocalStore implements LogStorage {

    private String filePath;
    /**
     * Next rowId to hand out; it is persisted with the entries and reloaded by restore.
     */
    private AtomicLong sequence = new AtomicLong(0);
    private boolean writeEnabled = true;
    /**
     * Set by each save or successful removal, and cleared only after persist returns true.
     */
    private boolean dirty = false;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private Hashtable<Long, LogEntry> records = new Hashtable<>();

    private LocalStore(Context context, String filePath) {
        this.filePath = filePath;
    }

    public static LocalStore openDefault(Context context) {
        return open(context, ".st_v2.dat");
    }

    public static LocalStore open(Context ctx, String dbName) {
        final Context context = ctx.getApplicationContext();
        File pathFile = ctx.getFileStreamPath(dbName);
        LocalStore store = new LocalStore(context, pathFile.getAbsolutePath());
        // A missing or empty file gives an empty store at once, with no background thread.
        if ((!pathFile.exists()) || (pathFile.length() <= 0)) {
            return store;
        }

        final File backup = new File(pathFile.getAbsolutePath() + ".restore");
        try {
            // If the rename fails, the backup does not exist and restore finds nothing; the
            // original file stays in place until the next persist overwrites it.
            pathFile.renameTo(backup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The store is returned before this thread finishes, so it starts empty, and restored
        // entries arrive while callers may already be saving new ones.
        new Thread() {
            @Override
            public void run() {
                super.run();
                LocalStore restored = restore(context, backup.getAbsolutePath());
                try {
                    backup.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // records is null when the file held a payload without entries.
                if (restored.records == null || restored.records.isEmpty()) {
                    return;
                }
                for (LogEntry record : restored.records.values()) {
                    // Each restored entry gets a fresh rowId from this store's sequence, and it
                    // reaches disk only at the next flush because saveLog does not flush.
                    store.saveLog(record);
                }
            }
        }.start();
        return store;
    }

    @Override
    public void saveLog(LogEntry entry) {
        lock.writeLock().lock();
        try {
            // The id is the sequence value before the increment: sequence 5 gives rowId 5 and
            // leaves 6 for the next entry.
            entry.rowId = sequence.get();
            records.put(entry.rowId, entry);
            sequence.incrementAndGet();
            markDirty();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void removeById(long rowId) {
        lock.writeLock().lock();
        try {
            LogEntry removed = records.remove(rowId);
            if (removed != null) {
                markDirty();
            }
            // Flushes even when nothing was removed, so earlier saves that left the store dirty
            // are written too.
            flushIfDirty();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void deleteLogs(List<Long> ids) {
        lock.writeLock().lock();
        try {
            // The write lock is reentrant, so the nested removeById calls can lock it again; with
            // writes suspended their flushes are skipped, and the single flush below writes the
            // result once.
            suspendWrites();
            for (Long id : ids) {
                removeById(id);
            }
            resumeWrites();
            flushIfDirty();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public List<LogEntry> loadLogs() {
        lock.readLock().lock();
        List<LogEntry> entries = null;
        try {
            if (records.isEmpty()) {
                entries = new ArrayList<>(0);
            } else {
                entries = new ArrayList<>(records.size() + 1);
                for (Map.Entry<Long, LogEntry> entry : records.entrySet()) {
                    entries.add(entry.getValue());
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return entries;
    }

    public void suspendWrites() {
        writeEnabled = false;
    }

    public void resumeWrites() {
        writeEnabled = true;
    }

    private void markDirty() {
        dirty = true;
    }

    public void flushIfDirty() {
        if (writeEnabled && dirty &&
                persist(this, filePath)) {
            dirty = false;
        }
    }

    private synchronized Hashtable<Long, LogEntry> snapshot() {
        lock.readLock().lock();
        try {
            // A thread that already holds the write lock, as during a flush from removeById, can
            // still take the read lock. The shallow clone lets Gson serialize a copy of the table
            // while sharing the entry objects.
            return records != null ? (Hashtable<Long, LogEntry>) records.clone() : new Hashtable<Long, LogEntry>();
        } finally {
            lock.readLock().unlock();
        }
    }

    private static boolean persist(LocalStore store, String path) {
        File file = new File(path);
        // Creates the parent directory if needed so that the FileOutputStream can open the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        
        Gson gson = JsonUtils.getGson();
        LogPayload payload = new LogPayload();
        payload.sequence = store.sequence.get();
        payload.entries = store.snapshot();
        
        String toJson = null;
        
        try {
            toJson = gson.toJson(payload);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            // 序列化出错时写入空内容
        }

        if (toJson == null) {
            toJson = "";
        }
        FileOutputStream fos = null;
        SecureFileWriter wrapper = null;
        try {
            fos = new FileOutputStream(file);
            wrapper = new SecureFileWriter(fos);
            wrapper.write(toJson.getBytes());
            return true;
        } catch (FileNotFoundException fnfe) {
            Log.w("STD", "st file no found");
            return true;
        } catch (IOException e) {
            Log.w("STD", "st file open error");
            return true;
        } catch (Exception e) {
            return true;
        } finally {
            if (wrapper != null) {
                try {
                    wrapper.close();
                } catch (IOException ex) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static LocalStore restore(final Context context,
                                      final String filePath) {
        LocalStore store = new LocalStore(context, filePath);
        File file = new File(filePath);

        FileInputStream fis = null;
        SecureFileReader wrapper = null;
        InputStreamReader inputStreamReader = null;

        LogPayload payload = null;

        try {
            fis = new FileInputStream(file);
            wrapper = new SecureFileReader(fis);
            inputStreamReader = new InputStreamReader(wrapper);

            Gson gson = JsonUtils.getGson();
            payload = gson.fromJson(inputStreamReader, LogPayload.class);
            
        } catch (Exception | Error e) {
            // 读取失败时按无数据处理
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
            if (wrapper != null) {
                try {
                    wrapper.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // When reading fails, the file is deleted and the store comes back empty with sequence 0.
        if (file.exists() && payload == null) {
            file.delete();
        }

        if (payload != null) {
            if (payload.entries != null) {
                Collection<LogEntry> entries = payload.entries.values();
                if (entries != null) {
                    for (LogEntry entry : entries) {
                        if (!(entry instanceof LogEntry)) {
                            payload.entries.clear();
                            break;
                        }
                    }
                }
            }
            // The table and the sequence both come from the file, so new rowIds continue after the
            // stored ones.
            store.records = payload.entries;
            store.sequence.set(payload.sequence);
        }

        return store;
    }
}
