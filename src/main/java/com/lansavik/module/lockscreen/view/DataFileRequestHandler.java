package com.lansavik.module.lockscreen.view;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Serves data_file://&lt;path under the files dir&gt; (the installed theme's pictures).
 */
public class DataFileRequestHandler extends RequestHandler {
    private final File filesDir;

    public DataFileRequestHandler(Context context) {
        filesDir = context.getFilesDir();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data.uri != null && "data_file".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Uri uri = request.uri;
        File file = new File(filesDir, uri.getHost() + uri.getPath());
        return new Result(new FileInputStream(file), Picasso.LoadedFrom.DISK);
    }
}
