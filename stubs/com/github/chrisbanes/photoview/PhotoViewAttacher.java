// Stand-in for the unserved PhotoView library: scales the view's picture by pinch gestures.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoViewAttacher {
    private final PhotoView view;
    private final ScaleGestureDetector detector;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
        detector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Scales the whole view, not the image matrix inside it as the library does.
                float scale = Math.max(1f, Math.min(3f, view.getScaleX() * d.getScaleFactor()));
                view.setScaleX(scale);
                view.setScaleY(scale);
                return true;
            }
        });
    }

    boolean onTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /** Resets the zoom. */
    public void update() {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
