/*
 * Holds the outcome that the contract builds from the picker's reply. The picker flag is derived
 * once from the list: an empty list means nothing was picked, so the list must not be null.
 * getFirstPath gives an empty string in that case instead of failing.
 */
package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

/**
 * What the picker returned: whether anything was picked, for which request, and the items.
 */
public class MediaPickerResult {
    private final boolean picker;
    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(int requestCode, ArrayList<MediaModel> data) {
        this.picker = !data.isEmpty();
        this.requestCode = requestCode;
        this.data = data;
    }

    public boolean isPicker() {
        return picker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getData() {
        return data;
    }

    public String getFirstPath() {
        return data.isEmpty() ? "" : data.get(0).getPath();
    }
}
