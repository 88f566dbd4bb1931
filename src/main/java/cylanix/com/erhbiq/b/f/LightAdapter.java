/*
 * Lists four fixed light effects by their icons and marks the row at selectedPosition with a solid
 * background. -1, the start value, marks none. setSelectedPosition() stores the choice and redraws
 * every row.
 */
package cylanix.com.erhbiq.b.f;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;

import cylanix.com.erhbiq.R;

/**
 * The light effects; the chosen one is marked.
 */
public class LightAdapter extends BaseQuickAdapter<LightAdapter.Light, BaseViewHolder> {
    private int selectedPosition = -1;

    public LightAdapter() {
        super(R.layout.item_icon, Arrays.asList(new Light(R.mipmap.ic_light01), new Light(R.mipmap.ic_light02),
                new Light(R.mipmap.ic_light03), new Light(R.mipmap.ic_light04)));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full redraw clears the old mark without tracking which row held it.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Light item) {
        holder.setImageResource(R.id.iv_icon, item.bigIcon);
        // Light does not override equals, so getItemPosition finds each entry by identity, and
        // these four distinct objects each map to their own row.
        holder.itemView.setBackgroundColor(getItemPosition(item) == selectedPosition ? 0xFF3F51B5 : 0);
    }

    /** A light effect: the overlay laid over the picture. */
    public static class Light {
        public final int bigIcon;

        public Light(int bigIcon) {
            this.bigIcon = bigIcon;
        }
    }
}
