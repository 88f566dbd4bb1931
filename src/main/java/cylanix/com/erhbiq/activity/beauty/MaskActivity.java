/*
 * An Android editor screen that shows a picture inside a shaped mask, sends the shown picture to
 * child editors, and keeps a linear undo/redo history of the image paths they return. initView
 * seeds recordPath with the original path, loads the bitmap into both preview views, and builds a
 * horizontal menu. Menu taps go through openEditor to the single launcher registered in
 * initListeners. onEditResult handles what comes back: a new path goes to pushRecord, and changed
 * mask settings go to applyParams. currentPosition indexes recordPath and drives updateMaskPreview
 * and the undo/redo button states. Saving starts from the ad callback: the image container is
 * rendered to a file on a background thread, then the save screen opens on the UI thread.
 */
package cylanix.com.erhbiq.activity.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.MaskShapeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.adapter.edit.MaskIconAdapter;
import cylanix.com.erhbiq.entity.ParamsModel;
import cylanix.com.erhbiq.util.image.ImageUtils;
import cylanix.com.erhbiq.util.image.StickerTextHelper;

/**
 * Shape mask editor that keeps an undo/redo history of the edited image paths.
 */
public final class MaskActivity extends PsBaseActivity {
    /**
     * Memoizes findViewById results by id. Only non-null lookups are stored, so an id with no view
     * is searched again on every call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Index 0 is the original picture added in initView, and later entries are editor results.
     * Entries after currentPosition are the steps redo can return to.
     */
    private final ArrayList<String> recordPath = new ArrayList<>();

    /**
     * Index into recordPath of the image on screen, starting at 0. Undo and redo move it by one,
     * and pushRecord sets it to the last index.
     */
    private int currentPosition;
    /**
     * Assigned in initListeners, which initView calls last. openEditor's null checks depend on
     * that having happened.
     */
    private ActivityResultLauncher<Intent> turnLauncher;
    private MaskIconAdapter adapter;
    /**
     * Mask settings last applied. applyParams compares them field by field so that only changed
     * settings touch the views. The shape and canvas editors receive them along with the path.
     */
    private ParamsModel paramsModel = new ParamsModel();

    /**
     * The view's current drawable is the placeholder, so the previous image stays visible while
     * the new path loads.
     */
    private void updateMaskPreview() {
        Glide.with(mContext).load(recordPath.get(currentPosition)).apply(StickerTextHelper.requestOptions)
                .placeholder(((MaskShapeView) findViewCached(ViewIds.maskShapeView)).getDrawable())
                .into((MaskShapeView) findViewCached(ViewIds.maskShapeView));
    }

    /**
     * The original image is what the compare button reveals. Fitting is posted so it runs after
     * the container has been laid out and reports a real width and height.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        ((ImageView) findViewCached(ViewIds.originalImage)).setImageBitmap(bitmap);
        (findViewCached(ViewIds.imageContainer)).post(() -> fitMaskShape(MaskActivity.this, bitmap));
    }

    /**
     * Sizes the mask view to fill the container on one axis while keeping the bitmap's aspect
     * ratio. Example: a 2000x1000 bitmap gives r = 2.0, and a 1080x1440 container gives v = 0.75.
     * Since r > v, the view becomes 1080 wide and 540 tall. A 1000x2000 bitmap (r = 0.5) takes the
     * else branch in the same container: width 0.5 * 1440 = 720, height 1440. The int casts
     * truncate fractions.
     */
    private static void fitMaskShape(MaskActivity this$0, Bitmap resource) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(resource, "$resource");
        ViewGroup.LayoutParams lp = this$0.findViewCached(ViewIds.maskShapeView).getLayoutParams();
        float r = (float) resource.getWidth() / resource.getHeight();
        float v = (float) this$0.findViewCached(ViewIds.imageContainer).getWidth() / (this$0.findViewCached(ViewIds.imageContainer)).getHeight();
        if (r > v) {
            lp.width = this$0.findViewCached(ViewIds.imageContainer).getWidth();
            lp.height = (int) (this$0.findViewCached(ViewIds.imageContainer).getWidth() / r);
        } else {
            lp.width = (int) (r * this$0.findViewCached(ViewIds.imageContainer).getHeight());
            lp.height = this$0.findViewCached(ViewIds.imageContainer).getHeight();
        }
        (this$0.findViewCached(ViewIds.maskShapeView)).setLayoutParams(lp);
        ((MaskShapeView) this$0.findViewCached(ViewIds.maskShapeView)).setImageBitmap(resource);
    }

    /**
     * The position is the menu index from getMaskIcons. Anything past 5 falls to default and
     * opens nothing. Every editor is given the path currently shown, not the newest entry.
     */
    private void openEditor(int position) {
        ActivityResultLauncher<Intent> turnFun;
        Intent src;
        // Because the shown path is used, an edit made after an undo is appended by pushRecord
        // only after the undone entries are discarded.
        String path = recordPath.get(currentPosition);
        Intrinsics.checkNotNullExpressionValue(path, "mRecordPath[mCurrentPosition]");
        switch (position) {
            case 0:
                turnFun = turnLauncher;
                // Throws through the Kotlin runtime with the property name as the message, rather
                // than a plain NullPointerException.
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }
                // The shape editor, like the canvas editor in case 2, gets paramsModel so it
                // receives the current mask settings as well as the image.
                src = MaskShapeActivity.Companion.startActivityFor(mContext, path, paramsModel);
                turnFun.launch(src);
                return;
            case 1:
                turnLauncher.launch(PsFilterActivity.Companion.createIntent(mContext, path));
                return;
            case 2:
                turnFun = turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }
                src = SpaceCanvasActivity.Starter.createIntent(mContext, path, paramsModel);
                turnFun.launch(src);
                return;
            case 3:
                turnFun = turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }
                src = PsBlurActivity.Companion.newIntent(mContext, path);
                turnFun.launch(src);
                return;
            case 4:
                turnFun = turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }
                src = PsTxtActivity.Companion.createIntent(mContext, path);
                turnFun.launch(src);
                return;
            case 5:
                turnFun = turnLauncher;
                if (turnFun == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTurnFun");
                    throw null;
                }
                src = PsStickerActivity.Companion.createIntent(mContext, path);
                turnFun.launch(src);
                return;
            default:
                return;
        }
    }

    /**
     * A null model is ignored. Colour, background and mask shape are each compared with the stored
     * value, and each is copied and applied only when it differs.
     */
    private void applyParams(ParamsModel p) {
        if (p == null) {
            return;
        }
        if (paramsModel.getMaskColor() != p.getMaskColor()) {
            paramsModel.setMaskColor(p.getMaskColor());
            (findViewCached(ViewIds.maskColorView)).setBackgroundColor(paramsModel.getMaskColor());
        }
        // areEqual accepts null on either side. An empty or null background hides the background
        // image and makes the colour layer fully opaque.
        if (!Intrinsics.areEqual(paramsModel.getBg(), p.getBg())) {
            paramsModel.setBg(p.getBg());
            CharSequence path = paramsModel.getBg();
            if (path == null || path.length() == 0) {
                findViewCached(ViewIds.backgroundImage).setVisibility(View.GONE);
                (findViewCached(ViewIds.maskColorView)).setAlpha(1);
            } else {
                // The background loads asynchronously. Only when it is ready is it shown blurred,
                // with the colour layer dropped to 0.3 alpha so the blur shows through.
                RequestBuilder<Bitmap> bitmap = Glide.with(this).asBitmap();
                bitmap.load(paramsModel.getBg());
                bitmap.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        Intrinsics.checkNotNullParameter(resource, "resource");
                        (findViewCached(ViewIds.backgroundImage)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewCached(ViewIds.backgroundImage)).setImageBitmap(ImageUtils.blurBitmap(getActivityContext(MaskActivity.this), resource));
                        (findViewCached(ViewIds.maskColorView)).setAlpha(0.3f);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        }

        // The mask resource id is copied only together with a changed position. Position -1 clears
        // the shape by passing null; any other position decodes the id as a drawable resource.
        if (paramsModel.getMaskPosition() != p.getMaskPosition()) {
            paramsModel.setMaskPosition(p.getMaskPosition());
            paramsModel.setMask(p.getMask());
            Bitmap maskShape = paramsModel.getMaskPosition() != -1 ? BitmapFactory.decodeResource(getResources(), paramsModel.getMask()) : null;
            ((MaskShapeView) findViewCached(ViewIds.maskShapeView)).setMaskShape(maskShape);
        }
    }

    /**
     * A null or empty path is ignored, which covers RESULT_OK with no "Picture" extra. Example:
     * recordPath [a, b, c] with currentPosition 1 after one undo. Pushing d clears the sublist
     * [c], leaving [a, b, d] with position 2.
     */
    private void pushRecord(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        // Drop the redo history after the current position
        if (currentPosition < recordPath.size() - 1) {
            List<String> remove = recordPath.subList(currentPosition + 1, recordPath.size());
            Intrinsics.checkNotNullExpressionValue(remove, "mRecordPath.subList(mCur…on + 1, mRecordPath.size)");
            // Clearing the subList view removes those entries from recordPath itself.
            remove.clear();
        }
        recordPath.add(path);
        // After a push there are at least two entries and nothing beyond the last, so undo is
        // enabled and redo disabled.
        currentPosition = recordPath.size() - 1;
        (findViewCached(ViewIds.undoButton)).setEnabled(true);
        (findViewCached(ViewIds.redoButton)).setEnabled(false);
        updateMaskPreview();
    }

    /**
     * Static accessors like these let lambdas and the anonymous Glide target reach instance
     * members through an explicit activity argument.
     */
    public static Context getActivityContext(MaskActivity activity) {
        return activity.mContext;
    }

    public static void showImageError(MaskActivity activity, View view, String message) {
        activity.showTip(view, message);
    }

    public static void forwardBitmap(MaskActivity activity, Bitmap bitmap) {
        activity.showPreviewBitmap(bitmap);
    }

    /**
     * Shows a loading state, then renders the whole image container (mask, background and colour
     * layer together) into one bitmap. The bitmap is written under the app's save path on a new
     * thread, and the save screen opens on the UI thread.
     */
    private static void saveImage(MaskActivity this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showLoading();
        // Arguments are start immediately, not a daemon, no class loader, no name, and default
        // priority.
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            final String picture = ImageUtils.saveBitmap(getActivityContext(this$0),
                    ImageUtils.viewToBitmap((FrameLayout) this$0.findViewCached(ViewIds.imageContainer)), App.getInstance().getSavePath());
            this$0.runOnUiThread(() -> {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.hideLoading();
                ActivityResultLauncher<Intent> launcher = this$0.getSaveLauncher();
                PsSaveActivity.Companion companion = PsSaveActivity.companion;
                Context context = getActivityContext(this$0);
                Intrinsics.checkNotNullExpressionValue(picture, "picture");
                launcher.launch(companion.newIntent(context, picture));
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * The order must match the case numbers in openEditor: index 0 is the shape editor and 1 to 5
     * are the other editors.
     */
    private ArrayList<Integer> getMaskIcons() {
        return CollectionsKt.arrayListOf(
                R.mipmap.ic_mask_btn01,
                R.mipmap.ic_space_btn01,
                R.mipmap.ic_space_btn02,
                R.mipmap.ic_space_btn03,
                R.mipmap.ic_space_btn04,
                R.mipmap.ic_space_btn05
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_mask;
    }

    @Override
    protected void initView() {
        // When this returns true, the rest of the setup is skipped.
        if (loadPictureExtra()) {
            return;
        }
        // Registered here so getSaveLauncher has a launcher by the time saveImage runs.
        registerSaveLauncher();

        QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
        qMUITopBarLayout.setTitle("图形遮罩");
        qMUITopBarLayout.addLeftBackImageButton().setOnClickListener((view) -> {
            MaskActivity.onBackClick(MaskActivity.this, view);
        });
        // The save button only requests an ad; the actual save runs from onAdClosed.
        qMUITopBarLayout.addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener((view) -> {
            MaskActivity.onSaveClick(MaskActivity.this, view);
        });

        // The original path is added before the bitmap loads, making it the entry undo stops at.
        recordPath.add(getPicture());
        // On success the bitmap reaches showPreviewBitmap through forwardBitmap. On failure a tip
        // is shown anchored to the top bar.
        loadBitmap((bitmap) -> {
            Intrinsics.checkNotNullParameter(bitmap, "it");
            forwardBitmap(MaskActivity.this, bitmap);
            return Unit.INSTANCE;
        }, () -> {
            showImageError(MaskActivity.this, (QMUITopBarLayout) findViewCached(ViewIds.topBar), "图片错误");
            return Unit.INSTANCE;
        });

        // Taps on the item's child view with id qib_item deliver the adapter position, which
        // openEditor treats as the menu index.
        adapter = new MaskIconAdapter(getMaskIcons());
        adapter.addChildClickViewIds(R.id.qib_item);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            MaskActivity.onItemClick(MaskActivity.this, adapter, view, position);
        });
        ((RecyclerView) findViewCached(ViewIds.menuList)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ((RecyclerView) findViewCached(ViewIds.menuList)).setAdapter(adapter);
        adapter.setIconPadding(20);
        initListeners();
    }

    /**
     * Posting to the top bar's queue defers saveImage until after the current callback returns.
     */
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        (findViewCached(ViewIds.topBar)).post(() -> {
            MaskActivity.saveImage(MaskActivity.this);
        });
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initListeners() {
        // With only the original picture in the history there is nothing to undo or redo.
        findViewCached(ViewIds.undoButton).setEnabled(false);
        findViewCached(ViewIds.redoButton).setEnabled(false);

        findViewCached(ViewIds.undoButton).setOnClickListener((view) -> {
            MaskActivity.onUndoClick(MaskActivity.this, view);
        });
        findViewCached(ViewIds.redoButton).setOnClickListener((view) -> {
            MaskActivity.onRedoClick(MaskActivity.this, view);
        });
        (findViewCached(ViewIds.compareButton)).setOnTouchListener((view, event) -> {
            return MaskActivity.onPreviewTouch(MaskActivity.this, view, event);
        });
        // One launcher serves every editor, and all their results are routed to onEditResult.
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            MaskActivity.onEditResult(MaskActivity.this, result);
        });
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResul…)\n            }\n        }");
        turnLauncher = registerForActivityResult;
    }

    private static void onBackClick(MaskActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onBackPressed();
    }

    private static void onSaveClick(MaskActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showAd();
    }

    private static void onItemClick(MaskActivity this$0, BaseQuickAdapter adapter, View view, int position) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(adapter, "$noName_0");
        Intrinsics.checkNotNullParameter(view, "$noName_1");
        this$0.openEditor(position);
    }

    private static void onUndoClick(MaskActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The pre-decrement moves back one step, and undo is disabled once position 0 is reached.
        // Example: with three entries at position 2, one undo gives 1 and undo stays enabled; a
        // second gives 0 and disables it. Going below 0 is prevented only by the disabled button.
        if (--this$0.currentPosition == 0) {
            (this$0.findViewCached(ViewIds.undoButton)).setEnabled(false);
        }
        (this$0.findViewCached(ViewIds.redoButton)).setEnabled(true);
        this$0.updateMaskPreview();
    }

    private static void onRedoClick(MaskActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Mirrors undo: redo is disabled when the position reaches the last index.
        if (++this$0.currentPosition == this$0.recordPath.size() - 1) {
            (this$0.findViewCached(ViewIds.redoButton)).setEnabled(false);
        }
        (this$0.findViewCached(ViewIds.undoButton)).setEnabled(true);
        this$0.updateMaskPreview();
    }

    // Shows the original image while the compare button is held down
    private static boolean onPreviewTouch(MaskActivity this$0, View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Other actions leave the visibility as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this$0.findViewCached(ViewIds.originalImage).setVisibility(View.VISIBLE);
            (this$0.findViewCached(ViewIds.maskShapeView)).setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this$0.findViewCached(ViewIds.originalImage).setVisibility(View.GONE);
            (this$0.findViewCached(ViewIds.maskShapeView)).setVisibility(View.VISIBLE);
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }

    private static void onEditResult(MaskActivity this$0, ActivityResult result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // RESULT_OK carries an edited image path under "Picture". Result code 1 carries a
        // ParamsModel under "Model" instead. The two checks are independent.
        if (result.getResultCode() == RESULT_OK) {
            Intent it = result.getData();
            this$0.pushRecord(it == null ? null : it.getStringExtra("Picture"));
        }
        // Requires data to be present. A missing or non-ParamsModel "Model" extra yields null,
        // which applyParams ignores.
        if (result.getResultCode() == 1 && result.getData() != null) {
            Intent it = result.getData();
            ParamsModel model = it == null ? null : (ParamsModel) it.getParcelableExtra("Model");
            this$0.applyParams(model);
        }
    }

    /**
     * Returns null when the id matches no view in the current layout.
     */
    public View findViewCached(int i) {
        View view;
        Map<Integer, View> map = this.viewCache;
        View result = map.get(i);
        if (result == null) {
            view = this.findViewById(i);
            if (view == null) {
                return null;
            }
            map.put(i, view);
        } else {
            view = result;
        }
        return view;
    }
}
