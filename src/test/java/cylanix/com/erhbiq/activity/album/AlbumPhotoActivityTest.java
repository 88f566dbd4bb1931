/*
 * Checks that a photo picked for an album is copied into that album's folder and is still listed
 * after the screen is reopened. The photos helper opens the album screen for the folder named Trip
 * and, when given a path, answers the add button's picker request with it. It reads the list's
 * item count and then destroys the screen, so each call is a fresh launch.
 */
package cylanix.com.erhbiq.activity.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;

@RunWith(RobolectricTestRunner.class)
public class AlbumPhotoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** How many photos the album "Trip" lists, after adding this picture when given. */
    private static int photos(String added) {
        ActivityController<AlbumPhotoActivity> controller = Robolectric.buildActivity(AlbumPhotoActivity.class,
                new Intent().putExtra("FolderName", "Trip")).setup();
        Activity activity = controller.get();
        if (added != null) {
            activity.findViewById(R.id.btn_add).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Delivers the fake picker result for the same intent the add button started, which is
            // how the activity's result callback receives it.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, TestPictures.picked(added));
        }
        int count = ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount();
        controller.destroy();
        return count;
    }

    @Test
    public void aPickedPhotoIsCopiedIntoTheAlbumAndListed() throws Exception {
        File picture = new File(TestPictures.write(folder.getRoot(), 8, 8));
        assertEquals(1, photos(picture.getPath()));
        // A second launch with nothing added still lists one photo, so the list comes from the
        // album folder rather than from the earlier result.
        assertEquals(1, photos(null));
        File[] kept = AlbumPhotoActivity.Companion.folder(RuntimeEnvironment.getApplication(), "Trip").listFiles();
        assertEquals(1, kept.length);
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(kept[0].toPath()));
    }
}
