package common.lib.core.util.permission;

import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicReference;

import com.hjq.permissions.PermissionChecker;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Runs onGranted at once when the permission is held; otherwise asks for it and runs onGranted
     * once it is granted, or shows why it is needed when it is refused.
     */
    public static void request(ComponentActivity activity, String why, Runnable onGranted, String permission) {
        if (PermissionChecker.isGranted(activity, permission)) {
            onGranted.run();
            return;
        }
        AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register("permission:" + permission,
                new ActivityResultContracts.RequestPermission(), granted -> {
                    launcher.get().unregister();
                    if (granted) {
                        onGranted.run();
                    } else {
                        Toast.makeText(activity, why, Toast.LENGTH_SHORT).show();
                    }
                }));
        launcher.get().launch(permission);
    }
}
