// Stand-in for the unserved sticker widget library: a sticker drawing one line of text.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private int width;
    private int height;

    public TextSticker(String text) {
        this.text = text;
        setTextSize(55);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    // Measures the text again, after a change of typeface or size
    public void resizeText() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    // Sets the text size in pixels
    public void setTextSize(int size) {
        paint.setTextSize(size);
        resizeText();
    }

    public int getTextSize() {
        return Math.round(paint.getTextSize());
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
    }
}
