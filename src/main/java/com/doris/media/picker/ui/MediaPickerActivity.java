/*
 * Shows the device's pictures in a four-column grid and sends the selection back. onCreate reads
 * the parameter, styles the top bar, builds the adapter and asks for storage read permission; once
 * it is granted, loadImages fills the adapter. The adapter reports previews and a reached limit
 * back through the MediaPickerListener methods. confirm returns adapter.getSelectedList() under
 * DATA.
 */
package com.doris.media.picker.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

import common.lib.core.util.permission.PermissionUtils;
import cylanix.com.erhbiq.R;
import media.picker.ResLayouts;
import media.picker.adapter.MediaItemAdapter;
import media.picker.adapter.MediaPickerListener;

/**
 * Lists the device's pictures; confirm returns the ones picked, back returns none.
 */
public class MediaPickerActivity extends AppCompatActivity implements MediaPickerListener {
    public static final String PARAMETER = "parameter";
    public static final String DATA = "data";
    private MediaPickerParameter parameter;
    private MediaItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayouts.activity);
        parameter = getIntent().getParcelableExtra(PARAMETER);
        // A missing extra falls back to the defaults: pictures, at most one, request code -1.
        if (parameter == null) {
            parameter = new MediaPickerParameter();
        }
        QMUITopBarLayout topBar = findViewById(R.id.top_bar);
        if (parameter.statusThemeDark) {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        if (parameter.pageColor != 0) {
            topBar.setBackgroundColor(parameter.pageColor);
        }
        topBar.setTitle("选择图片");
        // Back finishes without setResult, so the caller gets RESULT_CANCELED and an empty result.
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        topBar.addRightTextButton("确定", R.id.top_bar_right_image).setOnClickListener(v -> confirm());
        // Built before the permission request because the grant callback can run at once, inside
        // request, and that callback fills this adapter.
        adapter = new MediaItemAdapter(parameter, this);
        PermissionUtils.request(this, "请允许读取相册，以便选择图片", () -> adapter.setList(loadImages()),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = findViewById(R.id.rv);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
    }

    private List<MediaModel> loadImages() {
        List<MediaModel> images = new ArrayList<>();
        // Reads only the file path column, newest first by DATE_ADDED; the cursor is closed when
        // the block ends.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                // Every row becomes a picture (type 1) with duration 0.
                images.add(new MediaModel(cursor.getString(0), 1, 0));
            }
        }
        return images;
    }

    private void confirm() {
        // Ends with RESULT_OK even when nothing is selected; the contract then reports an empty
        // list.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(DATA, adapter.getSelectedList()));
        finish();
    }

    @Override
    public void onPreview(View view, MediaModel item) {
        ImageView image = new ImageView(this);
        // Glide loads the file path into a fresh ImageView, which the dialog shows on its own.
        Glide.with(this).load(item.getPath()).into(image);
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(image);
        dialog.show();
    }

    @Override
    public void onMaxSelected() {
        // The message quotes parameter.max, the limit the adapter was built with.
        Toast.makeText(this, "最多只能选择" + parameter.max + "张", Toast.LENGTH_SHORT).show();
    }
}
