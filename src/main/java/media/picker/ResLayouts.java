/*
 * Maps the picker's item and screen layouts to this app's layout resource ids.
 */
package media.picker;

import cylanix.com.erhbiq.R;

/** The picker's layouts. */
public final class ResLayouts {
    public static final int itemMedia = R.layout.picker_item_media;
    public static final int activity = R.layout.picker_activity;

    private ResLayouts() {
    }
}
