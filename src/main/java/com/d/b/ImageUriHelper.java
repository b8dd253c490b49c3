package com.d.b;

/** Builds the image URIs that {@link AppIconLoader} serves. */
public final class ImageUriHelper {

    private ImageUriHelper() {
    }

    public static String forPackage(String packageName) {
        return "app_icon://pkg/" + packageName;
    }
}
