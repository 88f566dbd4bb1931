/*
 * Exercises the six photo editors against red-and-blue test pictures, opening each one from the
 * intent its companion builds or starts. The open helper builds the activity the intent names,
 * records its controller for teardown after the test, and waits until the given image view has a
 * drawable. Edits go in through taps, drags and seek bar callbacks. confirm then presses the top
 * bar's right image and waits for the editor to finish. The saved picture comes back either as a
 * RESULT_OK result or in the intent of a PsSaveActivity, and both paths must lie in the app's save
 * folder.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zero.magicshow.stickers.InputDialog;
import com.zero.magicshow.stickers.StickerView;
import com.zero.magicshow.stickers.TextSticker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every controller that open builds; all are destroyed after each test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void destroy() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    @Test
    public void filterPreviewsTheTappedFilterAndSavesIt() throws Exception {
        // start launches from the application context, so the new activity's intent is read from
        // the application's shadow.
        PsFilterActivity.Companion.start(app, TestPictures.write(folder.getRoot(), 80, 40), 0);
        Activity activity = open(shadowOf(app).getNextStartedActivity(), R.id.iv_raw);
        tap(activity, R.id.rv, 4);
        // The fifth filter in the list turns the preview grey.
        assertGrey(shown(activity, R.id.iv_raw).getPixel(0, 0));
        Bitmap saved = confirmToSaveScreen(activity);
        // Points in the red half and in the blue half of the 80 x 40 picture both come out grey in
        // the saved copy.
        assertGrey(saved.getPixel(10, 10));
        assertGrey(saved.getPixel(70, 10));
    }

    @Test
    public void lightBlendsTheEffectAtTheChosenStrength() throws Exception {
        Activity activity = open(PsLightActivity.Companion.createIntent(app, TestPictures.write(folder.getRoot(), 80, 40)), R.id.image);
        tap(activity, R.id.rv, 0);
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        bar.setProgress(50);
        // The seek bar listener's stop-tracking callback is invoked by hand after the progress is
        // set, as a user's release would trigger it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        int pixel = confirmToResult(activity).getPixel(30, 20);
        // Pixel 30, 20 lies in the red half, whose red channel stays at 255.
        assertEquals(255, Color.red(pixel));
        // The yellow overlay (green 235) at alpha 255 - 2 x 50, screened over red
        assertEquals(235 * 155 / 255, Color.green(pixel), 4);
    }

    @Test
    public void textAddsATextStickerAndSavesIt() throws Exception {
        PsTxtActivity.Companion.start(app, TestPictures.write(folder.getRoot(), 80, 40), 0);
        Activity activity = open(shadowOf(app).getNextStartedActivity(), R.id.image);
        activity.findViewById(R.id.text_input_button).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The form's second child confirms; while the text field is still empty it must show the
        // expected toast.
        form.getChildAt(1).performClick();
        assertEquals("请输入文字！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.getChildAt(0)).setText("Text");
        form.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        RecyclerView fonts = activity.findViewById(R.id.rv);
        // The font list fills in asynchronously, so the test waits until all three fonts are
        // listed before tapping.
        TestPictures.idleUntil(() -> fonts.getAdapter().getItemCount() == 3);
        tap(activity, R.id.rv, 1);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // The current sticker must carry exactly the typeface object the adapter holds at that
        // position.
        assertSame(((cylanix.com.erhbiq.b.f.TypefaceListAdapter) fonts.getAdapter()).getItem(1),
                ((TextSticker) stickers.getCurrentSticker()).getTypeface());
        RadioGroup modes = activity.findViewById(R.id.radio_group);
        modes.check(R.id.rb_txt2);
        View colors = activity.findViewById(R.id.color_picker);
        // Idles so the color picker is laid out and has a width before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // A touch at one third of the picker's width; the later count of pure green pixels relies
        // on it choosing green.
        drag(colors, 5, colors.getWidth() / 3f, colors.getWidth() / 3f);
        modes.check(R.id.rb_txt3);
        SeekBar size = activity.findViewById(R.id.seek_bar);
        size.setProgress(100);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        // Slider progress 100 in the size mode must give a text size of 255.
        assertEquals(255, ((TextSticker) stickers.getCurrentSticker()).getTextSize());
        assertTrue(count(confirmToSaveScreen(activity), Color.GREEN) > 0);
    }

    @Test
    public void stickerPanelOpensAndTheStickerIsSaved() throws Exception {
        Activity activity = open(PsStickerActivity.Companion.createIntent(app, TestPictures.write(folder.getRoot(), 80, 40)), R.id.image);
        // Tapping the first sticker type opens the panel, and the first sticker in the rv list is
        // then added.
        tap(activity, R.id.type_list, 0);
        View panel = activity.findViewById(R.id.sticker_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(activity, R.id.rv, 0);
        activity.onBackPressed();
        // Back with the panel open hides it; the extra second shows that no delayed finish
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, panel.getVisibility());
        // The saved picture must contain pixels of exactly 0xFFFFC107, a value the red and blue
        // test picture itself does not have.
        assertTrue(count(confirmToResult(activity), 0xFFFFC107) > 0);
    }

    @Test
    public void graffitiSavesTheStrokesLeftAfterEraserAndUndo() throws Exception {
        PsGraffitiActivity.Companion.start(app, TestPictures.write(folder.getRoot(), 80, 40), 0);
        Activity activity = open(shadowOf(app).getNextStartedActivity(), R.id.iv_background);
        View layer = activity.findViewById(R.id.iv_draw);
        View colors = activity.findViewById(R.id.cpv_color);
        // As in the text test, a touch at one third of the picker's width; the green asserted
        // below relies on it.
        drag(colors, 5, colors.getWidth() / 3f, colors.getWidth() / 3f);
        SeekBar width = activity.findViewById(R.id.sb);
        width.setProgress(25);
        shadowOf(width).getOnSeekBarChangeListener().onStopTrackingTouch(width);
        // Two strokes cross the drawing layer at heights 40 and 120. Undo then drops the second,
        // and the second radio mode erases the first from x 0 to 160.
        drag(layer, 40, 20, 300);
        drag(layer, 120, 20, 300);
        activity.findViewById(R.id.ib_undo).performClick();
        ((RadioGroup) activity.findViewById(R.id.rg)).check(R.id.rb_graffiti2);
        drag(layer, 40, 0, 160);
        // In the saved 80 x 40 picture the erased span shows the red half again and the rest of
        // the stroke stays green; where the undone stroke ran, the blue half is unchanged.
        Bitmap saved = confirmToSaveScreen(activity);
        assertEquals(Color.RED, saved.getPixel(10, 7));
        assertEquals(Color.GREEN, saved.getPixel(60, 7));
        assertEquals(Color.BLUE, saved.getPixel(60, 30));
    }

    @Test
    public void adjustKeepsEachModesValueAndSavesTheAdjustment() throws Exception {
        Activity activity = open(PsAdjustActivity.Companion.createIntent(app, TestPictures.write(folder.getRoot(), 80, 40)), R.id.image);
        View bar = activity.findViewById(R.id.seek_bar);
        // A press and release at the bar's right end sets the slider to its maximum; the preview
        // of the red picture then has green near 128.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        assertEquals(128, Color.green(shown(activity, R.id.image).getPixel(0, 0)), 1);
        RadioGroup modes = activity.findViewById(R.id.radio_group);
        modes.check(R.id.rb_adjust_contrast);
        // Each mode keeps its own value: contrast shows -50.0 while brightness still holds the
        // 100.0 set above.
        assertEquals("-50.0", ((TextView) activity.findViewById(R.id.value_text)).getText().toString());
        modes.check(R.id.rb_adjust_brightness);
        assertEquals("100.0", ((TextView) activity.findViewById(R.id.value_text)).getText().toString());
        // The saved result keeps the adjusted colour: red 255, green about 128.
        int pixel = confirmToResult(activity).getPixel(10, 10);
        assertEquals(255, Color.red(pixel));
        assertEquals(128, Color.green(pixel), 1);
    }

    @Test
    public void adjustMapsTheSliderOntoEachModesRange() throws Exception {
        PsAdjustActivity activity = (PsAdjustActivity) open(PsAdjustActivity.Companion.createIntent(app, TestPictures.write(folder.getRoot(), 8, 8)), R.id.image);
        RadioGroup modes = activity.findViewById(R.id.radio_group);
        // In the starting mode, slider values -100, 0 and 100 map to -0.5, 0 and 0.5, that is, the
        // value over 200.
        assertEquals(-0.5f, PsAdjustActivity.toAdjustedValue(activity, -100), 1e-6);
        assertEquals(0f, PsAdjustActivity.toAdjustedValue(activity, 0), 1e-6);
        assertEquals(0.5f, PsAdjustActivity.toAdjustedValue(activity, 100), 1e-6);
        modes.check(R.id.rb_adjust_contrast);
        // Contrast maps -50 to 1; hue maps 90 to 90 but 100 to 100.8, so hue is not a plain
        // identity.
        assertEquals(1f, PsAdjustActivity.toAdjustedValue(activity, -50), 1e-6);
        modes.check(R.id.rb_adjust_hue);
        assertEquals(90f, PsAdjustActivity.toAdjustedValue(activity, 90), 1e-4);
        assertEquals(100.8f, PsAdjustActivity.toAdjustedValue(activity, 100), 1e-4);
    }

    @Test
    public void confirmWithNothingChangedClosesWithoutAResult() throws Exception {
        String path = TestPictures.write(folder.getRoot(), 8, 8);
        // Counts the save folder's files, so the test can show that confirming the six unchanged
        // editors writes nothing.
        int files = new File(App.getInstance().getSavePath()).list().length;
        for (Intent intent : Arrays.asList(PsFilterActivity.Companion.createIntent(app, path),
                PsLightActivity.Companion.createIntent(app, path), PsTxtActivity.Companion.createIntent(app, path),
                PsStickerActivity.Companion.createIntent(app, path), PsGraffitiActivity.Companion.createIntent(app, path),
                PsAdjustActivity.Companion.createIntent(app, path))) {
            // Each editor shows its picture in a different view, chosen here by class name suffix
            // for open to wait on.
            int image = intent.getComponent().getClassName().endsWith("FilterActivity") ? R.id.iv_raw
                    : intent.getComponent().getClassName().endsWith("GraffitiActivity") ? R.id.iv_background : R.id.image;
            Activity activity = open(intent, image);
            confirm(activity);
            // With nothing changed, an editor finishes with neither a result intent nor a started
            // screen.
            assertNull(shadowOf(activity).getResultIntent());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(files, new File(App.getInstance().getSavePath()).list().length);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, int imageId) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        controllers.add(controller);
        ImageView image = controller.get().findViewById(imageId);
        // Pictures load on other threads, so the main looper is idled until the drawable appears.
        TestPictures.idleUntil(() -> image.getDrawable() != null);
        return controller.get();
    }

    private static void tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Idling first lays the list out so the view holder exists; idling afterwards runs what
        // the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A press, one move and a release at the same height y, going from fromX to toX.
     */
    private static void drag(View view, float y, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static Bitmap shown(Activity activity, int imageId) {
        // The cast fails unless the image view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
    }

    private static void assertGrey(int pixel) {
        assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
    }

    /**
     * Counts pixels exactly equal to the colour, alpha included.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    private static void confirm(Activity activity) throws Exception {
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // The editor does not finish synchronously, so the looper is idled until it does.
        TestPictures.idleUntil(activity::isFinishing);
    }

    private static Bitmap confirmToResult(Activity activity) throws Exception {
        confirm(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return saved(shadowOf(activity).getResultIntent().getStringExtra("Picture"));
    }

    private static Bitmap confirmToSaveScreen(Activity activity) throws Exception {
        confirm(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PsSaveActivity.class.getName(), next.getComponent().getClassName());
        return saved(next.getStringExtra("Picture"));
    }

    private static Bitmap saved(String path) throws Exception {
        // Every saved picture must sit directly in the app's save folder.
        assertEquals(App.getInstance().getSavePath(), new File(path).getParent());
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
