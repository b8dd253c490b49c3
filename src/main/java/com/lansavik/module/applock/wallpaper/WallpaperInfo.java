/*
 * Carries one wallpaper's id, name, cover, preview and local path, mapped to JSON keys through
 * Gson's SerializedName and Serializable so it can travel as an Intent extra. An id of 0, the
 * default, marks the adapter's add placeholder. path is the local file location; the preview
 * screen fills it with a derived download location when it is empty.
 */
package com.lansavik.module.applock.wallpaper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 壁纸实体类
 */
public class WallpaperInfo implements Serializable {

    @SerializedName("id")
    private int wallpaperId;
    @SerializedName("name")
    private String name;
    @SerializedName("smallcover")
    private String smallCover;
    @SerializedName("preview")
    private String preview;
    @SerializedName("path")
    private String path;
    @SerializedName("mHasSmallCover")
    private boolean hasSmallCover = false;


    public int getWallpaperId() {
        return wallpaperId;
    }

    public void setWallpaperId(int wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallCover() {
        return smallCover;
    }

    public String getPreview() {
        return preview;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isHasSmallCover() {
        return hasSmallCover;
    }

    public void setHasSmallCover(boolean hasSmallCover) {
        this.hasSmallCover = hasSmallCover;
    }
}
