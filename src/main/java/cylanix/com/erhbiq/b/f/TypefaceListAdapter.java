package cylanix.com.erhbiq.b.f;

import android.graphics.Typeface;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import cylanix.com.erhbiq.R;

/**
 * The typefaces, each shown as a sample; the first is selected until another is.
 */
public class TypefaceListAdapter extends BaseQuickAdapter<Typeface, BaseViewHolder> {
    private int selected;

    public TypefaceListAdapter() {
        super(R.layout.item_icon);
    }

    /** Selects the position; false when it was selected already. */
    public boolean isSelectable(int position) {
        if (position == selected) {
            return false;
        }
        selected = position;
        notifyDataSetChanged();
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getSelected() {
        return getData().isEmpty() ? (T) Typeface.DEFAULT : (T) getItem(selected);
    }

    /** Selects the entry of the typeface, when it is listed. */
    public void selectTypeface(Typeface typeface) {
        int position = getItemPosition(typeface);
        if (position != -1) {
            isSelectable(position);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface item) {
        TextView sample = holder.getView(R.id.tv_name);
        sample.setText("字体 Aa");
        sample.setTypeface(item);
        holder.itemView.setBackgroundColor(getItemPosition(item) == selected ? 0xFF3F51B5 : 0);
    }
}
