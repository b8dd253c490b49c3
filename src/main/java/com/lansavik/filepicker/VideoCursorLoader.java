/*
 * Loads a cursor over external-storage videos with path, ID, title and MIME type columns, running
 * the query off the main thread.
 */
package com.lansavik.filepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class VideoCursorLoader extends CursorLoader {

    String[] projection = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE
    };
    private Context context;

    public VideoCursorLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected Cursor onLoadInBackground() {
        return queryVideos();
    }

    protected Cursor queryVideos() {
        // No selection or sort order is given, so every external video row comes back in the
        // provider's default order; the result may be null.
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
    }
}
