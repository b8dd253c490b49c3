/*
 * Serves images from the app's assets to Picasso, handing back an open stream for Picasso to
 * decode.
 */
package com.d.b;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** RequestHandler for loading images from {@code file:///android_asset/} URIs. */
class AssetStreamLoader extends RequestHandler {
    private final AssetManager assets;

    public AssetStreamLoader(Context context) {
        assets = context.getAssets();
    }

    @Override public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        return "file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override public Result load(Request request, int networkPolicy) throws IOException {
        // A missing asset makes open throw IOException, which is passed on to the caller.
        InputStream is = assets.open(getAssetPath(request));
        Result result = new Result(is, Picasso.LoadedFrom.DISK);
        return result;
    }

    static String getAssetPath(Request data) {
        return data.uri.toString().substring(prefixLength);
    }

    private static final int prefixLength = "file:///android_asset/".length();
}
