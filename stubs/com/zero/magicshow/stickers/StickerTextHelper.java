// Stand-in for the unserved sticker widget library: builds a text sticker and adds it to a StickerView.
package com.zero.magicshow.stickers;

import android.graphics.Typeface;

public class StickerTextHelper {
    public static void addTextSticker(StickerView stickerView, String text, int color, Typeface typeface, int size) {
        TextSticker sticker = new TextSticker(text);
        sticker.setTypeface(typeface);
        sticker.setTextColor(color);
        sticker.setTextSize(size);
        stickerView.addSticker(sticker);
    }
}
