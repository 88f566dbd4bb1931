/*
 * Tests the clone transfer over a real socket on localhost and through the transmission page.
 * Events from TransferState arrive on EventBus and the subscribers record them as short tokens, so
 * tests compare whole sequences. The receive loop runs on its own thread and startSend sends the
 * listed files to it. State lives in TransferState's static fields, so reset unregisters this
 * test, closes the server and clears the log for the next test.
 */
package cylanix.com.erhbiq.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.activity.clone.CloneTransmissionActivity;
import doc.clone.each.model.trans.ReceiveFileEvent;
import doc.clone.each.model.trans.SendFileEvent;
import doc.clone.each.model.trans.TransmissionStatusModel;

@RunWith(RobolectricTestRunner.class)
public class TransferStateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Synchronized because EventBus's default POSTING mode calls subscribers on the thread that
     * posts, which can be the sender or receiver thread.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onReceive(ReceiveFileEvent event) {
        // Keeps the first three characters of each receive message: one for connecting, one per
        // file, one at the end.
        received.add(event.getInfo().substring(0, 3));
    }

    @Subscribe
    public void onSend(SendFileEvent event) {
        // For example "SENDING0" for file 0.
        sent.add(event.getType() + "" + event.getPosition());
    }

    @Subscribe
    public void onProgress(TransmissionStatusModel event) {
        // Only the 100% update is recorded; intermediate percentages could vary from run to run.
        if (event.getProgress() == 100) {
            sent.add("100%" + event.getPosition());
        }
    }

    @After
    public void reset() throws Exception {
        EventBus.getDefault().unregister(this);
        TransferState.receivePageClosed = true;
        TransferState.receiveLog.setLength(0);
        // Closing and clearing the server means the next test's wait for server != null waits for
        // a fresh one instead of passing on a stale one.
        if (TransferState.server != null) {
            TransferState.server.close();
            TransferState.server = null;
        }
    }

    @Test
    public void sendsFilesToTheReceiverOnLocalhost() throws Exception {
        EventBus.getDefault().register(this);
        List<String> files = Arrays.asList(TestPictures.write(folder.getRoot(), 300, 200), TestPictures.write(folder.getRoot(), 20, 10));
        TransferState.receivePageClosed = false;
        Thread receiver = new Thread(TransferState::receive);
        receiver.start();
        // Sending waits until the receiver has its server; a send with nothing listening is
        // refused, as the second test shows.
        TestPictures.idleUntil(() -> TransferState.server != null);
        TransferState.sendFiles = files;
        TransferState.sendAddress = "127.0.0.1";
        TransferState.startSend();
        // Joins for at most 10 s, then waits for sendAddress to be cleared, which marks the
        // sending side as finished.
        receiver.join(10_000);
        TestPictures.idleUntil(() -> TransferState.sendAddress.isEmpty());

        // Received files land under the save path's receive folder with their original names; each
        // is compared byte for byte with its source.
        File into = new File(App.getInstance().getSavePath(), "receive");
        for (String path : files) {
            File file = new File(path);
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(into, file.getName()).toPath()));
        }
        assertEquals("[已连接, 已接收, 已接收, 接收完]", received.toString());
        assertEquals("[SENDING0, 100%0, SUCCESS0, SENDING1, 100%1, SUCCESS1]", sent.toString());
        assertEquals(0, TransferState.receiveState);
        assertTrue(TransferState.sendFiles.isEmpty());
    }

    @Test
    public void aRefusedConnectionMarksTheFilesFailed() throws Exception {
        // No receiver runs here and reset closed any server, so the page's own send to localhost
        // is refused.
        TransferState.sendFiles = Collections.singletonList(TestPictures.write(folder.getRoot(), 10, 10));
        TransferState.sendAddress = "127.0.0.1";
        ActivityController<CloneTransmissionActivity> controller = Robolectric.buildActivity(CloneTransmissionActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv);
        // Waits until the first row shows the failed status; after that, the file list and the
        // address are both cleared.
        TestPictures.idleUntil(() -> "发送失败".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.status_text)).getText()));
        assertTrue(TransferState.sendFiles.isEmpty() && TransferState.sendAddress.isEmpty());
        controller.destroy();
    }
}
