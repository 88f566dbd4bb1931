/*
 * Shared base for picture editor screens. It holds the picture path read from the "Picture" extra
 * and loads that picture with Glide, showing a loading indicator until a callback fires. It also
 * builds result intents under the same key and saves an edited bitmap on a worker thread.
 * Subclasses call loadPictureExtra before loadBitmap, and registerSaveLauncher wires a launcher
 * whose OK result also closes this screen.
 */
package cylanix.com.erhbiq.activity.beauty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.ad.BaseActivity;
import cylanix.com.erhbiq.util.image.ImageUtils;

public abstract class PsBaseActivity extends BaseActivity {
    protected String picture;

    protected ActivityResultLauncher<Intent> saveLauncher;

    public PsBaseActivity() {
        new LinkedHashMap<>();
    }

    private static void onSaveResult(PsBaseActivity psBaseActivity, ActivityResult result) {
        // A successful save in the launched screen closes this one too, while a cancel keeps it
        // open.
        if (result.getResultCode() == RESULT_OK) {
            psBaseActivity.finish();
        }
    }

    protected final String getPicture() {
        return picture;
    }

    protected final ActivityResultLauncher<Intent> getSaveLauncher() {
        return saveLauncher;
    }

    protected final void registerSaveLauncher() {
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so this belongs in early setup.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSaveResult(PsBaseActivity.this, result));
        setSaveLauncher(launcher);
    }

    // Reads the picture path from the intent; finishes and returns true when it is missing
    protected final boolean loadPictureExtra() {
        String stringExtra = getIntent().getStringExtra("Picture");
        if (stringExtra == null) {
            // Turning a null extra into "" lets the single length check below treat both a missing
            // and an empty path as absent.
            stringExtra = "";
        }
        setPicture(stringExtra);
        if (getPicture().length() == 0) {
            finish();
            return true;
        }
        return false;
    }

    protected final void loadBitmap(Function1<? super Bitmap, Unit> success, Function0<Unit> fail) {
        // This indicator is hidden again in both onResourceReady and onLoadFailed.
        showLoading("");
        RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
        builder.load(getPicture());
        builder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                PsBaseActivity.this.hideLoading();
                success.invoke(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
                PsBaseActivity.this.hideLoading();
                fail.invoke();
            }
        });
    }

    /**
     * Uses the same "Picture" key that loadPictureExtra and PsAdjustActivity.createIntent use.
     */
    protected final Intent createResultIntent(String picture) {
        Intent intent = new Intent();
        intent.putExtra("Picture", picture);
        return intent;
    }

    /**
     * Saves the edited picture into the save folder on a worker thread, then returns it as the
     * result, or opens the save screen when the editor was started with a flag.
     */
    protected final void saveEdit(Function0<Bitmap> edit, int flag) {
        showLoading();
        // edit.invoke() runs on the worker thread. Only the result handling and finish run on the
        // UI thread, and both branches end by finishing this screen.
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            String saved = ImageUtils.saveBitmap(mContext, edit.invoke(), App.getInstance().getSavePath());
            runOnUiThread(() -> {
                hideLoading();
                // A flag of -1 returns the saved path to the caller; any other flag opens
                // PsSaveActivity with it instead.
                if (flag == -1) {
                    setResult(RESULT_OK, createResultIntent(saved));
                } else {
                    PsSaveActivity.companion.startActivityFor(mContext, saved);
                }
                finish();
            });
            return Unit.INSTANCE;
        });
    }

    protected final void setPicture(String picture) {
        this.picture = picture;
    }

    protected final void setSaveLauncher(ActivityResultLauncher<Intent> saveLauncher) {
        this.saveLauncher = saveLauncher;
    }
}
