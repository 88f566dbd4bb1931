/*
 * Base for QMUI activities that fixes the setup order in onCreate: status bar style, enter
 * transition, beforeInit, content view, ButterKnife binding, then initView. It plays slide
 * animations on finish and splits activity results between a permission hook for code 1025 and
 * handleActivityResult for all other codes. It keeps at most one loading dialog and one tip
 * dialog, and cancels both in onDestroy.
 */
package doc.recognize.images.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.qmuiteam.qmui.arch.QMUIActivity;

import cylanix.com.erhbiq.R;

import framework.ui.util.statusbar.StatusBarHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    private QMUITipDialog loadingDialog;

    private QMUITipDialog tipDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Returning false switches onCreate to the default status bar style.
     */
    protected boolean useImmersiveStatus() {
        return true;
    }

    /**
     * Runs before setContentView, so no views are available here yet.
     */
    protected  void beforeInit(){
    }

    protected void onSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        // The exit transition follows super.finish so that it applies to this close.
        super.finish();
        overridePendingTransition(R.anim.left_to_center, R.anim.center_to_right);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1025 goes only to onSystemPermissionBack; every other code goes to
        // handleActivityResult.
        if (1025 == requestCode) {
            this.onSystemPermissionBack();
        }else{
            this.handleActivityResult(requestCode, resultCode, data);
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式设置------------------------
        if (useImmersiveStatus()) {
            StatusBarHelper.applyImmersive(this);
        } else {
            StatusBarHelper.applyDefault(this);
        }
        // The enter slide set here is mirrored by the exit slide in finish.
        overridePendingTransition(R.anim.center_to_left, R.anim.right_to_center);
        beforeInit();
        setContentView(getLayoutId());
        // Binding must follow setContentView so the annotated views exist; initView then relies on
        // the bound fields.
        ButterKnife.bind(this);
        initView();
    }


    protected void showLoading() {
        showLoading("");
    }

    protected void showLoading(String text) {
        // Any earlier loading dialog is dismissed first, so repeated calls leave just the newest
        // on screen.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text).create();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Shows a short tip that closes itself after a moment. */
    protected void showTip(View view, String message) {
        // An earlier tip is dismissed before the new one replaces it in tipDialog.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        QMUITipDialog dialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(message).create();
        tipDialog = dialog;
        dialog.show();
        // The delayed dismiss captures this dialog, not the field. After 1500 ms it closes this
        // tip even if a newer one has since been stored. The post runs through the given view.
        view.postDelayed(dialog::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {

        // Unregistering only when registered lets subclasses that never subscribed pass through.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();

        // Both dialogs are cancelled and nulled so they do not outlive the activity window.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }
}
