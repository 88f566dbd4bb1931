/*
 * Binds icon resource ids to the item_ps_tool layout and pads every button by one shared dp value.
 * The padding is 0 until setIconPadding() is called.
 */
package cylanix.com.erhbiq.adapter.beauty;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

import cylanix.com.erhbiq.R;

/**
 * The tool strip: one icon button a tool.
 */
public class PsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Kept in dp and converted on each bind.
     */
    private int paddingDp;

    public PsAdapter(List<Integer> icons) {
        super(R.layout.item_ps_tool, icons);
    }

    /** The space around each icon, in dp. */
    public void setIconPadding(int dp) {
        paddingDp = dp;
        // Rebinds every row so that rows already on screen get the new padding too.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer icon) {
        View button = holder.getView(R.id.qib_item);
        int padding = QMUIDisplayHelper.dpToPx(paddingDp);
        // Only left and right are padded; top and bottom are set to 0.
        button.setPadding(padding, 0, padding, 0);
        holder.setImageResource(R.id.qib_item, icon);
    }
}
