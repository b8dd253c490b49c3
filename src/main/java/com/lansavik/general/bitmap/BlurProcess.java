package com.lansavik.general.bitmap;

import android.graphics.Bitmap;

/** Blurs a bitmap; returns null when it cannot. */
public interface BlurProcess {
    Bitmap blur(Bitmap source, float radius);
}
