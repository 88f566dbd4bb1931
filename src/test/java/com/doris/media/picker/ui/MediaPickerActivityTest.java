/*
 * Robolectric tests of the media picker. The first fakes MediaStore with a provider of four image
 * paths, opens the picker with a limit of three and one preselected picture, taps rows, and checks
 * the limit toast and the order of the returned list. The second binds one reused row to a
 * picture, then an audio item, then the picture again, and checks that no picture, audio icon or
 * tint carries over.
 */
package com.doris.media.picker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import media.picker.adapter.MediaItemAdapter;
import media.picker.adapter.MediaPickerListener;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {
    /** The device's pictures: a, b, c, d. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row supplies a single value, so this fake only works while the picker asks for
            // exactly one column; MatrixCursor rejects a row whose length differs from the
            // projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows ignore selection and sort order; the test reads adapter positions 0 to 3 as a,
            // b, c and d.
            for (String path : new String[]{"/a.png", "/b.png", "/c.png", "/d.png"}) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * Stubs required by ContentProvider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void returnsThePreselectedThenTheTappedInOrderAndRefusesPastMax() {
        // Registers the fake under the MediaStore authority, so the picker's image query resolves
        // to it.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        // Granted up front so the picker loads images without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaPickerContract contract = new MediaPickerContract();
        // Limit 3 with /c.png already picked leaves room for two more taps.
        MediaPickerParameter parameter = new MediaPickerParameter().image().max(3)
                .pickerData(TestPictures.picked("/c.png").getParcelableArrayListExtra(MediaPickerActivity.DATA));
        ActivityController<MediaPickerActivity> c = Robolectric.buildActivity(MediaPickerActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), parameter)).setup();
        RecyclerView grid = c.get().findViewById(R.id.rv);
        // Taps d, a, then b: d and a fill the limit of 3 alongside c, so b is refused and should
        // raise the toast.
        for (int row : new int[]{3, 0, 1}) {
            grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_icon).performClick();
        }
        // Checked as the latest toast, so it has to come from the refused third tap.
        assertEquals("最多只能选择3张", ShadowToast.getTextOfLatestToast());
        // The top bar's right image acts as confirm and finishes the screen with the result.
        c.get().findViewById(R.id.top_bar_right_image).performClick();
        MediaPickerResult result = contract.parseResult(shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        assertTrue(result.isPicker());
        // Expected order is the preselected c first, then d and a in tap order, with b absent.
        assertEquals(TestPictures.picked("/c.png", "/d.png", "/a.png").getParcelableArrayListExtra(MediaPickerActivity.DATA),
                result.getData());
        c.destroy();
    }

    /**
     * Gives the second test a fresh directory for its picture file, deleted after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * NATIVE graphics lets the real decoder load the 8 by 8 file, so the image view actually
     * receives a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowRecycledBetweenPictureAndAudioKeepsNoStaleIconTintOrPicture() throws Exception {
        MediaPickerParameter parameter = new MediaPickerParameter();
        // A tint for the audio icon, so the test can check that the tint does not remain on the
        // picture.
        parameter.audioIconColorRes = R.color.picker_num_border;
        MediaItemAdapter adapter = new MediaItemAdapter(parameter, new MediaPickerListener() {
            @Override public void onPreview(View view, MediaModel item) { }
            @Override public void onMaxSelected() { }
        });
        // Position 0 is a written 8 by 8 picture file; position 1 is an audio entry at /a.mp3 with
        // duration 1000, which need not exist.
        adapter.setList(Arrays.asList(new MediaModel(TestPictures.write(folder.getRoot(), 8, 8), 1, 0), new MediaModel("/a.mp3", 3, 1000)));
        // One holder is reused for every bind, as a RecyclerView would recycle a row.
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        int size = View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY);
        // Gives the row a fixed 90 by 90 size, as it would have inside the grid.
        row.itemView.measure(size, size);
        row.itemView.layout(0, 0, 90, 90);
        ImageView picture = row.getView(R.id.iv_icon);
        adapter.onBindViewHolder(row, 0);
        // Picture loading finishes asynchronously, so the test waits for the drawable before
        // rebinding.
        TestPictures.idleUntil(() -> picture.getDrawable() != null);
        adapter.onBindViewHolder(row, 1);
        // Binding audio must clear the picture left from position 0.
        assertNull(picture.getDrawable());
        adapter.onBindViewHolder(row, 0);
        // Back on a picture, the audio state icon must be hidden again, and the image view must
        // carry no colour filter left over from the audio tint.
        assertEquals(View.GONE, row.getView(R.id.iv_audio).getVisibility());
        assertNull(picture.getColorFilter());
    }
}
