/*
 * Tests the app's base screen and ad fragment through minimal subclasses whose hooks only count
 * calls. Screen also exposes the base's loading dialog. The tests check three things: the ad step
 * reaches only the screen or tab that asked, right away and with no ad activity started; request
 * code 1025 goes to the permission hook while another code goes to handleActivityResult; and a
 * loading dialog still showing is cancelled when the screen is destroyed.
 */
package cylanix.com.erhbiq.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cylanix.com.erhbiq.MainActivity;
import cylanix.com.erhbiq.R;
import doc.recognize.images.ad.ModuleAdActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    /** A screen on the app's base that counts what reaches its hooks. */
    public static class Screen extends BaseActivity {
        /**
         * Counters the hooks raise and the tests read directly.
         */
        int adClosed;
        int permissionBacks;
        int results;

        @Override
        protected int getLayoutId() {
            // Borrows an existing layout; initView stays empty so nothing in it is wired up.
            return R.layout.activity_baike;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void onAdClosed() {
            adClosed++;
        }

        @Override
        protected void onSystemPermissionBack() {
            permissionBacks++;
        }

        @Override
        protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }

        /**
         * Lets tests open and close the base's loading dialog from outside.
         */
        void loading(boolean show) {
            if (show) {
                showLoading("...");
            } else {
                hideLoading();
            }
        }
    }

    public static class Tab extends AdFragment {
        int adClosed;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_clone;
        }

        @Override
        protected void onAdClosed() {
            adClosed++;
        }
    }

    @Test
    public void adStepReachesOnlyTheScreenOrTabThatAsked() {
        // Built first so the test can also check that the ad step starts nothing from another
        // activity.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = c.get();
        // The ad step finishes synchronously here: the hook has run, no ad class name is recorded
        // and nothing was started.
        screen.showAd();
        assertEquals(1, screen.adClosed);
        assertNull(ModuleAdActivity.adClassName);
        assertNull(shadowOf(other.get()).getNextStartedActivity());

        Tab tab = new Tab();
        // commitNow attaches the tab synchronously, so performAction runs on an attached fragment.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.performAction();
        assertEquals(1, tab.adClosed);
        // The screen's count stays 1, so the tab's ad step does not also call the host's hook.
        assertEquals(1, screen.adClosed);
        assertNull(ModuleAdActivity.adClassName);
        c.destroy();
        other.destroy();
    }

    @Test
    public void permissionSettingsResultGoesToItsHookAndOthersToHandleActivityResult() {
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        // Code 1025 with result 0 reaches only the permission hook; code 7 with RESULT_OK (-1)
        // reaches only handleActivityResult.
        c.get().onActivityResult(1025, 0, null);
        assertEquals(1, c.get().permissionBacks);
        assertEquals(0, c.get().results);
        c.get().onActivityResult(7, -1, null);
        assertEquals(1, c.get().permissionBacks);
        assertEquals(1, c.get().results);
        c.destroy();
    }

    @Test
    public void loadingHidesAndDestroyCancelsOneLeftShowing() {
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        c.get().loading(true);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        c.get().loading(false);
        assertFalse(first.isShowing());
        c.get().loading(true);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // A one-slot array lets the lambda record the cancel.
        boolean[] cancelled = {false};
        second.setOnCancelListener(dialog -> cancelled[0] = true);
        c.destroy();
        // Dialog cancel callbacks arrive as messages on the main looper, so the looper must be
        // idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }
}
