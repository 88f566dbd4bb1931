// Stand-in for the unserved image-effects widget library: a seek bar drawing the stretch from its default to its value.
package com.zero.magicshow.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {
    /** onSeekChanged is called while the value changes, onSeekStopped when a change is done. */
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private OnSeekChangeListener listener;
    private int min = 0;
    private int max = 100;
    private int defaultValue = 0;
    private float step = 1f;
    private float value = 0f;

    public TwoLineSeekBar(Context context) {
        super(context);
    }

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    // Puts the value back to the default
    public void reset() {
        value = defaultValue;
        invalidate();
    }

    public void setSeekLength(int min, int max, int defaultValue, float step) {
        this.min = min;
        this.max = Math.max(max, min + 1);
        this.defaultValue = defaultValue;
        this.step = step > 0 ? step : 1f;
        setValue(defaultValue);
    }

    public void setValue(float value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), y, trackRight(), y, paint);
        paint.setColor(Color.rgb(0, 170, 255));
        canvas.drawLine(toX(defaultValue), y, toX(value), y, paint);
        canvas.drawCircle(toX(value), y, 8 * density, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float fraction = (event.getX() - trackLeft()) / Math.max(1f, trackRight() - trackLeft());
                float steps = Math.round(fraction * (max - min) / step);
                setValue(min + steps * step);
                if (listener != null) {
                    listener.onSeekChanged(value, step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekStopped(value, step);
                }
                return true;
            default:
                return true;
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + 10 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 10 * density;
    }

    private float toX(float position) {
        return trackLeft() + (position - min) / (max - min) * (trackRight() - trackLeft());
    }
}
