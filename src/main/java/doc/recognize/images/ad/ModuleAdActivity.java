/*
 * Base activity that stays subscribed to EventBus from onCreate to onDestroy to hear ad events.
 * The static adClassName names the one screen class an AdCloseEvent is meant for; the matching
 * subscriber clears it and runs onAdClosed. AdDialogCloseEvent only resets the adDialogOpen flag.
 */
package doc.recognize.images.ad;

import android.os.Bundle;

import doc.recognize.images.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模块添加广告的基础Activity
 */
public abstract class ModuleAdActivity extends BaseActivity {
    //Activity的类名
    public static String adClassName;
    //是否在展示广告Dialog
    protected boolean adDialogOpen = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // This compares fully qualified class names, so a subclass does not match its parent's
        // name. Clearing the static field means a repeated event is ignored until the name is set
        // again.
        if (this.getClass().getName().equals(adClassName)) {
            adClassName = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adDialogOpen) {
            adDialogOpen = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate, which has already run initView.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void onAdClosed() {
    }
}
