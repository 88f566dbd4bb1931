/*
 * Drives each mode of the extract tab end to end. The main activity's mode button yields the
 * intent for ExtractScanActivity, and that screen's picker is answered with a 3 x 2 test picture.
 * The intent the scan starts as it finishes is then replayed into the result screen, whose content
 * text is returned. Two further tests check that the result screens close themselves when their
 * data is empty or absent.
 */
package cylanix.com.erhbiq.activity.baidu.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cylanix.com.erhbiq.MainActivity;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.ViewIds;
import doc.recognize.images.activity.BaikeActivity;
import doc.recognize.images.activity.BaikeDetailsActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtractScanActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Presses the extract tab's button, picks a 3x2 picture (one red column, two blue) and returns the result screen's text. */
    @SuppressWarnings("unchecked")
    private String scan(int button, Class<? extends Activity> screen) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_extract).performClick();
        main.get().findViewById(button).performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is only needed for the intent it started, so it is torn down before the
        // scan screen is built from that intent.
        main.destroy();
        ActivityController<ExtractScanActivity> scan = Robolectric.buildActivity(ExtractScanActivity.class, intent).setup();
        Intent pick = shadowOf(scan.get()).getNextStartedActivityForResult().intent;
        shadowOf(scan.get()).receiveResult(pick, Activity.RESULT_OK, TestPictures.picked(TestPictures.write(folder.getRoot(), 3, 2)));
        // The scan does not finish at once, so the looper is run until the activity is finishing;
        // only then is its started intent read.
        TestPictures.idleUntil(scan.get()::isFinishing);
        Intent result = shadowOf(scan.get()).getNextStartedActivity();
        scan.destroy();
        assertEquals(screen.getName(), result.getComponent().getClassName());
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen, result).setup();
        // A result screen that is not finishing has accepted its extras, unlike the empty cases
        // below.
        assertFalse(shown.get().isFinishing());
        String text = ((TextView) shown.get().findViewById(R.id.content)).getText().toString();
        shown.destroy();
        return text;
    }

    @Test
    public void eachModeOpensItsScreenWithTheAnswerOfThePicture() throws Exception {
        // TestPictures.write colours x < width / 2 red; for width 3 that is only column 0. So 2 of
        // 6 pixels are red and 4 are blue, giving the 67% and 33% shares expected here and in the
        // third mode.
        assertTrue(scan(ViewIds.firstModeButton, BaikeActivity.class).startsWith("图片 3 × 2 像素，横图\n"));
        assertEquals("lán sè\n蓝色（颜色）\n\n蓝色占这张图片的 67%，是它最多的颜色。\n\n色值：#0000FF\n图片：3 × 2 像素",
                scan(ViewIds.secondModeButton, BaikeDetailsActivity.class));
        assertEquals("蓝色 67%\n红色 33%", scan(ViewIds.thirdModeButton, BaikeActivity.class));
    }

    @Test
    public void baikeClosesOnEmptyContent() {
        ActivityController<BaikeActivity> controller = Robolectric.buildActivity(BaikeActivity.class, new Intent().putExtra("Content", "")).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void baikeDetailsClosesWithoutModel() {
        ActivityController<BaikeDetailsActivity> controller = Robolectric.buildActivity(BaikeDetailsActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
