/*
 * Drives the phone-clone screens under Robolectric. It checks that the receiving page keeps one
 * connectivity receiver while alive and none after destroy. It checks that both choosers open a
 * page or show a busy toast depending on the static TransferState fields, and that the old-phone
 * page reads an address from a QR picture before taking picked files. Tests share state only
 * through those static fields, which reset() restores after each test. The helpers choose and pick
 * drive clicks and feed back picker results through shadows.
 */
package cylanix.com.erhbiq.activity.clone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.king.zxing.util.CodeUtils;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import cylanix.com.erhbiq.MainActivity;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.util.TransferState;

@RunWith(RobolectricTestRunner.class)
public class CloneRoleTest {
    /**
     * Gives each test a fresh directory for the QR and photo files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Also called inside the chooser loop between the two activities, so it must restore every
     * TransferState field the tests touch, not only the ones one test changes.
     */
    @After
    public void reset() {
        TransferState.sendFiles = new ArrayList<>();
        TransferState.sendAddress = "";
        TransferState.receiveState = 0;
        TransferState.receiveThreadStarted = false;
    }

    @Test
    public void theReceivingPageListensForNetworkChangesOnceUntilDestroyed() {
        // Set as if the receive loop ran already, so the suite starts none
        TransferState.receiveThreadStarted = true;
        // Granted before the page is built, so the page already holds storage permission when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CloneNewActivity> page = Robolectric.buildActivity(CloneNewActivity.class).setup();
        // The pause, resume and start tap are repeated chances to register again; the assert below
        // still expects exactly one matching receiver.
        page.pause().resume().get().findViewById(R.id.start_button).performClick();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
        page.destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
    }

    @Test
    public void bothChoosersFollowTheSendAndReceiveState() {
        ActivityController<CloneKtActivity> chooser = Robolectric.buildActivity(CloneKtActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Shows the clone tab so its buttons can be found and clicked from the activity.
        main.get().findViewById(R.id.tab_clone).performClick();
        for (Activity activity : new Activity[]{chooser.get(), main.get()}) {
            assertEquals(CloneNewActivity.class.getName(), choose(activity, R.id.qib_new));
            assertEquals(CloneOldActivity.class.getName(), choose(activity, R.id.qib_old));
            // With receiveState 1 the old-phone button gives the receiving toast instead of
            // opening its page.
            TransferState.receiveState = 1;
            assertEquals("正在接收中，请稍后...", choose(activity, R.id.qib_old));
            TransferState.sendFiles = Collections.singletonList("a.png");
            TransferState.sendAddress = "10.0.0.2";
            // Once files and an address are set, the new-phone button is refused with the sending
            // toast, while the old-phone button opens the transmission page even though
            // receiveState is still 1.
            assertEquals("正在发送中，请稍后...", choose(activity, R.id.qib_new));
            assertEquals(CloneTransmissionActivity.class.getName(), choose(activity, R.id.qib_old));
            reset();
        }
        // ButterKnife's debounce is shared by every view: let its re-enable run before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        chooser.destroy();
        main.destroy();
    }

    /**
     * Idles first so a pending debounce re-enable runs and the click is not swallowed. Returns the
     * started activity's class name, or else the latest toast text, which ShadowToast keeps from
     * earlier toasts.
     */
    private static String choose(Activity activity, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null ? started.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oldPhoneReadsTheAddressFromAQrPictureThenPicksTheFiles() throws Exception {
        File code = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(code)) {
            // Encodes the address in a 400 px QR code, saved as PNG so it can be decoded back.
            CodeUtils.createQRCode("192.168.1.7", 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String photo = TestPictures.write(folder.getRoot(), 20, 20);
        ActivityController<CloneOldActivity> controller = Robolectric.buildActivity(CloneOldActivity.class).setup();
        CloneOldActivity activity = controller.get();
        // Order matters: the first pick answers the code picker with the QR file, and the second
        // answers the picker the page opens next for the photos.
        activity.findViewById(R.id.pick_code_button).performClick();
        pick(activity, code.getPath());
        pick(activity, photo);
        assertEquals(CloneTransmissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("192.168.1.7", TransferState.sendAddress);
        assertEquals(Collections.singletonList(photo), TransferState.sendFiles);
        controller.destroy();
    }

    /**
     * Takes the most recent unanswered startActivityForResult intent and returns RESULT_OK with
     * the picked path; it fails with a null pointer if none was started.
     */
    private static void pick(Activity activity, String path) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, TestPictures.picked(path));
    }
}
