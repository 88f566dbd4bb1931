/*
 * Robolectric tests for PsActivity, the editing hub that opens each tool for a result and keeps a
 * history of pictures. The helpers tap a tool in the list and check which editor was started. They
 * then either answer it with a new picture path or just read the path it was opened with. The
 * tests use that path to tell where the history stands after undo, redo and new edits.
 */
package cylanix.com.erhbiq.activity.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PsActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set at the start of each test; every helper reads its views through it.
     */
    private PsActivity hub;

    /** Taps a tool and returns the picture the editor was opened with. */
    private Intent openTool(int position, Class<?> editor) {
        RecyclerView tools = hub.findViewById(ViewIds.ps_tools);
        // Scrolling and idling the main looper lay out the row at position, since
        // findViewHolderForAdapterPosition returns null for rows not attached.
        tools.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The click goes to the qib_item view inside the row, not to the row itself.
        tools.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.qib_item).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The editor at the position returns an edited picture. */
    private String edit(int position, Class<?> editor, String result) {
        Intent intent = openTool(position, editor);
        shadowOf(hub).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("Picture", result));
        // Returns the picture the editor was opened with, which is the current entry before this
        // edit joins the history.
        return intent.getStringExtra("Picture");
    }

    private String pictureOf(int position, Class<?> editor) {
        return openTool(position, editor).getStringExtra("Picture");
    }

    private boolean enabled(int id) {
        return hub.findViewById(id).isEnabled();
    }

    @Test
    public void editsJoinTheHistoryUndoRedoCompareAndSave() throws Exception {
        String a = TestPictures.write(tmp.getRoot(), 40, 20);
        String b = TestPictures.write(tmp.getRoot(), 20, 20);
        ActivityController<PsActivity> c = Robolectric.buildActivity(PsActivity.class,
                new Intent().putExtra("Picture", a)).setup();
        hub = c.get();
        TestPictures.idleUntil(() -> ((PhotoView) hub.findViewById(ViewIds.ps_photo)).getDrawable() != null);
        assertEquals("图片美化", ((QMUITopBarLayout) hub.findViewById(ViewIds.top_bar)).getTitleView().getText().toString());
        assertNotNull(((android.widget.ImageView) hub.findViewById(ViewIds.ps_original)).getDrawable());
        // The list holds 11 tools, and the last one, index 10, opens the vignette editor.
        assertEquals(11, ((RecyclerView) hub.findViewById(ViewIds.ps_tools)).getAdapter().getItemCount());
        assertEquals(a, pictureOf(10, PsVignetteActivity.class));
        assertFalse(enabled(ViewIds.ps_undo));
        // With a and b as the two written files, crop adds b to give [a, b], and sticker adds c to
        // give [a, b, c]. Undo is then on and redo off.
        assertEquals(a, edit(0, PsCropActivity.class, b));
        assertEquals(b, edit(5, PsStickerActivity.class, "c"));
        assertTrue(enabled(ViewIds.ps_undo));
        assertFalse(enabled(ViewIds.ps_redo));
        // Two undos move back to a, so undo turns off and rotate opens on a. One redo moves to b,
        // and redo stays on because c is still ahead.
        hub.findViewById(ViewIds.ps_undo).performClick();
        hub.findViewById(ViewIds.ps_undo).performClick();
        assertFalse(enabled(ViewIds.ps_undo));
        assertEquals(a, pictureOf(1, PsRotateActivity.class));
        hub.findViewById(ViewIds.ps_redo).performClick();
        assertTrue(enabled(ViewIds.ps_redo));
        // A new edit after undo drops the entry after the current one: [a, b, c] at b becomes [a, b, d].
        assertEquals(b, edit(2, PsFilterActivity.class, "d"));
        assertFalse(enabled(ViewIds.ps_redo));
        hub.findViewById(ViewIds.ps_undo).performClick();
        hub.findViewById(ViewIds.ps_redo).performClick();
        // Undo to b, then redo to d, leaves d current, and the light editor is opened with d.
        assertEquals("d", pictureOf(3, PsLightActivity.class));

        View compare = hub.findViewById(ViewIds.ps_compare);
        // Pressing compare shows the original and hides the edited photo; releasing it shows the
        // photo again.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, hub.findViewById(ViewIds.ps_original).getVisibility());
        assertEquals(View.GONE, hub.findViewById(ViewIds.ps_photo).getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, hub.findViewById(ViewIds.ps_photo).getVisibility());

        // Saving starts PsSaveActivity with the current picture, d, and an OK answer finishes the
        // hub.
        hub.findViewById(R.id.top_bar_right_image).performClick();
        Intent save = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(PsSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("d", save.getStringExtra("Picture"));
        shadowOf(hub).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
        c.destroy();
    }

    @Test
    public void missingPictureClosesAndUnreadablePictureTips() throws Exception {
        // Without a Picture extra, the hub finishes during setup.
        ActivityController<PsActivity> empty = Robolectric.buildActivity(PsActivity.class).setup();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
        // An empty file cannot be decoded, so the hub must show a dialog holding the error text;
        // the wait checks that the latest dialog is showing it.
        ActivityController<PsActivity> c = Robolectric.buildActivity(PsActivity.class,
                new Intent().putExtra("Picture", tmp.newFile("broken.png").getPath())).setup();
        TestPictures.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片错误"));
        c.destroy();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly. It
     * returns true at the first match and false when there is none; PsCompressActivityTest uses it
     * as well.
     */
    static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
