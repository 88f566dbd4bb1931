/*
 * Describes a single media item by path, type number and duration, and carries it between screens
 * as a Parcelable. The parcel constructor reads the three fields in the order writeToParcel writes
 * them. CREATOR rebuilds items from a parcel, for example for the picker's result list. Equality
 * and hash code use only the path.
 */
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One picture, video or audio file of the device; two models of one path are the same item.
 */
public class MediaModel implements Parcelable {
    private final String path;
    private final int type;
    private final long duration;

    public MediaModel(String path, int type, long duration) {
        this.path = path;
        this.type = type;
        this.duration = duration;
    }

    protected MediaModel(Parcel in) {
        // Must read path, type and duration in the same order writeToParcel writes them; a
        // mismatch would shift every field.
        this(in.readString(), in.readInt(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    /** 1 picture, 2 video, 3 audio. */
    public int getType() {
        return type;
    }

    /** The duration as minutes:seconds. */
    public String getDurationTransform() {
        // The duration is divided by 1000 before formatting, so it is read as milliseconds.
        // Minutes are not wrapped into hours: 3725000 gives 3725 seconds and "62:05".
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean equals(Object other) {
        // Type and duration are ignored, so two models with equal paths match in contains or a
        // hash set even if they were built with different types.
        return other instanceof MediaModel && ((MediaModel) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
