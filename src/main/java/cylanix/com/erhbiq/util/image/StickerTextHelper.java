package cylanix.com.erhbiq.util.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Arrays;
import java.util.List;

import cylanix.com.erhbiq.R;

public final class StickerTextHelper {
    /** Pictures are read from disk as they are now, not from a cache. */
    public static final RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

    private StickerTextHelper() {
    }

    /** The stickers the sticker panel offers. */
    public static List<Integer> getStickers() {
        return Arrays.asList(R.mipmap.ic_sticker01, R.mipmap.ic_sticker02, R.mipmap.ic_sticker03,
                R.mipmap.ic_sticker04, R.mipmap.ic_sticker05);
    }
}
