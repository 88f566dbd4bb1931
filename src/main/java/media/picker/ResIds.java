/*
 * Maps the names of the picker grid item's views to this app's view ids.
 */
package media.picker;

import cylanix.com.erhbiq.R;

/** The picker grid item's views. */
public final class ResIds {
    /**
     * The same iv_icon id as the album rows; the picker test clicks this view to pick a picture.
     */
    public static final int imageView = R.id.iv_icon;
    public static final int duration = R.id.tv_duration;
    public static final int checkBox = R.id.check_box;
    public static final int checkLayout = R.id.check_layout;
    public static final int textNum = R.id.tv_num;
    public static final int textNumOval = R.id.tv_num_oval;
    public static final int audioState = R.id.iv_audio;

    private ResIds() {
    }
}
