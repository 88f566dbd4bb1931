// Stand-in for the unserved camera widget library: a camera device without a camera, whose frames and photos are made-up gradients.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicCameraView2 extends View {
    // Width of a photo; its height follows the ratio
    private static final int PHOTO_WIDTH = 720;

    public interface InitFilterListener {
        void onInitFilter();
    }

    public interface TakePhotoListener {
        void onTakePhoto(Bitmap bitmap);
    }

    public interface FocusCallback {
        void onFocusDone();
    }

    /** The device's camera: fixed focus, no flash. */
    public class CameraEngine2 {
        // Nothing moves on a fixed-focus camera; the callback comes once the ring has been seen
        public void focusOnTouch(int width, int height, float x, float y, FocusCallback callback) {
            new Handler(Looper.getMainLooper()).postDelayed(callback::onFocusDone, 500);
        }

        // There is no flash, so it stays off
        public boolean setFlash(boolean on) {
            return false;
        }

        // Makes a photo at the view's ratio with the current filter and hands it over on a worker thread
        public void takePhoto() {
            final MagicFilterType filter = filterType;
            final int height = Math.max(1, Math.round(PHOTO_WIDTH * ratio));
            new Thread(() -> {
                Bitmap photo = filter.apply(frame(PHOTO_WIDTH, height), 0);
                if (takePhotoListener != null) {
                    takePhotoListener.onTakePhoto(photo);
                }
            }).start();
        }
    }

    private final CameraEngine2 cameraEngine2 = new CameraEngine2();
    private volatile MagicFilterType filterType = MagicFilterType.NONE;
    private volatile float ratio = 16f / 9;
    private InitFilterListener initFilterListener;
    private volatile TakePhotoListener takePhotoListener;
    private Bitmap preview;

    public MagicCameraView2(Context context) {
        super(context);
    }

    public MagicCameraView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Surface ordering belongs to a GPU preview, which this stand-in does not have
    public void setZOrderOnTop(boolean onTop) {
    }

    // Height over width of the photos
    public void setRatio(float ratio) {
        if (ratio > 0 && !Float.isInfinite(ratio)) {
            this.ratio = ratio;
        }
    }

    // The device has only a back camera, which stays in use whatever is asked
    public void setIsBackCamera(boolean isBackCamera) {
    }

    public void setInitFilterListener(InitFilterListener listener) {
        initFilterListener = listener;
    }

    public void setFilter(MagicFilterType type) {
        filterType = type == null ? MagicFilterType.NONE : type;
        preview = null;
        invalidate();
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        takePhotoListener = listener;
    }

    // Answers whether the front camera is now in use: never, as there is none
    public boolean switchCamera() {
        return false;
    }

    public CameraEngine2 getCameraEngine2() {
        return cameraEngine2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (initFilterListener != null) {
            initFilterListener.onInitFilter();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        preview = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview == null && getWidth() > 0 && getHeight() > 0) {
            preview = filterType.apply(frame(getWidth(), getHeight()), 0);
        }
        if (preview != null) {
            canvas.drawBitmap(preview, 0, 0, null);
        }
    }

    // What the lens sees: red grows to the right, green downwards
    private static Bitmap frame(int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = 0xff000080 | (255 * x / width) << 16 | (255 * y / height) << 8;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
