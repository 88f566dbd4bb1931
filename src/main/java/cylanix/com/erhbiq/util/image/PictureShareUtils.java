/*
 * Shares a picture file through a chooser, exposing it as a content URI from the app's
 * FileProvider with read permission granted to the app that receives it.
 */
package cylanix.com.erhbiq.util.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class PictureShareUtils {
    private PictureShareUtils() {
    }

    /** Opens the system share sheet on the picture. */
    public static void share(Context context, String path) {
        // The authority must match a FileProvider declared as the package name plus .fileprovider;
        // getUriForFile throws IllegalArgumentException for a path outside that provider's roots.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
