/*
 * Lists eight fixed filter types, each drawn by applying that filter to one shared placeholder
 * bitmap and labelled from NAMES. The selection is one position kept here. select() moves it and
 * redraws only the old and new rows, and the selected row gets a solid background.
 */
package cylanix.com.erhbiq.b.f;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;

import cylanix.com.erhbiq.R;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

/**
 * The filters, each shown as its name over the placeholder picture it was applied to.
 */
public class FilterAdapter extends BaseQuickAdapter<MagicFilterType, BaseViewHolder> {
    /**
     * Lines up by index with the filter list in the constructor, so both must change together.
     */
    private static final String[] NAMES = {"暖色", "冷色", "怀旧", "黑白", "暗调", "反色", "鲜艳", "褪色"};
    private int selected;
    /**
     * Decoded once, on the first bind, and kept for the adapter's life.
     */
    private Bitmap thumb;

    public FilterAdapter(int selected) {
        super(R.layout.item_icon, Arrays.asList(MagicFilterType.WARM, MagicFilterType.COOL, MagicFilterType.SEPIA,
                MagicFilterType.GRAY, MagicFilterType.NOIR, MagicFilterType.INVERT, MagicFilterType.VIVID,
                MagicFilterType.FADE));
        this.selected = selected;
    }

    /** Selects the position (-1 for none); false when it was selected already. */
    public boolean select(int position) {
        if (position == selected) {
            return false;
        }
        int old = selected;
        selected = position;
        // Only the two affected rows are redrawn, and -1 has no row, so it is skipped. For
        // example, moving from 2 to 5 redraws rows 2 and 5.
        if (old != -1) {
            notifyItemChanged(old);
        }
        if (position != -1) {
            notifyItemChanged(position);
        }
        return true;
    }

    public int selectedPosition() {
        return selected;
    }

    @Override
    protected void convert(BaseViewHolder holder, MagicFilterType item) {
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_filter_thumb);
        }
        int position = getItemPosition(item);
        // The filter is applied again on every bind, including when a row scrolls back into view.
        holder.<ImageView>getView(R.id.iv_icon).setImageBitmap(item.apply(thumb, 0));
        // The index is the row's place in the list, which matches NAMES only while the data is the
        // constructor's list.
        holder.setText(R.id.tv_name, NAMES[position]);
        holder.itemView.setBackgroundColor(position == selected ? 0xFF3F51B5 : 0);
    }
}
