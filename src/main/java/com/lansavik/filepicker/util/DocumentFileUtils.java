/*
 * Writes, renames and deletes files on storage the app cannot open directly, through the Storage
 * Access Framework tree saved by SdCardPermission or, on KitKat, a MediaStore row.
 * findOrCreateDocument maps an absolute path onto that tree and backs the delete, rename and copy
 * helpers. canWriteFile decides when plain java.io is enough. copyFile uses a channel transfer for
 * writable targets, a tree document on API 21 and up, or a MediaStore URI on API 19.
 */
package com.lansavik.filepicker.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.lansavik.general.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DocumentFileUtils {

    /**
     * Returns false, with a log line, when the path has no matching document in the granted tree;
     * otherwise the result of DocumentFile.delete.
     */
    public static boolean deleteDocument(Context context, String srcPath) {
        boolean result=true;
        DocumentFile srcDocument = findDocumentFile(context,srcPath);
        if (srcDocument!=null){
            result = srcDocument.delete();
        }else{
            result =false;
            Logger.getInstance().error("delete document failed:"+srcPath+" is null");
        }
        return result;
    }

    /**
     * Gives the document the display name dstName in its current directory; false when the path is
     * not found in the tree.
     */
    public static boolean renameDocument(Context context, String srcPath,String dstName) {
        boolean result=true;
        DocumentFile srcDocument = findDocumentFile(context,srcPath);
        if (srcDocument!=null){
            result = srcDocument.renameTo(dstName);
        }else{
            result =false;
            Logger.getInstance().error("delete document failed:"+srcPath+" is null");
        }
        return result;
    }

    /**
     * Looks up the MediaStore files row whose DATA column equals the path, newest first, and
     * inserts a new row for the path when none exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Uri getMediaUri(Context context,String path) {
        ContentResolver localContentResolver = context.getContentResolver();
        Cursor localCursor = localContentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID}
                , MediaStore.Files.FileColumns.DATA + " = ?", new String[]{path},
                MediaStore.Files.FileColumns.DATE_ADDED + " desc");

        Uri localUri = null;
        localCursor.moveToFirst();
        // An empty cursor is after-last right after moveToFirst, which selects the insert branch.
        if (localCursor.isAfterLast()) {
            localCursor.close();
            ContentValues localContentValues = new ContentValues();
            localContentValues.put(MediaStore.MediaColumns.DATA, path);
            localUri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), localContentValues);
        } else {
            // A found row gives the external files URI with its id appended, e.g. id 42 yields
            // that URI ending in /42.
            int id = localCursor.getInt(localCursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            localUri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(id)).build();
            localCursor.close();
        }
        return localUri;
    }

    /**
     * Lookup only: nothing is created, so any missing segment yields null.
     */
    public static DocumentFile findDocumentFile(Context context,String srcPath) {
        return findOrCreateDocument(context, srcPath, false);
    }


    /**
     * Walks the saved tree URI using path segments from index 3 on. For
     * "/storage/XXXX-XXXX/a/b.jpg", the split gives "", storage, the volume id, then a, b.jpg, so
     * the walk starts at a. Returns null with no granted tree. A missing middle directory is
     * created only with forceCreate. A missing last segment is created as a file only with
     * forceCreate.
     */
    public static DocumentFile findOrCreateDocument(Context context, String srcPath, boolean forceCreate) {
        DocumentFile documentFile = null;

        // No saved tree URI means no tree access, so null.
        if (TextUtils.isEmpty(SdCardPermission.getTreeUri(context))) {
            return null;
        }
        DocumentFile srcRoot = DocumentFile.fromTreeUri(context, Uri.parse(SdCardPermission.getTreeUri(context)));
        if (srcRoot == null || TextUtils.isEmpty(srcRoot.getName())) {
            return null;
        }
        Logger.getInstance().error(srcRoot.getName()+":"+SdCardPermission.getTreeUri(context));
        DocumentFile tempFile = srcRoot;
        DocumentFile tempDir = null;
        String[] paths = srcPath.split("/");
        // Each pass moves one level down; tempDir holds the found child or null.
        for (int i = 3; i < paths.length; i++) {
            if ((tempDir = tempFile.findFile(paths[i])) == null) {
                if (i < paths.length - 1) {
                    if (forceCreate == false)
                        return null;
                    // The new directory becomes the parent for the next segment, so the walk
                    // continues inside it.
                    tempFile = tempFile.createDirectory(paths[i]);
                } else {
                    if (forceCreate == false)
                        return null;
                    // The last segment is created as a file with MIME type "image", whatever its
                    // extension.
                    tempFile = tempFile.createFile("image", paths[i]);
                }
            } else
                tempFile = tempDir;
        }
        return tempFile;
    }

    /**
     * True only on API 19 exactly.
     */
    public static boolean isKitKat() {
        if (Build.VERSION.SDK_INT == 19) {
            return true;
        } else
            return false;
    }

    /**
     * True on API 21 and above; API 20 is neither this nor KitKat.
     */
    public static boolean isLollipop() {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        } else
            return true;
    }



    /**
     * Copies src to dst and reports whether every byte was moved. Writable targets use a
     * FileChannel transfer and succeed when the transferred count equals the source size. Other
     * targets get a stream from the document tree or MediaStore and are copied in 4096-byte
     * chunks. They return true once the loop ends, since amount and size both stay 0.
     */
    public static boolean copyFile(Context context, File src, File dst){
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        long amount = 0;
        long size = 0;
        FileInputStream is = null;
        OutputStream os = null;
        boolean directWrite = false;
        try {
            is = new FileInputStream(src);

            if (canWriteFile(dst)) {
                os = new FileOutputStream(dst);
                directWrite = true;
            } else {
                // Lollipop and later create any missing directories and the file in the tree; API
                // 20 takes neither branch, so os stays null.
                if (isLollipop()) {
                    DocumentFile outFile = findOrCreateDocument(context,dst.getAbsolutePath(), true);
                    if (outFile != null)
                        os = context.getContentResolver().openOutputStream(outFile.getUri());
                } else if (isKitKat()) {
                    Uri uri = getMediaUri(context,dst.getAbsolutePath());
                    os = context.getContentResolver().openOutputStream(uri);

                }
            }

            // No output stream, e.g. no granted tree or API 20, fails the copy before anything is
            // read.
            if (os == null)
                return false;
            // plain files are copied through channels, document streams byte by byte
            if (directWrite){
                inChannel = is.getChannel();
                outChannel = ((FileOutputStream)os).getChannel();
                size = inChannel.size();
                // transferTo may move fewer bytes than asked, and a short transfer makes the final
                // size check fail.
                amount = inChannel.transferTo(0, size, outChannel);
            }else{
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1){
                    os.write(buffer, 0, len);
                }
            }

        } catch (Exception e) {
            Logger.getInstance().error("Error when copying file from " + src.getAbsolutePath() + " to " + dst.getAbsolutePath(), e);
            return false;
        } finally {
           // Each resource is closed on its own so one failing close does not skip the rest.
           if (inChannel!=null){
                try {
                    inChannel.close();
                } catch (Exception ignored) {
                }
            }
            if (outChannel!=null){
                try {
                    outChannel.close();
                } catch (Exception ignored) {
                }
            }
            if (is!=null){
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (os!=null){
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Example: a 10000-byte file fully transferred gives 10000 == 10000, so true.
        return amount == size;
    }

    /**
     * Probes writability by opening the file in append mode, which leaves existing contents
     * untouched; a FileNotFoundException means not writable.
     */
    public static boolean canWriteFile(File file) {
        boolean canWrite;
        boolean exists = file.exists();
        // Open file for writing
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            try {
                fos.close();
            } catch (IOException e) { }
        } catch (FileNotFoundException e) {
            return false;
        }
        canWrite = file.canWrite();
        // The probe creates a file that did not exist, so it is deleted again.
        if (!exists) {
            file.delete();
        }
        return canWrite;
    }

}
