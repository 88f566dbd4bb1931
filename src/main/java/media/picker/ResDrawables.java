/*
 * Maps the playing and stopped audio icons to this app's mipmap resource ids.
 */
package media.picker;

import cylanix.com.erhbiq.R;

/** The picker's audio state icons. */
public final class ResDrawables {
    public static final int audioPlaying = R.mipmap.picker_audio_playing;
    public static final int audioStopped = R.mipmap.picker_audio_stopped;

    private ResDrawables() {
    }
}
