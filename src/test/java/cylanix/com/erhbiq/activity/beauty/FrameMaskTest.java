/*
 * Robolectric tests of the frame, mask and space-canvas editors, run with native graphics so saved
 * pictures can be read back pixel by pixel. Each test builds a host activity on a picture written
 * into the temporary folder and drives its tool list. It stands in for the launched sub-editor by
 * building it from a parcel copy of the launch intent, then feeds the editor's result back with
 * receiveResult. Finally it saves and decodes the picture handed to PsSaveActivity. The helpers
 * consume the next started-for-result intent, so each later lookup sees only what was started
 * after the previous one.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.ArrayList;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.entity.ParamsModel;
import image.beauty.lib.view.ColorPickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameMaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The system hands the started activity a copy of the intent, not the caller's objects
    private static Intent parcelled(Intent intent) {
        // Writing and then reading through a Parcel keeps only what survives marshalling. The
        // position must be reset to 0 before reading, and the parcel is recycled once the copy
        // exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Clicks the child at index tool in the host's tool list, then takes the intent the host
     * started for a result, removing it from the queue.
     */
    private static Intent openTool(Activity host, int tool) {
        ((RecyclerView) host.findViewById(ViewIds.toolList)).getChildAt(tool).performClick();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    // Opens the editor behind the first tool, taps the item at pick, confirms, and hands the result back
    private static void pickInEditor(Activity host, Class<? extends Activity> editor, int pick) throws Exception {
        Intent intent = openTool(host, 0);
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // setup runs the editor through create, start and resume so that its list can load.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(editor, parcelled(intent)).setup();
        Activity activity = controller.get();
        // The list may fill later, so the loop waits until it has more than pick children before
        // index pick is tapped.
        TestPictures.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv)).getChildCount() > pick);
        ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(pick).performClick();
        activity.findViewById(R.id.top_bar_right_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The editor's result intent is parcelled too, and is answered against the same request
        // intent the host started.
        shadowOf(host).receiveResult(intent, shadow.getResultCode(), parcelled(shadow.getResultIntent()));
        // Only the editor is destroyed here; the host stays alive for the save that follows.
        controller.destroy();
    }

    // Saves through the ad step and reads the picture PsSaveActivity is opened with
    private static Bitmap save(Activity host) throws Exception {
        // The save button goes through the ad step first, so the loop only peeks, without
        // consuming, until a started-for-result intent appears.
        host.findViewById(R.id.top_bar_right_image).performClick();
        TestPictures.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PsSaveActivity.class.getName(), intent.getComponent().getClassName());
        // The Picture extra holds a file path; try-with-resources closes the stream once it is
        // decoded.
        try (FileInputStream in = new FileInputStream(intent.getStringExtra("Picture"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void frameChosenInFramePhotoIsDrawnIntoTheSavedPicture() throws Exception {
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra("Picture", TestPictures.write(folder.getRoot(), 100, 100))).setup();
        FrameActivity activity = controller.get();
        TestPictures.idleUntil(() -> ((ImageView) activity.findViewById(ViewIds.editedImage)).getDrawable() != null);
        // Before any canvas change the mask shows ParamsModel's white around the fitted picture
        Bitmap plain = save(activity);
        // Row 1 at mid-width lies in the border around the fitted picture, which must be white
        // before any canvas change.
        assertEquals(Color.WHITE, plain.getPixel(plain.getWidth() / 2, 1));
        // Item 1 of the frame-photo list is the choice whose colours are checked below.
        pickInEditor(activity, FramePhotoActivity.class, 1);
        Bitmap saved = save(activity);
        // x = width / 40 sits near the left edge (10 for a 400-wide save), where the frame colour
        // must show. x = width / 4 lies inside the picture, whose red must survive.
        assertEquals(0xFF43A047, saved.getPixel(saved.getWidth() / 40, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        controller.destroy();
    }

    @Test
    public void maskShapeChosenInMaskShapeCutsTheSavedPicture() throws Exception {
        ActivityController<MaskActivity> controller = Robolectric.buildActivity(MaskActivity.class,
                new Intent().putExtra("Picture", TestPictures.write(folder.getRoot(), 100, 100))).setup();
        MaskActivity activity = controller.get();
        TestPictures.idleUntil(() -> ((ImageView) activity.findViewById(ViewIds.maskShapeView)).getDrawable() != null);
        pickInEditor(activity, MaskShapeActivity.class, 0);
        Bitmap saved = save(activity);
        // top is the offset of a centred square in a taller picture: width 100 and height 160 give
        // 30. The point (1, top + 1) is therefore just inside that square's top-left corner, which
        // must come out white.
        int top = (saved.getHeight() - saved.getWidth()) / 2;
        // Mid-height at a quarter of the width stays inside the shape, so the picture's red shows
        // through.
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertEquals(Color.WHITE, saved.getPixel(1, top + 1));
        controller.destroy();
    }

    @Test
    public void spaceCanvasReturnsThePickedColourAndBackground() throws Exception {
        String picture = TestPictures.write(folder.getRoot(), 100, 100);
        String background = TestPictures.write(folder.getRoot(), 50, 50);
        // The starter builds the launch intent for the main picture with a fresh ParamsModel,
        // which comes back edited under the Model extra.
        ActivityController<SpaceCanvasActivity> controller = Robolectric.buildActivity(SpaceCanvasActivity.class,
                SpaceCanvasActivity.Starter.createIntent(ApplicationProvider.getApplicationContext(), picture, new ParamsModel())).setup();
        SpaceCanvasActivity activity = controller.get();
        ColorPickerView hue = activity.findViewById(ViewIds.colorPicker);
        ColorPickerView shade = activity.findViewById(ViewIds.shadePicker);
        // A down touch at x = 0 on the hue picker, then one at a quarter of the shade picker's
        // width, must combine to rgb(128, 0, 0), the colour checked at the end.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));
        shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shade.getWidth() / 4f, 1, 0));
        activity.findViewById(ViewIds.backgroundButton).performClick();
        // With no background set yet, the first tap starts a picker; answering it with the main
        // picture gives the canvas a background.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, TestPictures.picked(picture));
        // With a background set, the button offers re-pick or remove
        activity.findViewById(ViewIds.backgroundButton).performClick();
        QMUIDialog dialog = (QMUIDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The dialog entry is found by its text, and the click is sent to that text view's parent
        // row.
        dialog.getWindow().getDecorView().findViewsWithText(found, "重选画布背景", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // The re-pick is answered with the 50x50 picture, so the returned background must be that
        // path, not the first one.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, TestPictures.picked(background));
        activity.findViewById(R.id.top_bar_right_image).performClick();
        ParamsModel model = shadowOf(activity).getResultIntent().getParcelableExtra("Model");
        // The expected code is 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(Color.rgb(128, 0, 0), model.getMaskColor());
        assertEquals(background, model.getBg());
        controller.destroy();
    }

    /**
     * Stands in for the editor behind tool 1: it opens that tool and answers OK with a new picture
     * path, which the host adds to its history.
     */
    private static void edit(Activity host, String picture) {
        shadowOf(host).receiveResult(openTool(host, 1), Activity.RESULT_OK, new Intent().putExtra("Picture", picture));
    }

    // As in PsActivity: a new edit after undo drops the entries redo would have reached
    @Test
    public void anEditAfterUndoDropsTheRedoEntries() throws Exception {
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra("Picture", TestPictures.write(folder.getRoot(), 8, 8))).setup();
        FrameActivity activity = controller.get();
        edit(activity, "b");
        edit(activity, "c");
        activity.findViewById(ViewIds.undoButton).performClick();
        edit(activity, "d");
        assertFalse(activity.findViewById(ViewIds.redoButton).isEnabled());
        activity.findViewById(ViewIds.undoButton).performClick();
        assertEquals("b", openTool(activity, 1).getStringExtra("Picture"));
        controller.destroy();
    }
}
