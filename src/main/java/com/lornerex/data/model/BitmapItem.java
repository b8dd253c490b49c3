/*
 * Plain holder for a titled item with summary, link, bitmap icon and position.
 */
package com.lornerex.data.model;

import android.graphics.Bitmap;

public class BitmapItem {

    public String title;
    public String summary;
    public String link;
    public Bitmap icon;

    public int position;
}
