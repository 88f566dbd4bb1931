/*
 * Base for QMUI fragments. onCreateView inflates the subclass layout, binds ButterKnife fields and
 * calls initView, and onViewCreated then runs onFirstShow once per instance. Activity results with
 * request code 1025 go to onSystemPermissionBack. onDestroy drops any EventBus registration and
 * cancels held tip dialogs. Subclasses supply getLayoutId and override whichever empty hooks they
 * need.
 */
package doc.clone.each.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import com.qmuiteam.qmui.arch.QMUIFragment;

import org.greenrobot.eventbus.EventBus;

/**
 *  fragment基础
 */

public abstract class BaseFragment extends QMUIFragment {

    /**
     * Host activity, set in onCreateView; null until the view has first been created.
     */
    protected FragmentActivity activity;
    private QMUITipDialog loadingDialog;

    private QMUITipDialog tipDialog;
    /**
     * This is an instance field, so it stays false when the same fragment rebuilds its view and
     * onFirstShow does not fire again.
     */
    private boolean firstShow = true;

    protected abstract int getLayoutId();

    /**
     * 创建根视图并绑定控件
     */
    @Override
    protected View onCreateView() {
        activity = getActivity();

        getContext();

        // No parent is passed, so the root's layout attributes are not resolved against a
        // container here.
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);

        ButterKnife.bind(this, rootView);

        // Runs after binding, so bound fields are set, and before onViewCreated, so it precedes
        // onFirstShow.
        initView();

        return rootView;
    }

    /**
     * 视图创建完成回调
     */
    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        if (firstShow) {
            onFirstShow();
            firstShow = false;
        }

    }

    /**
     * fragment第一次显示
     */
    protected void onFirstShow() {

    }

    protected void initView() {

    }

    /**
     * The default only prints a marker line; subclasses override it to react to the permission
     * screen returning.
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1025 reaches onSystemPermissionBack; other results go no further than the
        // super call.
        if (1025 == requestCode) {
            this.onSystemPermissionBack();
        }
    }

    @Override
    public void onDestroy() {

        // Checked first so subclasses that never subscribed skip the unregister call.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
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
