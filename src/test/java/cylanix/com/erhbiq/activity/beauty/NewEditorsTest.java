/*
 * Robolectric tests for the crop, rotate, mosaic, blur and vignette editors, run with native
 * graphics so the saved pixels are real. confirm writes a 400x200 picture, opens the given editor
 * on it and applies one edit through the callback. It then taps confirm, waits for the editor to
 * finish and decodes the picture path it returns. Each test checks the size and chosen pixels of
 * that result.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the editor on a 400x200 red|blue picture, edits, confirms; returns the saved picture (null when none). */
    private Bitmap confirm(Class<? extends Activity> type, Consumer<Activity> edit) throws Exception {
        String path = TestPictures.write(folder.getRoot(), 400, 200);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent().putExtra("Picture", path)).setup();
        Activity activity = controller.get();
        TestPictures.idleUntil(() -> ((ImageView) activity.findViewById(R.id.iv)).getDrawable() != null);
        edit.accept(activity);
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // Saving may finish later than the click, so the loop idles until the editor is finishing
        // before the result is read.
        TestPictures.idleUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        controller.destroy();
        // A missing result intent means the editor saved nothing, which confirm reports as null.
        return result == null ? null : picture(result.getStringExtra("Picture"));
    }

    /** Read as bytes: decodeFile's close trips over Robolectric's file descriptor hook on JDK 17. */
    private static Bitmap picture(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Sets the strength of the editors that read it from the seek bar with id sb.
     */
    private static void strength(Activity activity, int progress) {
        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(progress);
    }

    @Test
    public void cropCutsTheLargestCentredAreaOfTheRatio() throws Exception {
        // The third ratio option must be 3:4. The largest 3:4 area of 400x200 is 150x200, starting
        // at x = 125. Its pixel 0 therefore comes from the red half, and its pixel 149 from x =
        // 274 in the blue half.
        Bitmap saved = confirm(PsCropActivity.class, a -> ((RadioGroup) a.findViewById(R.id.rg)).getChildAt(2).performClick());
        assertEquals(150, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(Color.BLUE, saved.getPixel(149, 199));
    }

    @Test
    public void cropLeftFreeSavesNothing() throws Exception {
        // Confirming without picking a ratio gives no result intent.
        assertNull(confirm(PsCropActivity.class, a -> { }));
    }

    @Test
    public void rotateRightSwapsWidthAndHeight() throws Exception {
        // Turning 400x200 right gives 200x400: the red left half moves to the top and the blue
        // half to the bottom.
        Bitmap saved = confirm(PsRotateActivity.class, a -> a.findViewById(R.id.bt_right).performClick());
        assertEquals(200, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(100, 10));
        assertEquals(Color.BLUE, saved.getPixel(100, 390));
    }

    @Test
    public void mosaicFillsEachCellWithOneColour() throws Exception {
        Bitmap saved = confirm(PsMosaicActivity.class, a -> strength(a, 30));
        assertEquals(400, saved.getWidth());
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                // Each pixel must equal the top-left pixel of its 30-pixel cell; for example, (47,
                // 65) must equal (30, 60).
                assertEquals(saved.getPixel(x - x % 30, y - y % 30), saved.getPixel(x, y));
            }
        }
        // x = 205 lies in the cell from 180 to 209, which straddles the red/blue boundary at 200
        // and must still come out red.
        assertEquals(Color.RED, saved.getPixel(205, 0));
    }

    @Test
    public void blurMixesTheColoursAtTheBorderOnly() throws Exception {
        Bitmap saved = confirm(PsBlurActivity.class, a -> strength(a, 10));
        // At x = 200, where the halves meet, both red and blue must be present, while the far
        // edges stay pure.
        int border = saved.getPixel(200, 100);
        assertTrue(Color.red(border) > 0 && Color.blue(border) > 0);
        assertEquals(Color.RED, saved.getPixel(0, 100));
        assertEquals(Color.BLUE, saved.getPixel(399, 100));
    }

    @Test
    public void vignetteDarkensTheCornersNotTheCentre() throws Exception {
        Bitmap saved = confirm(PsVignetteActivity.class, a -> strength(a, 100));
        // The centre pixel stays blue, but the red corner must be darkened to a red channel below
        // 30.
        assertEquals(Color.BLUE, saved.getPixel(200, 100));
        assertNotEquals(Color.RED, saved.getPixel(0, 0));
        assertTrue(Color.red(saved.getPixel(0, 0)) < 30);
    }
}
