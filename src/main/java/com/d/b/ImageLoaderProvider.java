package com.d.b;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared image loader: one Picasso that also serves app icons (app_icon://), asset
 * streams and zip entries (zip://), plus the handlers that modules add before it is built.
 */
public final class ImageLoaderProvider {

    private static final List<RequestHandler> extraHandlers = new ArrayList<>();
    private static Picasso instance;

    private ImageLoaderProvider() {
    }

    public static synchronized Picasso get(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Picasso.Builder builder = new Picasso.Builder(app)
                    .addRequestHandler(new AppIconLoader(app))
                    .addRequestHandler(new AssetStreamLoader(app))
                    .addRequestHandler(new ZipBitmapLoader(app));
            for (RequestHandler handler : extraHandlers) {
                builder.addRequestHandler(handler);
            }
            instance = builder.build();
        }
        return instance;
    }

    public static Picasso with(Context context) {
        return get(context);
    }

    /** Picasso takes handlers only when it is built, so a late one makes the next get() build anew. */
    public static synchronized void addRequestHandler(RequestHandler handler) {
        extraHandlers.add(handler);
        instance = null;
    }

    public static RequestCreator resize(RequestCreator creator, int width, int height) {
        return creator.resize(width, height);
    }

    public static RequestCreator sized(RequestCreator creator, int width, int height) {
        return resize(creator, width, height);
    }
}
