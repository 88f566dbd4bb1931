/*
 * Draws a horizontal gradient through the colour stops with a white marker at the picked fraction,
 * and turns touches into that fraction. Each touch event updates the fraction, redraws and reports
 * the colour, with start and stop callbacks around the down and up events. getColor interpolates
 * between the two neighbouring stops itself, using the same even spacing as the gradient drawn in
 * onDraw.
 */
package image.beauty.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour bar: a gradient through its colours, picked by touching along it.
 */
public class ColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last stop repeats the first, so the bar runs once round the hue circle.
     */
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    /**
     * Position along the bar from 0 to 1; starts in the middle.
     */
    private float fraction = 0.5f;
    private OnColorPickerChangeListener listener;

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs at least two colours: LinearGradient rejects fewer, and getColor indexes colors.length
     * - 2.
     */
    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at the picked place. */
    public int getColor() {
        // Example with the default seven stops: fraction 0.5 gives position 3.0, index 3 and t 0,
        // so exactly CYAN. Fraction 1 gives position 6; index is capped at 5 with t 1, so the last
        // stop is returned instead of reading past the end.
        float position = fraction * (colors.length - 1);
        int index = Math.min((int) position, colors.length - 2);
        float t = position - index;
        int from = colors[index];
        int to = colors[index + 1];
        // Alpha is forced to 255, so any alpha in the stops is dropped.
        return Color.argb(255, mix(Color.red(from), Color.red(to), t), mix(Color.green(from), Color.green(to), t),
                mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        // Linear blend rounded to the nearest channel value; t 0 gives from and t 1 gives to.
        return Math.round(from + (to - from) * t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null positions spread the stops evenly across the width, the spacing getColor assumes.
        // The shader is rebuilt on each draw, so a new width or new colours show.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // Cleared so the marker is painted plain white rather than with the gradient.
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        float x = fraction * getWidth();
        // A 6-pixel-wide marker centred on the picked x.
        canvas.drawRect(x - 3, 0, x + 3, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onStartTrackingTouch(this);
        }
        // Clamped so dragging past either end holds 0 or 1; Math.max(1, width) avoids dividing by
        // zero before layout.
        fraction = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this, getColor());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onStopTrackingTouch(this);
            }
        }
        // Returning true on the down event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }
}
