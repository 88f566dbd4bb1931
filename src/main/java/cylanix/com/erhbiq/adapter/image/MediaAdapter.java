/*
 * Shows each picked MediaModel in the item_media layout by loading its file path through Glide
 * into the row's icon view.
 */
package cylanix.com.erhbiq.adapter.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;

import cylanix.com.erhbiq.R;

/**
 * The pictures picked for conversion, each with a remove button.
 */
public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    public MediaAdapter() {
        super(R.layout.item_media);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        // Glide clears any earlier request on the same view, so a recycled row never keeps showing
        // the previous picture.
        Glide.with(getContext()).load(item.getPath()).into(holder.<ImageView>getView(R.id.iv_icon));
    }
}
