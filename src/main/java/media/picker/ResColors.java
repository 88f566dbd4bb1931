/*
 * Maps two picker colour names to this app's colour resource ids.
 */
package media.picker;

import cylanix.com.erhbiq.R;

/** The picker's colours. */
public final class ResColors {
    public static final int defaultAudioIcon = R.color.picker_audio_icon;
    public static final int numBorder = R.color.picker_num_border;

    private ResColors() {
    }
}
