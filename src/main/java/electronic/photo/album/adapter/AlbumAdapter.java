/*
 * Binds each album row of item_icon to the same album icon and a two-line label, with the folder
 * name above the creation time.
 */
package electronic.photo.album.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import cylanix.com.erhbiq.R;
import electronic.photo.album.model.AlbumModel;

/**
 * The private albums: a folder with its name and creation time.
 */
public class AlbumAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
    public AlbumAdapter() {
        super(R.layout.item_icon);
    }

    @Override
    protected void convert(BaseViewHolder holder, AlbumModel item) {
        // The newline only shows as two lines if tv_name allows more than one; a null name or time
        // appears as the text null.
        holder.setImageResource(R.id.iv_icon, R.mipmap.ic_album)
                .setText(R.id.tv_name, item.getFolderName() + "\n" + item.getTime());
    }
}
