/*
 * Covers the beauty camera screen under Robolectric with native graphics: a photo taken after a
 * countdown, a picture picked from the album, settings kept across restarts, and recovery once
 * camera permission is granted. The start helper keeps its controller in a field, so click,
 * container and preview act on the current activity. Because start overwrites that field, each
 * test destroys the controller before starting again. The preview helper samples one pixel by
 * drawing the container's first child into a bitmap.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.ui.MediaPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<CameraActivity> c;

    /**
     * Permission is granted before setup, so it is in place when the activity first starts;
     * start(false) leaves it ungranted and the empty view shows instead.
     */
    private CameraActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        c = Robolectric.buildActivity(CameraActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Idles after each click so that work the click posted to the main looper has run before the
     * next assertion.
     */
    private void click(int id) {
        c.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup container() {
        return c.get().findViewById(ViewIds.fl_camera_container);
    }

    /** The camera preview's pixel at three quarters across, a quarter down. */
    private int preview() {
        View camera = container().getChildAt(0);
        Bitmap shot = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);
        camera.draw(new Canvas(shot));
        return shot.getPixel(shot.getWidth() * 3 / 4, shot.getHeight() / 4);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void shutterAfterCountdownSavesOpensPsAndClosesAndAlbumOpensPs() throws Exception {
        // Refreshes stays registered on the default EventBus only for the first half, and its
        // count must be exactly one once the photo is saved.
        PsSaveActivityTest.Refreshes refreshes = new PsSaveActivityTest.Refreshes();
        EventBus.getDefault().register(refreshes);
        CameraActivity camera = start(true);
        View frame = camera.findViewById(ViewIds.fl_camera_frame);
        assertEquals(1, container().getChildCount());
        // The preview is a single child that fills the frame's height.
        assertEquals(frame.getHeight(), container().getChildAt(0).getHeight());
        click(ViewIds.btn_countdown);
        click(ViewIds.btn_take_photo);
        // With the countdown on, the activity is still open two seconds after the shutter; after a
        // third second it goes on to save and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(camera.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestPictures.idleUntil(camera::isFinishing);
        EventBus.getDefault().unregister(refreshes);
        Intent ps = shadowOf(camera).getNextStartedActivity();
        assertEquals(PsActivity.class.getName(), ps.getComponent().getClassName());
        File photo = new File(ps.getStringExtra("Picture"));
        // The photo is written into the app's save folder, and its path is handed to PsActivity as
        // the Picture extra.
        assertEquals(App.getInstance().getSavePath(), photo.getParent());
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // The saved height equals the frame's height times 720 over its width, within one pixel,
        // so the picture keeps the frame's proportions.
        assertEquals(frame.getHeight() * 720 / frame.getWidth(), bitmap.getHeight(), 1);
        assertEquals(1, refreshes.count);
        c.destroy();

        // A fresh launch checks the album path: the picked file's own path is passed on, and the
        // camera closes.
        camera = start(true);
        click(ViewIds.btn_album);
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        String picked = TestPictures.write(tmp.getRoot(), 4, 4);
        // -1 is Activity.RESULT_OK.
        shadowOf(camera).receiveResult(picker.intent, -1, TestPictures.picked(picked));
        assertEquals(picked, shadowOf(camera).getNextStartedActivity().getStringExtra("Picture"));
        assertTrue(camera.isFinishing());
        c.destroy();
    }

    @Test
    public void sizeCountdownAndFilterAreKeptAcrossARestart() {
        CameraActivity camera = start(true);
        click(ViewIds.btn_size);
        // The size choices sit in a RecyclerView nested three groups deep in the latest popup
        // window; the third choice gives the square frame checked after the restart.
        RecyclerView sizes = (RecyclerView) ((ViewGroup) ((ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment
                .getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0)).getChildAt(0)).getChildAt(0);
        sizes.getChildAt(2).performClick();
        click(ViewIds.btn_countdown);
        click(ViewIds.btn_grid);
        assertEquals(View.VISIBLE, camera.findViewById(ViewIds.iv_wg).getVisibility());
        click(ViewIds.btn_filter);
        RecyclerView filters = camera.findViewById(ViewIds.recycler_filter);
        filters.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(View.GONE, camera.findViewById(ViewIds.iv_no_filter_mark).getVisibility());
        // Back first closes the open filter panel instead of finishing the activity.
        camera.onBackPressed();
        assertEquals(View.GONE, camera.findViewById(ViewIds.cl_filter_panel).getVisibility());
        assertFalse(camera.isFinishing());
        c.destroy();

        // The restarted activity must restore the square size, the countdown and the chosen
        // filter, so the no-filter mark stays hidden.
        camera = start(true);
        View frame = camera.findViewById(ViewIds.fl_camera_frame);
        assertEquals(frame.getWidth(), frame.getHeight());
        assertEquals("3", ((TextView) camera.findViewById(ViewIds.countdown_view)).getText().toString());
        assertEquals(View.GONE, camera.findViewById(ViewIds.iv_no_filter_mark).getVisibility());
        // With the kept filter, the sampled preview pixel has equal red and green; after choosing
        // no filter the two differ.
        int gray = preview();
        assertEquals(Color.red(gray), Color.green(gray));
        click(ViewIds.btn_filter);
        click(ViewIds.iv_no_filter);
        assertEquals(View.VISIBLE, camera.findViewById(ViewIds.iv_no_filter_mark).getVisibility());
        assertNotEquals(Color.red(preview()), Color.green(preview()));
        c.destroy();
    }

    @Test
    public void withoutPermissionTheEmptyViewAsksThenOpensTheCamera() {
        CameraActivity camera = start(false);
        // Without permission, the empty view shows its message and no preview is added to the
        // container.
        assertTrue(withText(camera.findViewById(ViewIds.empty_view), "未授予相机权限，无法使用").isShown());
        assertEquals(0, container().getChildCount());
        withText(camera.findViewById(ViewIds.empty_view), "去授权").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the application shadow as well, so later checks find it;
        // the result callback is then called directly.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.findViewById(ViewIds.empty_view).isShown());
        assertEquals(1, container().getChildCount());
        // Pausing and resuming must not add a second preview.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container().getChildCount());
        c.destroy();
    }
}
