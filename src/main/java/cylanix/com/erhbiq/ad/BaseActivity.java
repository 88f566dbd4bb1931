package cylanix.com.erhbiq.ad;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import doc.recognize.images.ad.AdCloseEvent;
import doc.recognize.images.ad.ModuleAdActivity;

/**
 * Base of the app's screens. No ad network exists here: showAd() closes the ad at once, so
 * onAdClosed() runs in the screen that asked.
 */
public abstract class BaseActivity extends ModuleAdActivity {
    protected AppCompatActivity mContext = this;

    protected void showAd() {
        adClassName = getClass().getName();
        EventBus.getDefault().post(new AdCloseEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeCheck();
    }

    protected void onResumeCheck() {
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    protected void handleBack() {
        super.onBackPressed();
    }
}
