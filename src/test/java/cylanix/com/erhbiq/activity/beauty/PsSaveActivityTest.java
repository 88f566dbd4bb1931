/*
 * Robolectric tests for PsSaveActivity, which receives a picture path and saves or shares it.
 * Saving copies the file into the app's save folder and has it scanned. It also posts a
 * RefreshMainEvent on the default EventBus, shows a toast and finishes with RESULT_OK. Sharing
 * starts a chooser for a send intent and leaves a copy that a later save reuses. When write access
 * to external storage is missing, it is requested first, and saving continues once the grant comes
 * back.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.ViewIds;
import image.beauty.lib.model.RefreshMainEvent;

@RunWith(RobolectricTestRunner.class)
public class PsSaveActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    public static class Refreshes {
        int count;

        @Subscribe
        public void onRefresh(RefreshMainEvent event) {
            count++;
        }
    }

    private ActivityController<PsSaveActivity> start(String picture) {
        return Robolectric.buildActivity(PsSaveActivity.class, new Intent().putExtra("Picture", picture)).setup();
    }

    /**
     * Lists the app's save folder, which one test expects to be empty before its save.
     */
    private File[] saved() {
        return new File(App.getInstance().getSavePath()).listFiles();
    }

    @Test
    public void saveCopiesIntoTheSaveFolderScansPostsAndEnds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String picture = TestPictures.write(tmp.getRoot(), 8, 8);
        Refreshes refreshes = new Refreshes();
        // The counter is unregistered once the activity finishes and before the assertions, so it
        // does not stay on the default bus.
        EventBus.getDefault().register(refreshes);
        ActivityController<PsSaveActivity> c = start(picture);
        c.get().findViewById(ViewIds.saveButton).performClick();
        TestPictures.idleUntil(() -> c.get().isFinishing());
        EventBus.getDefault().unregister(refreshes);
        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().endsWith(".png"));
        // The saved file is byte-for-byte equal to the source, so the picture is copied rather
        // than re-encoded.
        assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), Files.readAllBytes(saved()[0].toPath()));
        assertEquals(saved()[0].getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // Exactly one refresh event is posted for the save.
        assertEquals(1, refreshes.count);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        c.destroy();
    }

    @Test
    public void shareSavesOnceThenSaveReusesTheCopy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PsSaveActivity> c = start(TestPictures.write(tmp.getRoot(), 8, 8));
        ShadowActivity shadow = shadowOf(c.get());
        c.get().findViewById(ViewIds.shareButton).performClick();
        TestPictures.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        // The started activity is a chooser wrapping the send intent under EXTRA_INTENT, which
        // must carry a stream URI.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        // A second share starts the chooser again.
        c.get().findViewById(ViewIds.shareButton).performClick();
        assertNotNull(shadow.getNextStartedActivity());
        c.get().findViewById(ViewIds.saveButton).performClick();
        // With the copy already made by sharing, saving finishes without any idling, and the
        // folder still holds one file.
        assertTrue(c.get().isFinishing());
        assertEquals(1, saved().length);
        c.destroy();
    }

    @Test
    public void withoutPermissionAsksFirstAndHomeEndsOk() throws Exception {
        ActivityController<PsSaveActivity> c = start(TestPictures.write(tmp.getRoot(), 8, 8));
        c.get().findViewById(ViewIds.saveButton).performClick();
        // Without permission, the save click only requests write access and writes nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(0, saved().length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test grants the permission and then calls the callback itself, with the recorded
        // request code and permissions.
        c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestPictures.idleUntil(() -> c.get().isFinishing());
        assertEquals(1, saved().length);
        c.destroy();

        ActivityController<PsSaveActivity> home = start(TestPictures.write(tmp.getRoot(), 8, 8));
        // The top-bar right button ends the activity with RESULT_OK.
        home.get().findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(home.get()).getResultCode());
        assertTrue(home.get().isFinishing());
        home.destroy();
    }
}
