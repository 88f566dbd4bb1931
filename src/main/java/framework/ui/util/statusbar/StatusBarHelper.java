package framework.ui.util.statusbar;

import android.app.Activity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    /** Lays the content under a translucent status bar with dark icons. */
    public static void applyImmersive(Activity activity) {
        QMUIStatusBarHelper.translucent(activity);
        QMUIStatusBarHelper.setStatusBarLightMode(activity);
    }

    /** Keeps the system status bar, with light icons. */
    public static void applyDefault(Activity activity) {
        QMUIStatusBarHelper.setStatusBarDarkMode(activity);
    }
}
