// Stand-in for the unserved sticker widget library: adds an image sticker from a drawable resource.
package com.zero.magicshow.stickers;

public class StickerUtils {
    public static void addDrawableSticker(StickerView stickerView, int drawableResId) {
        stickerView.addSticker(new DrawableSticker(stickerView.getContext().getDrawable(drawableResId)));
    }
}
