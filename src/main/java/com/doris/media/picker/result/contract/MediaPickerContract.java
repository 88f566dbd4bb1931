/*
 * Turns a MediaPickerParameter into an Intent for MediaPickerActivity, and turns the activity's
 * reply into a MediaPickerResult. The request code is kept in the contract object between the two
 * calls, so each result reports the code of the last createIntent on that instance.
 */
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.ui.MediaPickerActivity;

import java.util.ArrayList;

/**
 * Opens the picker with a parameter and reads back the items picked.
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    private int requestCode = -1;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        requestCode = input.requestCode;
        return new Intent(context, MediaPickerActivity.class).putExtra(MediaPickerActivity.PARAMETER, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> data = null;
        // Any other result code, a null intent or a missing DATA extra all end in an empty list,
        // which the result reports as nothing picked.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            data = intent.getParcelableArrayListExtra(MediaPickerActivity.DATA);
        }
        return new MediaPickerResult(requestCode, data == null ? new ArrayList<>() : data);
    }
}
