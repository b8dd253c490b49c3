/*
 * Builds folder-to-file-name maps of locked images or videos by walking a directory under the
 * external cache path and merging file paths recorded in FileDatabaseHelper. Each public method
 * replaces the shared imagesByFolder field, and then the recursive scan and every database merge
 * add into that one map. Files are grouped under their absolute parent path and kept only when the
 * MIME type found from the name starts with "image" or "video". Database records whose file is
 * missing are deleted when external storage is mounted.
 */
package com.lansavik.filepicker.util;

import android.content.Context;

import com.lansavik.filepicker.database.FileDatabaseHelper;
import com.lansavik.general.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects vault files grouped by parent folder path into one map that is created afresh for each
 * public scan call, so repeated scans on one instance do not add to earlier results.
 */
public class LockedFileScanner {

    /**
     * Shared accumulator for a whole scan; every recursion level adds to it and returns this same
     * map.
     */
    private HashMap<String, ArrayList<String>> imagesByFolder = new HashMap<>();

    private Context context;

    public LockedFileScanner(Context context) {
        this.context = context;
    }

    public HashMap<String, ArrayList<String>> lockedImages() {
        imagesByFolder = new HashMap<>();
        // The folder name is appended directly, so the cache path must already end with a
        // separator.
        return scanImageDirectory(StorageUtils.getExternalCachePath(context) + "lock_images/");
    }

    public HashMap<String, ArrayList<String>> lockedVideos() {
        imagesByFolder = new HashMap<>();
        return scanVideoDirectory(StorageUtils.getExternalCachePath(context) + "lock_videos/");
    }

    private HashMap<String, ArrayList<String>> scanImageDirectory(String path) {
        // listFiles returns null for a missing or unreadable directory; the scan then adds only
        // the database entries.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The recursive call adds subfolder files straight into the shared map.
                    HashMap<String, ArrayList<String>> map = scanImageDirectory(file.getAbsolutePath());
                    if (map != null && imagesByFolder.size() > 0) {
                        imagesByFolder.putAll(map);
                    }
                } else {
                    String name = file.getName();
                    // The key is the file's absolute parent path, so each nested folder gets its
                    // own entry.
                    String folder = file.getParentFile().getAbsolutePath();
                    // The MIME lookup uses the trimmed, lowercased name so that "A.JPG" matches
                    // like "a.jpg", but the original name is what gets stored.
                    String lowerName = name.trim().toLowerCase();
                    Logger.getInstance().error(lowerName);
                    String mimeType = FileUtils.getMimeType(lowerName);
                    if (mimeType != null && mimeType.startsWith("image")) {
                        if (imagesByFolder.containsKey(folder)) {
                            ArrayList<String> list = imagesByFolder.get(folder);
                            list.add(name);
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(name);
                            imagesByFolder.put(folder, list);
                        }
                    }

                }

            }
        }
        // Runs at every recursion level with type 1; the contains check in loadDatabaseEntries
        // stops the same name from being added twice to a folder's list.
        loadDatabaseEntries(1);
        return imagesByFolder;
    }

    /**
     * Same walk as scanImageDirectory but it keeps "video" MIME types; lockedVideos gives it a
     * fresh map.
     */
    private HashMap<String, ArrayList<String>> scanVideoDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    HashMap<String, ArrayList<String>> map = scanVideoDirectory(file.getAbsolutePath());
                    if (map != null && imagesByFolder.size() > 0) {
                        imagesByFolder.putAll(map);
                    }
                } else {
                    String name = file.getName();
                    String folder = file.getParentFile().getAbsolutePath();
                    String lowerName = name.trim().toLowerCase();
                    Logger.getInstance().error(folder + lowerName);
                    String mimeType = FileUtils.getMimeType(lowerName);
                    if (mimeType != null && mimeType.startsWith("video")) {
                        if (imagesByFolder.containsKey(folder)) {
                            ArrayList<String> list = imagesByFolder.get(folder);
                            list.add(name);
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(name);
                            imagesByFolder.put(folder, list);
                        }
                    }

                }

            }
        }
        // Type 2 selects the stored video records.
        loadDatabaseEntries(2);
        return imagesByFolder;
    }

    /**
     *
     * @param type image or video
     */
    private void loadDatabaseEntries(int type) {
        // Each stored path of the given type (1 for images and 2 for videos, as the callers pass
        // them) is split into its parent folder and file name. Existing files are added to that
        // folder's list if the name is not already there, or start a new list. Example:
        // "/v/a/x.jpg", when the map already holds "/v/a" with ["x.jpg"], adds nothing.
        List<String> filePaths = FileDatabaseHelper.queryPaths(context, type);
        for (String path: filePaths) {
            Logger.getInstance().error("database scan:" + path);
            // A missing record is deleted only while external storage is mounted, so records are
            // kept when the card is merely unmounted.
            if (new File(path).exists()) {
                String folder = FileUtils.getParentPath(path);
                String name = FileUtils.getFileNameFromPath(path);
                if (imagesByFolder.containsKey(folder)) {
                    ArrayList<String> list = imagesByFolder.get(folder);
                    if (!list.contains(name)) {
                        imagesByFolder.get(folder).add(name);
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(name);
                    imagesByFolder.put(folder, list);
                }
            } else if (StorageUtils.isExternalStorageMounted()) {
                // 文件不存在, 删除数据库记录
                FileDatabaseHelper.deleteFile(context, path);
                Logger.getInstance().error("database delete not exist:" + path);
            }
        }
    }

}
