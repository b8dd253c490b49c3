/*
 * Hides and restores media files by renaming them in place, with path and name helpers built
 * around the locked suffixes .lok and .mxloc. lockFile prefixes a dot and appends a suffix,
 * encrypting photos, then records the new path in FileDatabaseHelper. unlockFile reverses the
 * rename and removes the record. Each mutating method uses java.io when
 * DocumentFileUtils.canWriteFile allows it and otherwise the document-tree rename, delete or copy.
 * Lock, unlock and move send a media-scanner broadcast.
 */
package com.lansavik.filepicker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.lansavik.filepicker.database.FileDatabaseHelper;
import com.lansavik.general.util.Logger;
import com.lansavik.module.lockcommon.crypto.CryptoFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import z.hol.utils.digest.Md5Utils;

public class FileUtils {

    /**
     * Last path component via File.getName; null gives an empty string instead of an exception.
     */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        }
        File file = new File(filePath);
        return file.getName();
    }

    /**
     * Same result as getFileName for every input.
     */
    public static String getFileNameOrEmpty(String filepath) {
        if (filepath == null) {
            return "";
        }
        File file = new File(filepath);
        return file.getName();
    }

    /**
     * Prints the full trace, causes included, into a string; a null exception gives the literal
     * "null".
     */
    public static String getStackTrace(Exception e) {
        if (e == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString(); // stack trace as a string
    }

    /**
     * Moves src to dst, adding .lok to dst when locking and removing it when unlocking a .lok
     * source. A rename is tried first; otherwise the file is copied and the source is deleted only
     * when both MD5 digests match. Returns false for empty paths, a missing source, a digest
     * mismatch or any exception.
     */
    public static boolean moveFile(Context context, String src, String dst, boolean lock) {
        boolean result = true;
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }

        try {
            if (lock) {
                dst = dst + ".lok";
            } else // unlock
            {
                if (src.endsWith(".lok")) {
                    dst = dst.substring(0, dst.lastIndexOf(".lok"));
                }
            }

            // Any existing file at the target is removed first so the rename or copy starts from
            // nothing.
            final File file = new File(dst);
            if (file.exists())
                file.delete();

            File srcFile = new File(src);
            Logger.getInstance().error(src + "move Begin");

            if (srcFile.exists()) {
                boolean rename = false;
                if (DocumentFileUtils.canWriteFile(new File(dst))) {
                    Logger.getInstance().error("can write");
                    boolean ret = srcFile.renameTo(new File(dst));
                    rename = ret;
                }
                if (!rename) {
                    // A missing dst gives an empty digest, which differs from the source's, so the
                    // copy runs.
                    String srcMD5 = computeMd5(srcFile);
                    Logger.getInstance().error(dst + "move Failed,Copy start" + srcMD5);
                    String dstMD5 = computeMd5(new File(dst));
                    //md5 check
                    if (!srcMD5.equals(dstMD5)) {
                        File file2 = new File(dst);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        Logger.getInstance().error("check first failed");
                        DocumentFileUtils.copyFile(context, srcFile, new File(dst));
                        dstMD5 = computeMd5(new File(dst));
                    }
                    // An empty source digest, e.g. from an unreadable source, never counts as a
                    // match, so the source is kept.
                    if (!TextUtils.isEmpty(srcMD5) && srcMD5.equals(dstMD5)) {
                        srcFile.delete();
                        Logger.getInstance().error("copy success" + srcMD5 + ":" + dstMD5);
                        //delete documentfile
                        DocumentFileUtils.deleteDocument(context, src);

                    } else {
                        Logger.getInstance().error("md5 Check failed:" + srcMD5 + ":" + dstMD5);
                        result = false;
                    }
                }
                // The scan request goes out even after a failed copy: for the old path when
                // locking, for the new path when unlocking.
                if (lock) {
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(srcFile)));
                    Logger.getInstance().error("send Old Path:" + src);
                } else {
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(dst))));
                    Logger.getInstance().error("send New Path:" + dst);
                }
            } else {
                result = false;
                Logger.getInstance().error(srcFile + "old file not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * MD5 of the file's bytes as returned by Md5Utils; empty when the file cannot be opened.
     */
    private static String computeMd5(File file) {
        String md5Str = "";
        try {
            md5Str = Md5Utils.getStreamMd5(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * @param context
     * @param path    full path of file
     * @param flag    type of locked file, 1 for image, 2 for video
     * @return true if the file was locked successfully, otherwise false
     */
    public static boolean lockFile(Context context, String path, int flag) {

        boolean result = false;

        File file = new File(path);

        if (file.exists()) {
            // Example: /sdcard/DCIM/a.jpg gives parent /sdcard/DCIM and hidden name .a.jpg.
            String fileName = getFileNameFromPath(path);
            String hideFileName = "." + fileName;
            String parent = getParentPath(path);
            String newPath = parent + File.separator + hideFileName;

            if (DocumentFileUtils.canWriteFile(file)) {
                // Photos become .a.jpg.mxloc and are encrypted in place; any other flag gives
                // .a.jpg.lok with no encryption.
                if (flag == 1) // photo
                {
                    newPath += ".mxloc";
                    result = file.renameTo(new File(newPath));
                    if (result) {
                        try {
                            // If encryption fails, the file is renamed back and result is false.
                            CryptoFiles.encryptWithMark(new File(newPath), false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = false;
                            new File(newPath).renameTo(file);
                        }
                    }
                } else {
                    newPath += ".lok";
                    result = file.renameTo(new File(newPath));
                }
            } else {
                // Without direct write access the document is renamed to .a.jpg.lok for either
                // flag, so no encryption takes place.
                hideFileName += ".lok";
                newPath = getParentPath(path) + File.separator + hideFileName;
                result = DocumentFileUtils.renameDocument(context, path, hideFileName);
            }

            if (result) {
                // The database stores the flag with the new hidden path, while the scan broadcast
                // names the old path.
                FileDatabaseHelper.addFile(context, flag, newPath);
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                Logger.getInstance().error("lock success  New Path:" + newPath);
            }

        }

        return result;
    }

    /**
     * Reverses lockFile by stripping a leading dot and then one .mxloc or .lok suffix, e.g.
     * /sdcard/DCIM/.a.jpg.mxloc becomes /sdcard/DCIM/a.jpg. Returns false when the file is missing
     * or the rename fails.
     */
    public static boolean unlockFile(Context context, String path) {
        boolean success = false;

        File file = new File(path);

        if (file.exists()) {
            String fileName = getFileNameFromPath(path);
            if (fileName.startsWith("."))
                fileName = fileName.substring(1);
            String parent = getParentPath(path);
            String newPath = parent + File.separator + fileName;

            if (DocumentFileUtils.canWriteFile(file)) {
                // An .mxloc file is renamed first and then passed through CryptoFiles.encrypt; on
                // IOException it is renamed back and the unlock fails.
                if (newPath.endsWith(".mxloc")) { // photo
                    newPath = newPath.substring(0, newPath.lastIndexOf(".mxloc"));
                    success = file.renameTo(new File(newPath));
                    if (success) {
                        try {
                            CryptoFiles.encrypt(new File(newPath), false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            success = false;
                            new File(newPath).renameTo(file);
                        }
                    }
                } else if (newPath.endsWith(".lok")) {
                    newPath = newPath.substring(0, newPath.lastIndexOf(".lok"));
                    success = file.renameTo(new File(newPath));
                } else {
                    // A name with neither suffix only loses its leading dot.
                    success = file.renameTo(new File(newPath));
                }
            } else {

                // This branch strips only .lok, so an .mxloc name keeps its suffix.
                if (fileName.endsWith(".lok")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf(".lok"));
                }
                newPath = getParentPath(path) + File.separator + fileName;
                success = DocumentFileUtils.renameDocument(context, path, fileName);
            }
            if (success) {
                // The record is removed by the old locked path, the same path lockFile stored.
                FileDatabaseHelper.deleteFile(context, path);
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(newPath))));
                Logger.getInstance().error("unlock success  New Path:" + newPath);
            }

        }

        return success;
    }

    /**
     * Lowercases the extension from getExtension, so A.JPG.lok maps like jpg; returns null when
     * MimeTypeMap knows no type.
     */
    public static String getMimeType(String fileName) {
        String extension = getExtension(fileName);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }
    /**
     * 46 is the char code of '.'. One trailing .lok and then one trailing .mxloc are dropped
     * before the text after the last dot is taken, e.g. .a.jpg.mxloc gives jpg; a name with no dot
     * gives an empty string.
     */
    public static String getExtension(String path) {
        String newPath = path;
        int dot = newPath.lastIndexOf(46);
        if (dot >= 0) {
            if (newPath.endsWith(".lok"))
                newPath = newPath.substring(0, newPath.lastIndexOf(46));
            if (newPath.endsWith(".mxloc"))
                newPath = newPath.substring(0, newPath.lastIndexOf(46));

            dot = newPath.lastIndexOf(46);
            if (dot >= 0) return newPath.substring(dot + 1);
        }
        return "";
    }

    /**
     * Width in pixels of the default display, read from WindowManager metrics.
     */
    public static int getScreenWidth(final Context context) {
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Get the screen height.
     *
     * @param context
     * @return the screen height
     */
    public static int getScreenHeight(final Context context) {
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Text after the last '/'; a path with no slash gives an empty string, unlike getFileName,
     * which returns it whole.
     */
    public static String getFileNameFromPath(String path) {
        String name = "";

        int idx = path.lastIndexOf('/');
        if (idx != -1) {
            name = path.substring(idx + 1);
        }

        return name;
    }

    /**
     * Text before the last '/', e.g. /a/b.jpg gives /a; /b.jpg gives an empty string, as does a
     * path with no slash.
     */
    public static String getParentPath(String filePath) {
        int index = filePath.lastIndexOf('/');
        if (index != -1) {
            return filePath.substring(0, index);
        }
        return "";
    }

    /**
     * Strips, in order, one leading dot, a .lok suffix and an .mxloc suffix, e.g. .a.jpg.mxloc
     * gives a.jpg.
     */
    public static String getOriginalName(String targetName) {

        String name = targetName;

        if (name.startsWith("."))
            name = name.substring(1);
        if (name.endsWith(".lok"))
            name = name.substring(0, name.lastIndexOf(".lok"));

        if (name.endsWith(".mxloc")) {
            name = name.substring(0, name.lastIndexOf(".mxloc"));
        }
        return name;
    }


    /**
     * Missing files return false; writable files are deleted directly, others through the document
     * tree. canWriteFile leaves an existing file in place, so the probe does not delete it first.
     */
    public static boolean deleteFile(Context context, String path) {

        boolean success = false;

        File file = new File(path);

        if (file.exists()) {
            //writable file
            if (DocumentFileUtils.canWriteFile(file)) {
                success = file.delete();
            } else {
                success = DocumentFileUtils.deleteDocument(context, path);
            }
        }

        return success;
    }

}
