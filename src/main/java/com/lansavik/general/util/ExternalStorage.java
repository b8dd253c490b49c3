/*
 * Finds a second storage volume besides the primary external storage directory and keeps the
 * result as storagePath. init() must run first: it captures the StorageManager and the primary
 * directory, then refreshPath() picks a search. With a StorageManager, findVolumePath() calls
 * getVolumePaths and getVolumeState by reflection and takes the first mounted volume other than
 * the primary directory. Without one, findMountedPath() reads /proc/mounts, finds the mount
 * holding the primary directory and looks for a writable, readable mount on another device, then
 * tries a fixed list of common card paths. hasStoragePath() and getStoragePath() report the last
 * result.
 */
package com.lansavik.general.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ExternalStorage {
    private static volatile ExternalStorage instance;
    private MountTable mountTable;
    private MountTable.MountEntry currentMount;
    private File storagePath;
    private StorageManager storageManager;
    private File externalDir;
    /**
     * Built on the first findExtraSdCard call and reused afterwards.
     */
    private List<File> candidateDirs = null;

    private static class MountTable {
        /**
         * Read once when the table is created; an I/O error keeps whatever lines were parsed
         * before it.
         */
        List<MountEntry> entries = readMounts();

        public static class MountEntry {
            public String device;
            public String mountPoint;
            public String fsType;
            public String options;

            /**
             * Example: device "/dev/fuse" with options "rw,nosuid" is writable; any entry whose
             * options start with "ro" is not.
             */
            public boolean isWritable() {
                return (this.device.startsWith("/dev/block/vold/179:") || this.device.startsWith("/dev/fuse") || this.fsType.equals("vfat")) && this.options.startsWith("rw");
            }
        }

        public List<MountEntry> getEntries() {
            return this.entries;
        }

        /**
         * Walks from path up to the root and returns the first entry whose mount point equals the
         * current path, so the deepest mount wins; for /storage/sdcard0/Android it tries that
         * path, then /storage/sdcard0, /storage and /. Returns null when nothing matches or when
         * entries or path is null.
         */
        public MountEntry findEntry(File path) {
            if (this.entries != null && path != null) {
                while (true) {
                    String itemPath = path.getAbsolutePath();
                    for (MountEntry item : this.entries) {
                        if (itemPath.equals(item.mountPoint)) {
                            return item;
                        }
                    }
                    path = path.getParentFile();
                    if (path == null) {
                        return null;
                    }
                }
            }
            return null;
        }

        private static List<MountEntry> readMounts() {
            FileReader fileReader = null;
            List<MountEntry> mounts = new ArrayList(20);
            BufferedReader reader = null;
            try {
                fileReader = new FileReader("/proc/mounts");
                reader = new BufferedReader(fileReader);
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // /proc/mounts lines hold device, mount point, type and options, separated by
                    // spaces; lines with fewer than four fields are skipped.
                    String[] fields = line.split(" ");
                    if (fields != null && fields.length >= 4) {
                        MountEntry entry = new MountEntry();
                        entry.device = fields[0];
                        entry.mountPoint = fields[1];
                        entry.fsType = fields[2];
                        entry.options = fields[3];
                        mounts.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fileReader != null) {
                        fileReader.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return mounts;
        }
    }

    /**
     * Double-checked lazy creation; instance is volatile.
     */
    public static ExternalStorage getInstance() {
        if (instance == null) {
            synchronized (ExternalStorage.class) {
                if (instance == null) {
                    instance = new ExternalStorage();
                }
            }
        }
        return instance;
    }

    private ExternalStorage() {
    }

    public void init(Context context) {
        // A non-null externalDir marks init as done, so later calls do nothing; refreshPath() can
        // still be called to search again.
        if (this.externalDir == null) {
            // Before API 14 the StorageManager stays null, so the /proc/mounts search is used.
            if (Build.VERSION.SDK_INT >= 14) {
                try {
                    // "storage" is the value of Context.STORAGE_SERVICE.
                    this.storageManager = (StorageManager) context.getSystemService("storage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.externalDir = Environment.getExternalStorageDirectory();
            refreshPath();
        }
    }

    public void refreshPath() {
        // Cleared first, so a search that finds nothing leaves hasStoragePath() false.
        this.storagePath = null;
        if (this.storageManager != null) {
            this.storagePath = findVolumePath();
        } else {
            this.storagePath = findMountedPath();
        }
    }

    /**
     * Throws IllegalArgumentException without a StorageManager; a reflection error partway through
     * the loop keeps the volumes gathered so far.
     */
    public File findVolumePath() {
        List<File> volumes = null;
        if (this.storageManager == null) {
            throw new IllegalArgumentException();
        }
        try {
            Method mtd = this.storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
            if (mtd != null) {
                String[] paths = (String[]) ((String[]) mtd.invoke(this.storageManager, new Object[0]));
                if (paths != null) {
                    volumes = new ArrayList(paths.length);
                    for (String path : paths) {
                        File p = new File(path);
                        if (isVolumeMounted(path)) {
                            volumes.add(p);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (volumes != null) {
            for (File f : volumes) {
                // Example: paths /storage/sdcard0 (the primary) and /storage/sdcard1, both
                // mounted, give /storage/sdcard1; externalDir must already be set by init().
                if (!f.getAbsolutePath().equals(this.externalDir.getAbsolutePath())) {
                    return f;
                }
            }
        }
        return null;
    }

    public File findMountedPath() {
        // The mount table is read again on every call, and the two fields are kept for
        // findExtraSdCard().
        this.mountTable = new MountTable();
        this.currentMount = this.mountTable.findEntry(this.externalDir);
        for (MountTable.MountEntry entry : this.mountTable.getEntries()) {
            // Skips mounts on the primary's device or at its mount point, fuse at that mount
            // point, and the legacy emulated path; the first writable, readable mount in
            // /proc/mounts order is returned.
            if (((!entry.device.startsWith("/dev/fuse") || !entry.mountPoint.equals(this.currentMount.mountPoint)) && !entry.device.equals(this.currentMount.device) && !entry.mountPoint.equals(this.currentMount.mountPoint) && !entry.mountPoint.startsWith("/storage/emulated/legacy")) && entry.isWritable()) {
                File sdCard = new File(entry.mountPoint);
                if (sdCard.canRead()) {
                    return sdCard;
                }
            }
        }
        File sdCard = findExtraSdCard();
        this.mountTable = null;
        this.currentMount = null;
        return sdCard;
    }

    private File findExtraSdCard() {
        // Requires findMountedPath() to have set both fields first.
        if (this.mountTable == null || this.currentMount == null) {
            throw new IllegalArgumentException();
        }
        if (this.candidateDirs == null) {
            this.candidateDirs = new ArrayList();
            // The first candidate is a subdirectory of the primary directory; the others are fixed
            // paths.
            this.candidateDirs.add(new File(this.externalDir, "external_sd"));
            this.candidateDirs.add(new File("/storage/extSdCard"));
            this.candidateDirs.add(new File("/storage/sdcard1"));
            this.candidateDirs.add(new File("/mnt/sdcard2"));
        }
        for (File dir : this.candidateDirs) {
            if (dir.canRead()) {
                // The filter below is applied to the deepest mount that contains the candidate
                // directory, not to the directory itself.
                MountTable.MountEntry entry = this.mountTable.findEntry(dir);
                if (((!entry.device.startsWith("/dev/fuse") || !entry.mountPoint.equals(this.currentMount.mountPoint)) && !entry.device.equals(this.currentMount.device) && !entry.mountPoint.equals(this.currentMount.mountPoint) && !entry.mountPoint.startsWith("/storage/emulated/legacy")) && entry.isWritable()) {
                    return dir;
                }
            }
        }
        return null;
    }

    private boolean isVolumeMounted(String path) throws IllegalAccessException,
							NoSuchMethodException, InvocationTargetException {
		if (path == null || this.storageManager == null) {
			throw new IllegalArgumentException();
		}
		Method mtd = this.storageManager.getClass().getMethod(
				"getVolumeState", new Class[] { String.class });
		// Only the exact MEDIA_MOUNTED state counts, so a volume mounted read-only is left out.
		return (mtd != null) ? Environment.MEDIA_MOUNTED.equals(mtd.invoke(
				this.storageManager, new Object[] { path })) : false;
	}

    public boolean hasStoragePath() {
        return this.storagePath != null;
    }

    public File getStoragePath() {
        return this.storagePath;
    }
}
