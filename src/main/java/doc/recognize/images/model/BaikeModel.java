/*
 * Holds six immutable strings for one encyclopedia entry and makes them Parcelable, so the entry
 * can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must use the same
 * field order, because the parcel carries only values and no names.
 */
package doc.recognize.images.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An encyclopedia entry shown by BaikeDetailsActivity.
 */
public class BaikeModel implements Parcelable {
    private final String title;
    private final String image;
    private final String pinyin;
    private final String type;
    private final String des;
    private final String baseInfo;

    public BaikeModel(String title, String image, String pinyin, String type, String des, String baseInfo) {
        this.title = title;
        this.image = image;
        this.pinyin = pinyin;
        this.type = type;
        this.des = des;
        this.baseInfo = baseInfo;
    }

    /**
     * Java evaluates the arguments left to right, so the first readString fills title and the
     * sixth fills baseInfo, matching the order writeToParcel wrote them. A new field has to be
     * added at the same place in both.
     */
    protected BaikeModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: title, image, pinyin, type, des, baseInfo. Null strings
        // are allowed and come back as null.
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(pinyin);
        dest.writeString(type);
        dest.writeString(des);
        dest.writeString(baseInfo);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<BaikeModel> CREATOR = new Creator<BaikeModel>() {
        @Override
        public BaikeModel createFromParcel(Parcel in) {
            return new BaikeModel(in);
        }

        @Override
        public BaikeModel[] newArray(int size) {
            return new BaikeModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getType() {
        return type;
    }

    public String getDes() {
        return des;
    }

    public String getBaseInfo() {
        return baseInfo;
    }
}
