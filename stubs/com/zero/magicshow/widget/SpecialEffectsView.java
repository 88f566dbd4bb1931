// Stand-in for the unserved image-effects widget library: a light-effect overlay laid over a picture.
package com.zero.magicshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SpecialEffectsView extends ImageView {
    private int effectAlpha = 255;

    public SpecialEffectsView(Context context) {
        super(context);
    }

    public SpecialEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the effect set by setImageResource
    public void showEffect() {
        setVisibility(VISIBLE);
    }

    // Sets the overlay alpha, 0..255
    public void setEffectAlpha(int alpha) {
        effectAlpha = Math.max(0, Math.min(255, alpha));
        setImageAlpha(effectAlpha);
    }

    // The overlay's alpha, 0..255; getDrawable() is the overlay itself (null before an effect is chosen)
    public int getEffectAlpha() {
        return effectAlpha;
    }
}
