/*
 * Carries the picker settings from the caller to MediaPickerActivity inside an Intent extra. The
 * fields are public, and some can also be set through chaining methods that return the same
 * object, for example new MediaPickerParameter().image().requestCode(1). The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, with booleans stored as 1 or 0.
 */
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import media.picker.ResColors;

/**
 * What the picker offers: pictures, how many may be picked, which come preselected, its colours.
 */
public class MediaPickerParameter implements Parcelable {
    public int type = 1;
    public int max = 1;
    /**
     * Stays -1 unless requestCode(...) is called; MediaPickerContract copies it out in
     * createIntent and hands it back in the result.
     */
    public int requestCode = -1;
    public ArrayList<MediaModel> pickerData = new ArrayList<>();
    public boolean statusThemeDark;
    /**
     * 0 leaves the picker's top bar colour unchanged, because MediaPickerActivity only applies a
     * non-zero value.
     */
    public int pageColor;
    public int audioIconColorRes = ResColors.defaultAudioIcon;
    public int numBorderColorRes = ResColors.numBorder;
    public boolean needPreview;
    public boolean showNum = true;

    public MediaPickerParameter() {
    }

    protected MediaPickerParameter(Parcel in) {
        type = in.readInt();
        max = in.readInt();
        requestCode = in.readInt();
        // Rebuilds each item through MediaModel.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
        // Booleans travel as ints: 1 is true and any other value is false.
        statusThemeDark = in.readInt() == 1;
        pageColor = in.readInt();
        audioIconColorRes = in.readInt();
        numBorderColorRes = in.readInt();
        needPreview = in.readInt() == 1;
        showNum = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(max);
        dest.writeInt(requestCode);
        dest.writeTypedList(pickerData);
        dest.writeInt(statusThemeDark ? 1 : 0);
        dest.writeInt(pageColor);
        dest.writeInt(audioIconColorRes);
        dest.writeInt(numBorderColorRes);
        dest.writeInt(needPreview ? 1 : 0);
        dest.writeInt(showNum ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaPickerParameter> CREATOR = new Creator<MediaPickerParameter>() {
        @Override
        public MediaPickerParameter createFromParcel(Parcel in) {
            return new MediaPickerParameter(in);
        }

        @Override
        public MediaPickerParameter[] newArray(int size) {
            return new MediaPickerParameter[size];
        }
    };

    public MediaPickerParameter image() {
        type = 1;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter pickerData(ArrayList<MediaModel> pickerData) {
        // Keeps the caller's list itself, not a copy.
        this.pickerData = pickerData;
        return this;
    }

    public MediaPickerParameter statusThemeDark() {
        statusThemeDark = true;
        return this;
    }

    public MediaPickerParameter pageColor(int pageColor) {
        this.pageColor = pageColor;
        return this;
    }
}
