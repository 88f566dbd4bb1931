// Stand-in for the unserved sticker widget library: a sticker placed on a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;

public abstract class Sticker {
    float left;
    float top;

    public abstract int getWidth();

    public abstract int getHeight();

    // Draws the sticker with its top-left corner at 0,0
    protected abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(left, top);
        drawContent(canvas);
        canvas.restore();
    }

    boolean contains(float x, float y) {
        return x >= left && x < left + getWidth() && y >= top && y < top + getHeight();
    }
}
