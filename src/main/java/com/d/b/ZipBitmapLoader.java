/*
 * Decodes one image stored inside a zip archive for Picasso, where the archive is either an app
 * asset or a file on storage and the entry name comes from the q query parameter. When the request
 * has a target size, both loaders first decode only the bounds, let calculateInSampleSize turn
 * them into a sample size, then reopen the archive for the real decode. createOptions,
 * needsDimensions and calculateInSampleSize share one BitmapFactory.Options object across those
 * two passes.
 */
package com.d.b;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipBitmapLoader extends RequestHandler {
    private final AssetManager assets;
    private static final int assetPrefixLength = "/android_asset/".length();

    public ZipBitmapLoader(Context context) {
        assets = context.getAssets();
    }

    @Override public boolean canHandleRequest(Request request) {
        return "zip".equals(request.uri.getScheme());
    }

    @Override public Result load(Request request, int networkPolicy) throws IOException {

        // zip://xxx.zip?q=entry/path
        String path = request.uri.getPath();
        String entryPath = request.uri.getQueryParameter("q");
        boolean fromAsset = false;

        if (path.startsWith("/android_asset/")) {
            fromAsset = true;
            path = path.substring(assetPrefixLength);
        }

        Bitmap bitmap;
        if (fromAsset) {
            bitmap = loadZipFromAssets(request, path, entryPath);
        } else {
            bitmap = loadZipFromFile(request, path, entryPath);
        }

        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

    Bitmap loadZipFromAssets(Request data, String path, String entryName) throws IOException {

        BitmapFactory.Options options = createOptions(data);

        // The stream from findZipEntry can only be read forward, so after the bounds pass the
        // asset is opened and scanned again for the pixel decode.
        if (needsDimensions(options)) {
            InputStream is = null;
            InputStream zis = null;
            try {
                is = assets.open(path);
                zis = findZipEntry(is, entryName);
                BitmapFactory.decodeStream(zis, null, options);
            } finally {
                IoUtils.closeQuietly(zis);
                IoUtils.closeQuietly(is);
            }
            calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }

        Bitmap bitmap = null;
        InputStream is = null;
        InputStream zis = null;
        try {
            is = assets.open(path);
            zis = findZipEntry(is, entryName);
            bitmap = BitmapFactory.decodeStream(zis, null, options);
        } finally {
            IoUtils.closeQuietly(zis);
            IoUtils.closeQuietly(is);
        }

        return bitmap;
    }

    Bitmap loadZipFromFile(Request data, String path, String entryName) throws IOException {

        Bitmap bitmap = null;
        ZipFile zipFile = null;
        InputStream entryStream = null;
        BitmapFactory.Options options = createOptions(data);
        File file = new File(path);

        // Unlike the asset route, a missing entry here is not an error: the bounds pass skips
        // decoding, leaving zero sizes that give a sample size of 1, and the second pass returns
        // null.
        if (needsDimensions(options)) {

            try {
                zipFile = new ZipFile(file, ZipFile.OPEN_READ);
                ZipEntry entry = zipFile.getEntry(entryName);
                if (entry != null) {
                    entryStream = zipFile.getInputStream(entry);
                    BitmapFactory.decodeStream(entryStream, null, options);
                }
            } finally {
                IoUtils.closeQuietly(entryStream);
                if (zipFile != null) {
                    zipFile.close();
                    // Cleared so that if reopening the file fails below, the finally block does
                    // not close this already closed archive again.
                    zipFile = null;
                }
            }

            calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }
        try {
            zipFile = new ZipFile(file, ZipFile.OPEN_READ);
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            entryStream = zipFile.getInputStream(entry);
            bitmap = BitmapFactory.decodeStream(entryStream, null, options);
        } finally {
            IoUtils.closeQuietly(entryStream);
            if (zipFile != null) {
                zipFile.close();
            }
        }

        return bitmap;
    }

    /**
     * Walks the entries in order and returns the ZipInputStream itself once an entry name matches
     * exactly, so reads yield only that entry's bytes; a null stream or an absent entry both raise
     * IOException.
     */
    InputStream findZipEntry(InputStream zipStream, String entryName) throws IOException {
        if (zipStream == null) {
            throw new IOException("zip no found");
        }

        InputStream zipEntryStream;
        ZipEntry entry;
        ZipInputStream zis = new ZipInputStream(zipStream);
        while ((entry = zis.getNextEntry()) != null) {
            if (entryName.equals(entry.getName())) {
                zipEntryStream = zis;
                return zipEntryStream;
            }
        }
        throw new IOException("zip no found");
    }

    /** Decode options for the request's size and config; null when the plain decode will do. */
    static BitmapFactory.Options createOptions(Request data) {
        // A sized request gets a bounds-only first decode; a config alone just sets
        // inPreferredConfig for a single full decode.
        boolean justBounds = data.hasSize();
        if (!justBounds && data.config == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = justBounds;
        if (data.config != null) {
            options.inPreferredConfig = data.config;
        }
        return options;
    }

    static boolean needsDimensions(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    /** Sets a sample size that keeps the decoded image at least as large as the target. */
    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request) {
        int sampleSize = 1;
        // Images no larger than the target on either side keep sample size 1.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            if (reqHeight == 0) {
                sampleSize = options.outWidth / reqWidth;
            } else if (reqWidth == 0) {
                sampleSize = options.outHeight / reqHeight;
            } else {
                // For a 1000x800 image and a 200x100 target the ratios are 8 and 5; centerInside
                // takes 8 and anything else takes 5. A zero target side uses only the other side's
                // ratio.
                int heightRatio = options.outHeight / reqHeight;
                int widthRatio = options.outWidth / reqWidth;
                sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
            }
        }
        // A ratio can be 0 when one side is already smaller than the target, hence the floor of 1;
        // clearing inJustDecodeBounds makes the next decode produce pixels.
        options.inSampleSize = Math.max(1, sampleSize);
        options.inJustDecodeBounds = false;
    }
}
