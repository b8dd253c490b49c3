/*
 * Plain holder of an album's label, summary, icon URL and count.
 */
package com.lornerex.data.model;

public class AlbumInfo {
    public String label;
    public String summary;
    public String iconUrl;
    public int count;
}
