package common.lib.core.util.file;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class FileUtils {
    private FileUtils() {
    }

    /** Hands a new file to the media scanner so the gallery lists it. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
