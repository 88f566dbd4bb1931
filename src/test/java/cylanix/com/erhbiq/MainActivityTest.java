/*
 * Launches the main activity and checks which view each tab brings forward: the function list at
 * start, the first mode button after the extract tab, and the new button after the clone tab.
 */
package cylanix.com.erhbiq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndEachTabShowsItsFirstView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.rv_fun).isShown());
        activity.findViewById(R.id.tab_extract).performClick();
        assertTrue(activity.findViewById(ViewIds.firstModeButton).isShown());
        // isShown also needs every ancestor to be visible, so this proves the list's page was
        // hidden rather than only covered.
        assertFalse(activity.findViewById(R.id.rv_fun).isShown());
        activity.findViewById(R.id.tab_clone).performClick();
        assertTrue(activity.findViewById(R.id.qib_new).isShown());
        controller.destroy();
    }
}
