/*
 * Shows a grid of image-editing functions, two shortcut buttons and a list of private albums
 * stored with LitePal. Taps record the pending action in requestCode and selectedAlbum and then
 * call performAction(). onAdClosed() posts launchPendingAction, which opens the camera, launches
 * the media picker or opens the album. The picker's result returns to handlePickerResult, which
 * chooses the editor activity from the echoed request code. Adding and opening albums is gated by
 * a password kept in preferences. Album loads run on a worker thread and publish to the adapter on
 * the UI thread.
 */
package cylanix.com.erhbiq.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import electronic.photo.album.adapter.AlbumAdapter;
import electronic.photo.album.model.AlbumModel;
import electronic.photo.album.util.PreferencesHelper;
import electronic.photo.album.util.TimeUtils;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.activity.album.AlbumPhotoActivity;
import cylanix.com.erhbiq.activity.beauty.CameraActivity;
import cylanix.com.erhbiq.activity.beauty.PsActivity;
import cylanix.com.erhbiq.activity.beauty.PsBlurActivity;
import cylanix.com.erhbiq.activity.beauty.PsCropActivity;
import cylanix.com.erhbiq.activity.beauty.PsFilterActivity;
import cylanix.com.erhbiq.activity.beauty.PsGraffitiActivity;
import cylanix.com.erhbiq.activity.beauty.PsRotateActivity;
import cylanix.com.erhbiq.activity.beauty.PsStickerActivity;
import cylanix.com.erhbiq.activity.beauty.PsTxtActivity;
import cylanix.com.erhbiq.activity.beauty.PsVignetteActivity;
import cylanix.com.erhbiq.ad.AdFragment;
import cylanix.com.erhbiq.adapter.FunctionAdapter;
import cylanix.com.erhbiq.decoration.GridSpacingDecoration;
import cylanix.com.erhbiq.entity.FunctionModel;
import cylanix.com.erhbiq.view.album.DialogAlbumAdd;

public class ImageEditFragment extends AdFragment {
    /**
     * Replaced, not edited, by each loadAlbums() on a worker thread; the adapter receives the new
     * list on the UI thread.
     */
    private List<AlbumModel> albums = new ArrayList<>();
    /**
     * Created in initView(), so no password method may run before it. It holds one value under
     * passwordKey, where an empty string means no password has been set.
     */
    private PreferencesHelper passwordStore;
    private String prefName = "AlbumPrivate";
    private String passwordKey = "AlbumPrivate_Password";
    private AlbumAdapter albumAdapter;


    private FunctionAdapter funAdapter;

    /**
     * The album waiting to be opened after the password check. launchPendingAction clears it
     * whichever branch it takes.
     */
    private AlbumModel selectedAlbum;
    /**
     * -1 means open selectedAlbum. Function grid positions are used as codes, and
     * handlePickerResult handles 0 to 7. 20 comes from the qib1 button and 21 from the qib2
     * button. Every code except 21 is passed to the picker and comes back in its result.
     */
    private int requestCode = -1;
    @BindView(R.id.fl_feed)
    FrameLayout flFeed;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.rv_fun)
    RecyclerView rvFun;

    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    /**
     * Acts on the state left by the last tap. Example: after the qib2 button, requestCode is 21,
     * so the camera opens and the code resets. After function position 3, the picker is launched
     * with code 3, and its result starts PsTxtActivity.
     */
    private void launchPendingAction() {
        int code = requestCode;

        if (code != -1) {

            if (code != 21) {
                // requestCode stays set here and is reset to -1 only when the picker returns a
                // picked image or an album is tapped.
                pickerLauncher.launch(new MediaPickerParameter().image().requestCode(requestCode));

            }else {
                startActivity(new Intent(context, CameraActivity.class));
                requestCode = -1;
            }
        }else {
            if(selectedAlbum!=null){
                AlbumPhotoActivity.Companion.start(context,selectedAlbum.getFolderName(),0);
            }

        }
        selectedAlbum = null;
    }

    private void onFunctionClick(BaseQuickAdapter adapter, View view, int i) {
        // i is the adapter position, used directly as the picker's request code.
        requestCode = i;
        performAction();
    }

    private boolean onAlbumLongClick(BaseQuickAdapter adapter, View view, int i) {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle("提示信息：")
                .setMessage("删除后，本相册下的数据会清空，确定要删除本相册吗？")
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction(0, "删除", 2, (dialog, index) -> {
                    // Deletes the database row and the album folder, removes the item from the
                    // adapter, then reloads from the database so albums matches the stored data. i
                    // is the position captured when the item was long-pressed.
                    AlbumModel deleteModel = albumAdapter.getItem(i);
                    LitePal.delete(AlbumModel.class, deleteModel.getId());
                    AlbumPhotoActivity.Companion.deleteFolder(context, deleteModel.getFolderName());
                    albumAdapter.remove(deleteModel);
                    reloadAlbums();
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .show();
        // Handled, so the press does not also count as a tap that opens the album.
        return true;
    }

    private void onAlbumClick(BaseQuickAdapter adapter, View view, int i) {
        selectedAlbum = albumAdapter.getItem(i);
        // Reset to -1 so launchPendingAction opens this album rather than acting on a stale
        // function pick.
        requestCode = -1;
        String pwd = passwordStore.getString(passwordKey, "");
        // With no password stored nothing more happens. Otherwise the album opens only after
        // checkPassword succeeds.
        if (!pwd.isEmpty()) {
            showCheckPasswordDialog(pwd);
        }
    }

    private void refreshAlbumAdapter() {
        albumAdapter.setList(albums);
    }

    private void loadAlbums() {
        albums = LitePal.findAll(AlbumModel.class);

        // albums ends up as every album ordered by id descending, so the most recently saved album
        // comes first.
        albums = LitePal.order("id desc").find(AlbumModel.class);

        // This runs on the executor thread, and the adapter must be updated on the UI thread.
        activity.runOnUiThread(this::refreshAlbumAdapter);
    }

    private void handlePickerResult(MediaPickerResult result) {
        if (result.isPicker()) {
            int code = result.getRequestCode();
            if (code != 20) {
                // Codes 0 to 7 start the matching editor with the first picked path. Any other
                // code starts nothing but still resets requestCode.
                switch (code) {
                    case 0:
                        PsCropActivity.Companion.start(activity, result.getFirstPath(), 0);
                        break;
                    case 1:
                        PsRotateActivity.Companion.start(activity, result.getFirstPath(), 0);
                        break;
                    case 2:
                        PsFilterActivity.Companion.start(activity, result.getFirstPath(),  0);
                        break;
                    case 3:
                        PsTxtActivity.Companion.start(activity, result.getFirstPath(), 0);
                        break;
                    case 4:
                        PsBlurActivity.Companion.start(activity, result.getFirstPath(),  0);
                        break;
                    case 5:
                        PsVignetteActivity.Companion.start(activity, result.getFirstPath(),  0);
                        break;
                    case 6:
                        PsGraffitiActivity.Companion.start(activity, result.getFirstPath(), 0);
                        break;
                    case 7:
                        PsStickerActivity.Companion.start(activity, result.getFirstPath(), 0);
                        break;
                    default:
                        break;
                }
            } else {
                // Code 20, from the qib1 button, opens the general editor.
                PsActivity.Companion.start(activity, result.getFirstPath());
            }
            requestCode = -1;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_edit;
    }

    @Override
    protected void initView() {
        bindAdContainer(flFeed);
        // Functions use four columns. Albums use three columns, with spacing converted from dp to
        // pixels.
        rvFun.setLayoutManager(new GridLayoutManager(context, 4));
        funAdapter = new FunctionAdapter(FunctionModel.getData());
        rvFun.setAdapter(funAdapter);
        funAdapter.setOnItemClickListener(this::onFunctionClick);

        // Must exist before any click handler reads or writes the password.
        passwordStore = new PreferencesHelper(context, prefName);

        rv.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        rv.addItemDecoration(new GridSpacingDecoration(3,
                QMUIDisplayHelper.dp2px(requireContext(), 10),
                QMUIDisplayHelper.dp2px(requireContext(), 9)));
        albumAdapter = new AlbumAdapter();
        rv.setAdapter(albumAdapter);
        albumAdapter.setOnItemLongClickListener(this::onAlbumLongClick);
        albumAdapter.setOnItemClickListener(this::onAlbumClick);
        albumAdapter.setEmptyView(R.layout.album_empty_layout);

        // The first load runs asynchronously, so the album grid shows its empty layout until the
        // worker publishes the list.
        reloadAlbums();

    }

    @Override
    protected void onAdClosed() {

        // Posting defers the launch to the UI thread's queue instead of running it inside the
        // ad-closed callback.
        flFeed.post(this::launchPendingAction);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here meets the rule that result launchers be registered before the fragment
        // is created, so pickerLauncher is ready when launchPendingAction runs.
        pickerLauncher = registerForActivityResult(new MediaPickerContract(), result -> {
            handlePickerResult(result);
        });
    }


    @OnClick({R.id.qib1, R.id.qib2, R.id.qib_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qib1:
                requestCode=20;
                performAction();
                break;
            case R.id.qib2:
                requestCode=21;
                performAction();
                break;
            case R.id.qib_add:
                // An album can be added only after a password exists. The first tap asks the user
                // to set one instead.
                String pwd = passwordStore.getString(passwordKey, "");
                if (pwd.isEmpty()) {
                    showSetPasswordDialog();
                    return;
                }

                DialogAlbumAdd dialogAlbumAdd = new DialogAlbumAdd(context);
                dialogAlbumAdd.setListener(new DialogAlbumAdd.Listener() {
                    @Override
                    public void onConfirm(String name) {
                        // Folder names are unique: an existing name only shows a toast. The list
                        // reloads either way.
                        if (LitePal.where("folderName=?", name).find(AlbumModel.class).size() > 0) {
                            showToast("相册已存在");
                        } else {
                            AlbumModel albumModel = new AlbumModel();
                            albumModel.setFolderName(name);
                            albumModel.setTime(TimeUtils.getCurrentTime());
                            albumModel.save();
                        }
                        reloadAlbums();
                    }
                });
                dialogAlbumAdd.show();
                break;
        }
    }


    /**
     * An empty first entry is rejected. The two entries are trimmed, as the password check trims
     * its entry, and must then match. The dialog stays open on any error.
     */
    private void savePassword(EditText et1, EditText et2, Dialog dialog, View v) {
        String pwd1 = et1.getText().toString().trim();
        String pwd2 = et2.getText().toString().trim();

        if (pwd1.isEmpty()) {
            showToast("请输入密码！");
        } else if (pwd1.equals(pwd2)) {
            passwordStore.putString(passwordKey, pwd1);
            showToast("密码设置成功~");
            dialog.dismiss();
        } else {
            showToast("两次输入的密码不一致！");
        }
    }

    /**
     * Checked in order: old password present, trimmed old password equals the stored one, new
     * password present, trimmed new entries match. The dialog closes only when all pass.
     */
    private void resetPassword(EditText oldPwd, EditText newPwd1, String password, EditText newPwd2, Dialog dialog, View v) {
        String oldPsw = oldPwd.getText().toString();
        String newPsw1 = newPwd1.getText().toString().trim();
        String newPsw2 = newPwd2.getText().toString().trim();
        // The emptiness check uses the untrimmed text, so an entry of only spaces passes it and is
        // then compared after trimming.
        if (oldPsw.isEmpty()) {
            showToast("请输入老密码！");
        } else if (!oldPsw.trim().equals(password)) {
            showToast("密码不正确！");
        } else if (newPsw1.isEmpty()) {
            showToast("请输入新密码！");
        } else if (newPsw1.trim().equals(newPsw2)) {
            //密码相同，保存
            passwordStore.putString(passwordKey, newPsw1);
            showToast("密码重置成功~");
            dialog.dismiss();
        } else {
            showToast("两次输入的密码不一致！");
        }
    }

    private void reloadAlbums() {
        // Each call builds its own pool. With one task submitted, one worker thread runs
        // loadAlbums off the UI thread.
        ExecutorService executorService = Executors.newFixedThreadPool(3);
        executorService.submit(()->{
            loadAlbums();
        });
        // Its thread ends once the load has run.
        executorService.shutdown();

    }

    //设置密码对话框
    private void showSetPasswordDialog() {

        final Dialog dialog = new Dialog(this.context, R.style.CustomDialog);
        // The dialog cannot be closed by back or an outside touch. It closes only through its
        // cancel button or a successful save; the update and check dialogs below follow the same
        // rule.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.album_dialog_private_set_password);


        dialog.findViewById(R.id.qtv_set_password_cancel).setOnClickListener(v -> dialog.dismiss());
        final EditText et1 = dialog.findViewById(R.id.et_set_password1);
        final EditText et2 = dialog.findViewById(R.id.et_set_password2);
        dialog.findViewById(R.id.qtv_set_password_sure).setOnClickListener(v -> savePassword(et1, et2, dialog, v));

        dialog.show();
    }

    private void showUpdatePasswordDialog(final String password) {

        final Dialog dialog = new Dialog(this.context, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.album_dialog_private_update_password);
        dialog.findViewById(R.id.qtv_update_password_cancel).setOnClickListener(v -> dialog.dismiss());
        final EditText et1 = dialog.findViewById(R.id.et_update_password);
        final EditText et2 = dialog.findViewById(R.id.et_update_password1);
        final EditText et3 = dialog.findViewById(R.id.et_update_password2);
        dialog.findViewById(R.id.qtv_update_password_sure).setOnClickListener(v ->
                resetPassword(et1, et2, password, et3, dialog, v));

        dialog.show();
    }

    private void showCheckPasswordDialog(final String password) {

        final Dialog dialog = new Dialog(this.context, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.album_dialog_private_check_password);
        // The update button closes this dialog and opens the change-password dialog, passing the
        // stored password for its old-password check.
        dialog.findViewById(R.id.qtv_check_password_update).setOnClickListener(v ->
                openUpdatePassword(dialog, password, v));
        dialog.findViewById(R.id.qtv_check_password_cancel).setOnClickListener(v -> dialog.dismiss());
        final EditText et1 = dialog.findViewById(R.id.et_check_password);
        dialog.findViewById(R.id.qtv_check_password_sure).setOnClickListener(v ->
                checkPassword(et1, password, dialog, v));
        dialog.show();
    }

    private void openUpdatePassword(Dialog dialog, String password, View v) {
        dialog.dismiss();
        showUpdatePasswordDialog(password);
    }

    //校验密码
    private void checkPassword(EditText et1, String pwd, Dialog dialog, View v) {
        final String password = et1.getText().toString();
        // As in resetPassword, emptiness is tested before trimming, and the trimmed entry must
        // equal the stored password.
        if (password.isEmpty()) {
            showToast("请输入密码！");
        } else if (password.trim().equals(pwd)) {
            dialog.dismiss();

            // requestCode is -1 and selectedAlbum is set from onAlbumClick, so the
            // launchPendingAction that onAdClosed() posts opens this album.
            performAction();


        } else {
            showToast("密码不正确！");
        }
    }
}
