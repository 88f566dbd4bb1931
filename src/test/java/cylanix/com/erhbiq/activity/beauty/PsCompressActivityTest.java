/*
 * Robolectric tests for PsCompressActivity, which converts picked pictures in quality, scale or
 * fixed-size mode. The activity is built in the field initialisers, so each test gets a fresh one,
 * and @After destroys it. Tests answer the media picker with file paths, choose the output format
 * from a popup list and set seek bars or edit texts. They then either expect a dialog refusing the
 * conversion, or run it and compare a written file with a JPEG encoding of the same picture.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.ui.MediaPickerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsCompressActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final ActivityController<PsCompressActivity> c = Robolectric.buildActivity(PsCompressActivity.class).setup();
    private final PsCompressActivity a = c.get();
    /**
     * The first of the two pictures written by pictures(); encoded() re-encodes it as the
     * reference.
     */
    private String picture;

    @After public void destroy() {
        c.destroy();
    }

    /** Answers the picker with these paths; returns the parameter it was opened with. */
    private MediaPickerParameter pick(String... paths) {
        // Each pick reopens the picker through add_layout and consumes the intent it started.
        a.findViewById(R.id.add_layout).performClick();
        Intent launched = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(launched, Activity.RESULT_OK, TestPictures.picked(paths));
        // The parameter shows which earlier picks the picker was seeded with.
        return launched.getParcelableExtra(MediaPickerActivity.PARAMETER);
    }

    /**
     * Opens the format popup and picks the row at position. Without a call the extension is jpg;
     * position 1 gives jpeg and 2 gives webp.
     */
    private void format(int position) {
        a.findViewById(R.id.format_layout).performClick();
        // The ListView is found inside the latest popup's content view, and performItemClick fires
        // its item listener with no view.
        list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, position, 0);
    }

    private static ListView list(View view) {
        // Depth-first search that stops at the first ListView, or returns null when the tree has
        // none.
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = list(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private void pictures() throws Exception {
        picture = TestPictures.write(tmp.getRoot(), 400, 200);
        // Both pictures are identical 400x200 files, so whichever saved file convert returns can
        // be compared with the encoding of the first.
        pick(picture, TestPictures.write(tmp.getRoot(), 400, 200));
    }

    /** Converts the two pictures; checks the files written, each scanned, and returns one. */
    private byte[] convert(String extension, int width, int height) throws Exception {
        a.findViewById(R.id.convert_button).performClick();
        // Conversion ends by finishing the activity; the loop waits for that before the toast and
        // files are checked.
        TestPictures.idleUntil(a::isFinishing);
        assertEquals("转换完成", ShadowToast.getTextOfLatestToast());
        // The save folder must hold exactly the two converted files, each with the mode's
        // extension, scanned and of the expected size.
        File[] saved = new File(App.getInstance().getSavePath()).listFiles();
        assertEquals(2, saved.length);
        for (File file : saved) {
            assertTrue(file.getName().endsWith("." + extension));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        return Files.readAllBytes(saved[0].toPath());
    }

    /** The picture (scaled to the size, if any) as JPEG encodes it at the quality. */
    private byte[] encoded(int[] size, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        (size == null ? bitmap : Bitmap.createScaledBitmap(bitmap, size[0], size[1], true)).compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private boolean refused(String tip) {
        a.findViewById(R.id.convert_button).performClick();
        // A refusal keeps the activity open and shows the tip in the latest dialog.
        return !a.isFinishing() && PsActivityTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tip);
    }

    @Test
    public void picksKeepTheEarlierOnesAndRemoveDropsOne() throws Exception {
        pick("/a.png");
        // The second answer repeats /a.png, and the picker must be opened with max 100 and seeded
        // with the first pick.
        MediaPickerParameter parameter = pick("/a.png", "/b.png");
        assertEquals(100, parameter.max);
        assertEquals(TestPictures.picked("/a.png").getParcelableArrayListExtra(MediaPickerActivity.DATA), parameter.pickerData);
        TextView count = a.findViewById(R.id.count_text);
        // After picking /a.png and then /a.png and /b.png, the count reads 2, not 3.
        assertEquals("已选择2张图片", count.getText().toString());
        RecyclerView strip = a.findViewById(R.id.rv);
        TestPictures.idleUntil(() -> strip.findViewHolderForAdapterPosition(1) != null);
        // The wait ensures both rows are laid out. Tapping iv_item2 in the first row removes that
        // picture, and the count drops to 1.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item2).performClick();
        assertEquals("已选择1张图片", count.getText().toString());
    }

    @Test
    public void qualityModeKeepsTheSizeAtTheSeekBarPlusTen() throws Exception {
        pictures();
        ((SeekBar) a.findViewById(R.id.quality_seek_bar)).setProgress(30);
        // Quality is the seek bar plus ten, so progress 30 encodes at 40, at the original 400x200.
        assertArrayEquals(encoded(null, 40), convert("jpg", 400, 200));
    }

    @Test
    public void scaleModeScalesByTheSeekBarAtQualityNinety() throws Exception {
        pictures();
        format(1);
        a.findViewById(R.id.rb_type2).performClick();
        ((SeekBar) a.findViewById(R.id.scale_seek_bar)).setProgress(40);
        assertTrue(a.findViewById(R.id.scale_layout).isShown());
        assertArrayEquals(encoded(new int[]{200, 100}, 90), convert("jpeg", 200, 100));
    }

    @Test
    public void sizeModeNeedsPicturesWidthAndHeightThenWritesThatSizeAsWebp() throws Exception {
        format(2);
        a.findViewById(R.id.rb_type3).performClick();
        // Size mode checks for pictures first, then width, then height, refusing each time with
        // its own tip.
        assertTrue(refused("请选择图片"));
        pictures();
        assertTrue(refused("请输入压缩宽"));
        // Neither "." nor "0" is accepted as a width.
        for (String width : new String[]{".", "0"}) {
            ((EditText) a.findViewById(R.id.width_edit)).setText(width);
            assertTrue(refused("请输入压缩宽"));
        }
        ((EditText) a.findViewById(R.id.width_edit)).setText("50");
        assertTrue(refused("请输入压缩高"));
        ((EditText) a.findViewById(R.id.height_edit)).setText("30");
        // A WebP file is a RIFF container whose bytes 8 to 11 read WEBP, so the converted file
        // must carry that tag at 50x30.
        assertEquals("WEBP", new String(convert("webp", 50, 30), 8, 4, "US-ASCII"));
    }
}
