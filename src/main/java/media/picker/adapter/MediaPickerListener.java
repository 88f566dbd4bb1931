/*
 * Callbacks from the grid: preview an item, or report the limit reached.
 */
package media.picker.adapter;

import android.view.View;

import com.doris.media.picker.model.MediaModel;

public interface MediaPickerListener {
    void onPreview(View view, MediaModel item);

    void onMaxSelected();
}
