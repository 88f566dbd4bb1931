/*
 * Fragment counterpart of ModuleAdActivity: it registers with EventBus in onCreate and reacts to
 * the same ad events. AdCloseEvent is matched against the static ModuleAdActivity.adClassName,
 * which activities and fragments share, so either kind of screen can be the target.
 */
package doc.recognize.images.ad;

import android.os.Bundle;

import doc.recognize.images.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  fragment基础
 */

public abstract class ModuleAdFragment extends BaseFragment {
    private boolean adDialogOpen = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // A match clears the shared name, so activities or fragments that receive the same event
        // afterwards no longer match.
        if (getClass().getName().equals(ModuleAdActivity.adClassName)) {
            ModuleAdActivity.adClassName = null;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the fragment is subscribed before its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

         EventBus.getDefault().unregister(this);
    }

    protected void onAdClosed() {
    }
}
