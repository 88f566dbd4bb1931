/*
 * Holds the state that subclasses share when binding the picker grid. The constructor copies the
 * parameter's earlier picks into selectedList, so they start selected and come first in the
 * result.
 */
package media.picker.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;

import java.util.ArrayList;

/**
 * The picker's grid: the items, the ones selected in the order picked, and the audio playing.
 */
public abstract class BaseMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {
    protected final MediaPickerParameter parameter;
    protected final MediaPickerListener listener;
    /**
     * Kept in pick order; getSelectedList returns this same list, so a caller's changes alter the
     * adapter's selection.
     */
    protected final ArrayList<MediaModel> selectedList = new ArrayList<>();
    /**
     * Starts at -1, which matches no adapter position.
     */
    protected int playPosition = -1;

    public BaseMediaAdapter(MediaPickerParameter parameter, MediaPickerListener listener, int layoutResId) {
        super(layoutResId);
        this.parameter = parameter;
        this.listener = listener;
        // Earlier picks go first; the picker test expects the preselected /c.png ahead of the
        // tapped pictures.
        selectedList.addAll(parameter.pickerData);
    }

    public ArrayList<MediaModel> getSelectedList() {
        return selectedList;
    }
}
