/*
 * Keeps the running Application object in a static field so getInstance can reach it, and sets up
 * LitePal at start. getInstance returns null before onCreate runs. getSavePath builds a pictures
 * subfolder on external storage and calls mkdirs on every call.
 */
package cylanix.com.erhbiq;

import android.app.Application;
import android.os.Environment;

import org.litepal.LitePal;

import java.io.File;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    /** The one folder every saved or converted picture goes to. */
    public String getSavePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/erhbiq");
        dir.mkdirs();
        return dir.getPath();
    }
}
