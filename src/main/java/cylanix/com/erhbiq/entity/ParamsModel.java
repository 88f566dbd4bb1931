/*
 * Carries the frame, padding, mask and background choices between editors as a Parcelable. It
 * starts from -1 positions, a white mask colour and a 1:1 ratio. The parcel constructor reads the
 * fields in exactly the order writeToParcel() writes them, so the two must change together; any
 * mismatch shifts every later value. Setters store values as given, with no range checks.
 */
package cylanix.com.erhbiq.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the frame, mask and canvas editors set on the picture; -1 positions mean none chosen.
 */
public class ParamsModel implements Parcelable {
    /**
     * -1 until a frame is chosen; frame holds that frame's value, which this class does not
     * interpret.
     */
    private int framePosition = -1;
    private int frame;
    /**
     * Stored as given; nothing here ties it to paddingV or paddingH.
     */
    private int paddingPercentage;
    private int paddingV;
    private int paddingH;
    private int maskPosition = -1;
    private int mask;
    /**
     * Opaque white until a mask colour is set.
     */
    private int maskColor = Color.WHITE;
    /**
     * Null until set; Parcel writes and reads null strings, so a null survives the trip.
     */
    private String bg;
    /**
     * A width:height text, starting at 1:1.
     */
    private String ratio = "1:1";

    public ParamsModel() {
    }

    /**
     * The parcel's values overwrite the field defaults, so a written -1 or white comes back as
     * written.
     */
    protected ParamsModel(Parcel in) {
        framePosition = in.readInt();
        frame = in.readInt();
        paddingPercentage = in.readInt();
        paddingV = in.readInt();
        paddingH = in.readInt();
        maskPosition = in.readInt();
        mask = in.readInt();
        maskColor = in.readInt();
        bg = in.readString();
        ratio = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: the ints in declaration order, then bg and ratio as
        // strings.
        dest.writeInt(framePosition);
        dest.writeInt(frame);
        dest.writeInt(paddingPercentage);
        dest.writeInt(paddingV);
        dest.writeInt(paddingH);
        dest.writeInt(maskPosition);
        dest.writeInt(mask);
        dest.writeInt(maskColor);
        dest.writeString(bg);
        dest.writeString(ratio);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the object from a parcel and to allocate arrays of it.
     */
    public static final Creator<ParamsModel> CREATOR = new Creator<ParamsModel>() {
        @Override
        public ParamsModel createFromParcel(Parcel in) {
            return new ParamsModel(in);
        }

        @Override
        public ParamsModel[] newArray(int size) {
            return new ParamsModel[size];
        }
    };

    public int getFramePosition() {
        return framePosition;
    }

    public void setFramePosition(int framePosition) {
        this.framePosition = framePosition;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getPaddingPercentage() {
        return paddingPercentage;
    }

    public void setPaddingPercentage(int paddingPercentage) {
        this.paddingPercentage = paddingPercentage;
    }

    public int getPaddingV() {
        return paddingV;
    }

    public void setPaddingV(int paddingV) {
        this.paddingV = paddingV;
    }

    public int getPaddingH() {
        return paddingH;
    }

    public void setPaddingH(int paddingH) {
        this.paddingH = paddingH;
    }

    public int getMaskPosition() {
        return maskPosition;
    }

    public void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getRatio() {
        return ratio;
    }
}
