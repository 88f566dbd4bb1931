/*
 * Binds each FunctionModel given to the constructor to the item_icon layout, setting its icon and
 * its name.
 */
package cylanix.com.erhbiq.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.entity.FunctionModel;

public class FunctionAdapter extends BaseQuickAdapter<FunctionModel, BaseViewHolder> {
    public FunctionAdapter(List<FunctionModel> data) {
        super(R.layout.item_icon, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FunctionModel item) {
        // setImageResource returns the holder, so both setters chain on the same row.
        holder.setImageResource(R.id.iv_icon, item.getIcon()).setText(R.id.tv_name, item.getName());
    }
}
