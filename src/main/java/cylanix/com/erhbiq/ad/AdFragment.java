package cylanix.com.erhbiq.ad;

import android.widget.FrameLayout;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import doc.recognize.images.ad.AdCloseEvent;
import doc.recognize.images.ad.ModuleAdActivity;
import doc.recognize.images.ad.ModuleAdFragment;

/**
 * Base of the app's tabs. No ad network exists here: performAction() closes the ad at once, so
 * onAdClosed() runs in the tab that asked, and the banner container stays empty.
 */
public abstract class AdFragment extends ModuleAdFragment {

    protected void performAction() {
        ModuleAdActivity.adClassName = getClass().getName();
        EventBus.getDefault().post(new AdCloseEvent());
    }

    protected void bindAdContainer(FrameLayout container) {
    }

    protected void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
