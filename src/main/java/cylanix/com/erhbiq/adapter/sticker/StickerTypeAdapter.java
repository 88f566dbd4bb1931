/*
 * Lists sticker type icons, starting with one fixed entry, and paints the row at selectedPosition
 * with a solid background. -1, the start value, marks none.
 */
package cylanix.com.erhbiq.adapter.sticker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Collections;

import cylanix.com.erhbiq.R;

/**
 * The sticker types; the open one is marked.
 */
public class StickerTypeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int selectedPosition = -1;

    public StickerTypeAdapter() {
        super(R.layout.item_icon, Collections.singletonList(R.mipmap.ic_sticker01));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row, so the old mark clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_icon, item);
        // getItemPosition matches by equals, so two equal resource ids would both resolve to the
        // first one's position.
        holder.itemView.setBackgroundColor(getItemPosition(item) == selectedPosition ? 0xFF3F51B5 : 0);
    }
}
