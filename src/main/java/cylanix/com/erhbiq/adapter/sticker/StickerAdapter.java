/*
 * Binds sticker drawable resource ids to the item_icon layout, one image per row, from the data
 * the caller sets after construction.
 */
package cylanix.com.erhbiq.adapter.sticker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import cylanix.com.erhbiq.R;

/**
 * The stickers of the chosen type.
 */
public class StickerAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public StickerAdapter() {
        super(R.layout.item_icon);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        // Each item is itself the drawable resource id.
        holder.setImageResource(R.id.iv_icon, item);
    }
}
