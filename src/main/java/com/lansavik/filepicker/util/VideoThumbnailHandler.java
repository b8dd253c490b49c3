/*
 * Picasso request handler for "video" scheme URIs, which makes a MINI_KIND thumbnail from the
 * URI's path with ThumbnailUtils and reports the result as loaded from disk.
 */
package com.lansavik.filepicker.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailHandler extends RequestHandler {
    /**
     * Public and mutable; canHandleRequest compares each request's URI scheme against this value.
     */
    public String scheme = "video";

    @Override public boolean canHandleRequest(Request data) {
        String  Scheme = data.uri.getScheme() ;
        boolean Tag  = false;
        // The call is made on the field, so a URI with a null scheme gives false instead of
        // throwing.
        if (scheme.equals(Scheme)){
            Tag= true;
        }
        return Tag;
    }

    /**
     * Synchronized, so one handler instance builds one thumbnail at a time; networkPolicy is not
     * used.
     */
    @Override public synchronized Result load(Request data, int networkPolicy)  {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);//压缩处理
        return new Result(bitmap,Picasso.LoadedFrom.DISK);
    }
}
