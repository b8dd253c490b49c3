package com.lansavik.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore video row, handed from the album list to the selection screen.
 */
public class VideoInfo implements Parcelable {

    public String path;
    public String mimeType;
    public String title;
    public int id;

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        path = in.readString();
        mimeType = in.readString();
        title = in.readString();
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
