/*
 * Tests MainActivity's edit tab and album list. Each tool cell opens its editor on the picked
 * picture. Adding an album first needs a password and then a name that is not taken. An album
 * opens only with its password, which can be reset, and a long press deletes the album with its
 * photo folder. start seeds albums and the stored password before the activity exists. cell lays
 * out a grid to reach a row, dialog fills fields, taps confirm and checks the toast, and pick
 * answers the last picker.
 */
package cylanix.com.erhbiq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cylanix.com.erhbiq.MainActivity;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.TestPictures;
import cylanix.com.erhbiq.activity.album.AlbumPhotoActivity;
import cylanix.com.erhbiq.activity.beauty.*;
import electronic.photo.album.adapter.AlbumAdapter;
import electronic.photo.album.model.AlbumModel;
import electronic.photo.album.util.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class ImageEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by start and destroyed by stop, so every test must call start first or stop fails with a
     * null pointer.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts the app with this password and these albums. */
    private void start(String password, String... albums) throws Exception {
        // Saved to LitePal before the activity is created, so they are in the list it loads.
        for (String name : albums) {
            AlbumModel album = new AlbumModel();
            album.setFolderName(name);
            album.save();
        }
        controller = Robolectric.buildActivity(MainActivity.class);
        // Stored before setup so the page reads it; start("") is how tests begin with no password,
        // and adding an album then asks for one first.
        new PreferencesHelper(RuntimeEnvironment.getApplication(), "AlbumPrivate").putString("AlbumPrivate_Password", password);
        activity = controller.setup().get();
        // The list fills asynchronously. getData counts items only, not the empty-view row, so
        // with no albums the wait ends at size 0.
        TestPictures.idleUntil(() -> albums().size() == albums.length);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private View cell(int id, int position) {
        RecyclerView grid = activity.findViewById(id);
        // A 1000 by 1000 layout makes the RecyclerView create holders; without it, or for a row
        // outside that area, the holder is null and .itemView throws.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<?> albums() {
        return ((AlbumAdapter) ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter()).getData();
    }

    /** Clicks, then runs the posted work. */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * fields alternate id and text, for example (R.id.et_check_password, "13"). Fields left out
     * keep their earlier text, because the same dialog stays open. A null toast means none shown
     * since the last ShadowToast.reset().
     */
    private Dialog dialog(int sure, String toast, Object... fields) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        click(dialog.findViewById(sure));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return dialog;
    }

    /** Returns the picture chosen in the picker that was just opened. */
    private Intent pick(String path) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null path answers with RESULT_CANCELED; the returned intent is null when nothing was
        // started.
        shadowOf(activity).receiveResult(picker, path == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, TestPictures.picked(path));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachToolOpensItsEditorOnThePickedPicture() throws Exception {
        start("");
        String path = TestPictures.write(folder.getRoot(), 8, 8);
        // Listed in the order of the tool cells 0 to 7.
        Class<?>[] editors = {PsCropActivity.class, PsRotateActivity.class, PsFilterActivity.class, PsTxtActivity.class,
                PsBlurActivity.class, PsVignetteActivity.class, PsGraffitiActivity.class, PsStickerActivity.class};
        for (int i = 0; i < editors.length; i++) {
            click(cell(R.id.rv_fun, i));
            Intent editor = pick(path);
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            assertEquals(path, editor.getStringExtra("Picture"));
            assertEquals(0, editor.getIntExtra("Flag", -1));
        }
        // qib1 goes through a picker to PsActivity, while qib2 opens CameraActivity with no
        // picker.
        click(activity.findViewById(R.id.qib1));
        assertEquals(PsActivity.class.getName(), pick(path).getComponent().getClassName());
        click(activity.findViewById(R.id.qib2));
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingAnAlbumNeedsAPasswordAndANewName() throws Exception {
        start("");
        // With no albums, row 0 is the empty view, a plain TextView.
        assertEquals("暂无相册", ((TextView) cell(R.id.rv, 0)).getText().toString());
        click(activity.findViewById(R.id.qib_add));
        dialog(R.id.qtv_set_password_sure, "请输入密码！");
        dialog(R.id.qtv_set_password_sure, "两次输入的密码不一致！", R.id.et_set_password1, " 12", R.id.et_set_password2, "13");
        // The first field still holds " 12" from the step above, so only the second needs setting
        // for the two to match and the dialog to close.
        assertFalse(dialog(R.id.qtv_set_password_sure, "密码设置成功~", R.id.et_set_password2, " 12").isShowing());
        for (int i = 0; i < 2; i++) {
            click(activity.findViewById(R.id.qib_add));
            // The add-album form's first child is the name field and its second the confirm view.
            ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("Trip");
            click(form.getChildAt(1));
            // Adding "Trip" twice leaves one album, and the second try ends with the "album
            // exists" toast.
            TestPictures.idleUntil(() -> albums().size() == 1);
        }
        assertEquals("相册已存在", ShadowToast.getTextOfLatestToast());
        // Entries are trimmed, so the password set with a space opens the album
        click(cell(R.id.rv, 0));
        ShadowToast.reset();
        dialog(R.id.qtv_check_password_sure, null, R.id.et_check_password, "12");
        assertEquals("Trip", shadowOf(activity).getNextStartedActivity().getStringExtra("FolderName"));
    }

    @Test
    public void anAlbumOpensWithItsPasswordWhichCanBeReset() throws Exception {
        start("12", "Trip");
        // A picker left without a picture does not take the album's turn.
        click(cell(R.id.rv_fun, 0));
        pick(null);
        click(cell(R.id.rv, 0));
        dialog(R.id.qtv_check_password_sure, "请输入密码！");
        dialog(R.id.qtv_check_password_sure, "密码不正确！", R.id.et_check_password, "13");
        ShadowToast.reset();
        dialog(R.id.qtv_check_password_sure, null, R.id.et_check_password, "12");
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("Trip", album.getStringExtra("FolderName"));

        click(cell(R.id.rv, 0));
        // The update link in the password check dialog opens the reset dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.qtv_check_password_update));
        dialog(R.id.qtv_update_password_sure, "请输入老密码！");
        dialog(R.id.qtv_update_password_sure, "密码不正确！", R.id.et_update_password, "13");
        dialog(R.id.qtv_update_password_sure, "请输入新密码！", R.id.et_update_password, "12");
        // "34 " and "35" differ, but the next step sets only the second field to "34"; it matches
        // the first once trimmed.
        dialog(R.id.qtv_update_password_sure, "两次输入的密码不一致！", R.id.et_update_password1, "34 ", R.id.et_update_password2, "35");
        dialog(R.id.qtv_update_password_sure, "密码重置成功~", R.id.et_update_password2, "34");
        click(cell(R.id.rv, 0));
        // After the reset, the old password is refused.
        dialog(R.id.qtv_check_password_sure, "密码不正确！", R.id.et_check_password, "12");
        ShadowToast.reset();
        dialog(R.id.qtv_check_password_sure, null, R.id.et_check_password, "34");
        assertEquals("Trip", shadowOf(activity).getNextStartedActivity().getStringExtra("FolderName"));
    }

    @Test
    public void aLongPressDeletesTheAlbumAndItsPhotos() throws Exception {
        start("12", "Trip");
        File photos = AlbumPhotoActivity.Companion.folder(activity, "Trip");
        // The folder must exist now so that its removal can be checked at the end.
        assertTrue(photos.mkdirs());
        // A finger held past the long-press time: the press is handled, so no tap follows it
        View cell = cell(R.id.rv, 0);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> delete = new ArrayList<>();
        // findViewsWithText matches views whose text contains the word; the last match is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        click(delete.get(delete.size() - 1));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(LitePal.findAll(AlbumModel.class).isEmpty());
        assertFalse(photos.exists());
    }
}
