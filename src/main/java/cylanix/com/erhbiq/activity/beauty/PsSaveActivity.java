/*
 * Shows an edited picture, whose path comes in the "Picture" extra, and lets the user save a copy
 * into the app's save folder or share it. Both buttons share one flow: while picturePath is empty
 * they check the storage write permission, then savePicture copies the file on a worker thread,
 * and onSaved on the UI thread either finishes with RESULT_OK or shares, depending on which button
 * was stored in clickedView. Once a copy exists, save just finishes and share sends the saved
 * path, so the picture is copied at most once per screen.
 */
package cylanix.com.erhbiq.activity.beauty;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import common.lib.core.util.file.FileUtils;
import common.lib.core.util.permission.PermissionUtils;
import com.hjq.permissions.PermissionChecker;

import com.bumptech.glide.Glide;

import image.beauty.lib.model.RefreshMainEvent;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.util.image.FileNameUtils;
import cylanix.com.erhbiq.util.image.PictureShareUtils;
import cylanix.com.erhbiq.util.image.StickerTextHelper;
import org.greenrobot.eventbus.EventBus;

public final class PsSaveActivity extends PsBaseActivity {
    /**
     * Entry points for other screens; both put the picture path under the "Picture" extra key.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Views already found by findViewCached, keyed by id, so repeated lookups skip findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Button that started the current save; onSaved compares it with the save button to choose
     * between finishing and sharing, then clears it.
     */
    private View clickedView;
    /**
     * Path of the saved copy; null until doSave runs, and a non-empty value makes later clicks
     * reuse it instead of copying again.
     */
    private String picturePath;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context is ignored, so nothing starts and no error is raised.
         */
        public final void startActivityFor(Context context, String picture) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PsSaveActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }

        /**
         * Builds the same "Picture" extra for callers that start the screen themselves, for
         * example to read the RESULT_OK it sets.
         */
        public final Intent newIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsSaveActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_save;
    }

    @Override
    protected void initView() {
        // When loadPictureExtra() returns true, setup stops here, so the title, buttons and
        // preview are never set up.
        if (loadPictureExtra()) {
            return;
        }
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("保存");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PsSaveActivity.onBackClick(PsSaveActivity.this, view);
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_save_home, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PsSaveActivity.onHomeClick(PsSaveActivity.this, view);
            }
        });
        // Loads the incoming picture, not the saved copy, into the preview with the shared request
        // options.
        Glide.with(this.mContext).load(getPicture()).apply(StickerTextHelper.requestOptions).into((ImageView) findViewCached(ViewIds.pictureImage));
        findViewCached(ViewIds.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PsSaveActivity.onSaveClick(PsSaveActivity.this, view);
            }
        });
        findViewCached(ViewIds.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                PsSaveActivity.onShareClick(PsSaveActivity.this, view);
            }
        });
    }

    private static final void onBackClick(PsSaveActivity activity, View view) {
        activity.finish();
    }

    private static final void onHomeClick(PsSaveActivity activity, View view) {
        // RESULT_OK tells the caller to go back to its home screen.
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /**
     * First click with nothing saved starts a save; once picturePath is set, a click only returns
     * RESULT_OK and finishes without copying again.
     */
    private static final void onSaveClick(PsSaveActivity activity, View it) {
        activity.clickedView = it;
        String str = activity.picturePath;
        boolean empty;
        // Empty means no save has started yet, whether the path is null or "".
        if (str != null && str.length() != 0) {
            empty = false;
        } else {
            empty = true;
        }
        if (empty) {
            // If the write permission is granted, save now. Otherwise save from the request
            // callback.
            if (PermissionChecker.isGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                activity.savePicture();
            } else {
                PermissionUtils.request(activity.mContext, activity.getString(R.string.permission_storage),
                        () -> onSavePermissionGranted(activity), "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    private static final void onSavePermissionGranted(PsSaveActivity activity) {
        activity.savePicture();
    }

    /**
     * Sharing needs a copy in the save folder, so the first click saves and onSaved then shares
     * because clickedView is the share button; later clicks share the existing path at once.
     */
    private static final void onShareClick(PsSaveActivity activity, View it) {
        activity.clickedView = it;
        String str = activity.picturePath;
        boolean empty;
        if (str != null && str.length() != 0) {
            empty = false;
        } else {
            empty = true;
        }
        if (empty) {
            if (PermissionChecker.isGranted(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                activity.savePicture();
            } else {
                PermissionUtils.request(activity.mContext, activity.getString(R.string.permission_storage),
                        () -> onSharePermissionGranted(activity), "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            PictureShareUtils.share(activity.mContext, activity.picturePath);
        }
    }

    private static final void onSharePermissionGranted(PsSaveActivity activity) {
        activity.savePicture();
    }

    /**
     * The loading view stays up until onSaved hides it on the UI thread.
     */
    private final void savePicture() {
        showLoading();
        // starts SaveTask on a new thread with the default thread settings
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    /**
     * Function0 body handed to the Kotlin thread helper; invoke runs doSave on that worker thread.
     */
    private final class SaveTask extends Lambda<Unit> implements Function0<Unit> {
        SaveTask() {
            super(0);
        }

        @Override
        public Unit invoke() {
            doSave();
            return Unit.INSTANCE;
        }

        public final void doSave() {
            // The path is set before the copy, so onSaved and later clicks see it. The name comes
            // from FileNameUtils.createFileName(), with the extension of the picture it copies.
            String name = new File(PsSaveActivity.this.getPicture()).getName();
            // The extension is the text from the last dot on: "img.edit.jpg" gives ".jpg", and a
            // name with no dot gives "", so the copy then has no extension.
            int dot = name.lastIndexOf('.');
            PsSaveActivity.this.picturePath = App.getInstance().getSavePath() + '/' + FileNameUtils.createFileName()
                    + (dot < 0 ? "" : name.substring(dot));
            FileNameUtils.copy(PsSaveActivity.this.getPicture(), PsSaveActivity.this.picturePath);
            FileUtils.scanFile(PsSaveActivity.this.mContext, PsSaveActivity.this.picturePath);
            final PsSaveActivity activity = PsSaveActivity.this;
            // View and toast work must happen on the main thread, so the result is handled through
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    onSaved(activity);
                }
            });
        }

        private void onSaved(PsSaveActivity activity) {
            activity.hideLoading();
            // Posted after every save, whichever button started it.
            EventBus.getDefault().post(new RefreshMainEvent());
            if (Intrinsics.areEqual(activity.clickedView, activity.findViewCached(ViewIds.saveButton))) {
                Toast toast = Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT);
                toast.show();
                activity.setResult(RESULT_OK);
                activity.finish();
            } else {
                PictureShareUtils.share(activity.mContext, activity.picturePath);
            }
            // Cleared so the next click records its own button.
            activity.clickedView = null;
        }
    }

    /**
     * Returns the cached view, or looks it up and caches it; a null result is not cached, so a
     * later call tries findViewById again.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View found = findViewById(id);
            if (found != null) {
                map.put(Integer.valueOf(id), found);
                return found;
            }
            return null;
        }
        return view;
    }
}
