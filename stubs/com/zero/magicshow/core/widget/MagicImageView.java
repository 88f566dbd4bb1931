// Stand-in for the unserved image-effects widget library: an image view showing its bitmap through a filter, rendered on the CPU.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.Map;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicImageView extends ImageView {
    // The preview is rendered from a copy no longer than this on its long side
    private static final int PREVIEW_SIZE = 1080;

    private final Map<MagicFilterType, Float> adjustments = new EnumMap<>(MagicFilterType.class);
    private MagicFilterType filterType = MagicFilterType.NONE;
    private Bitmap source;
    private Bitmap previewSource;
    private Thread capture;
    private Bitmap captured;

    public MagicImageView(Context context) {
        super(context);
    }

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Surface ordering belongs to the GPU renderer, which this stand-in does not have
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        previewSource = bitmap;
        if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > PREVIEW_SIZE) {
            float scale = (float) PREVIEW_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            previewSource = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        refreshPreview();
    }

    public void setFilter(MagicFilterType type) {
        filterType = type == null ? MagicFilterType.NONE : type;
        refreshPreview();
    }

    public MagicFilterType getFilterType() {
        return filterType;
    }

    // Sets one adjustment (BRIGHTNESS, CONTRAST, EXPOSURE, HUE, SATURATION or SHARPEN), shown while the filter is IMAGE_ADJUST
    public void setAdjustment(float value, MagicFilterType type) {
        adjustments.put(type, value);
        refreshPreview();
    }

    // Starts rendering the full-resolution result, which getBitmap() hands out
    public void startCapture() {
        final Bitmap bitmap = source;
        capture = new Thread(() -> captured = render(bitmap));
        capture.start();
    }

    // The source bitmap with the filter or adjustments applied at full resolution
    public Bitmap getBitmap() {
        Thread thread = capture;
        if (thread == null) {
            return render(source);
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return captured;
    }

    private void refreshPreview() {
        super.setImageBitmap(render(previewSource));
    }

    private Bitmap render(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (filterType != MagicFilterType.IMAGE_ADJUST) {
            return filterType.apply(bitmap, 0);
        }
        Bitmap result = bitmap;
        for (Map.Entry<MagicFilterType, Float> adjustment : adjustments.entrySet()) {
            result = adjustment.getKey().apply(result, adjustment.getValue());
        }
        return result;
    }
}
