/*
 * Hosts a picture-editing screen that keeps a linear edit history of picture paths and shows
 * whichever entry the current position points at. Setup loads the incoming picture into both an
 * unedited ImageView and a zoomable PhotoView, then fills a horizontal tool strip. Tapping a tool
 * opens one of eleven editor screens with the current path, and a successful result appends the
 * returned path to the history. Undo and redo only move currentPosition along the history and
 * redraw. Saving and further edits always start from the picture at that position. Holding the
 * compare button swaps the edited view for the original.
 */
package cylanix.com.erhbiq.activity.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.adapter.beauty.PsAdapter;
import cylanix.com.erhbiq.util.image.StickerTextHelper;

public final class PsActivity extends PsBaseActivity {

    // Edit history: every applied tool adds the resulting picture path
    private final ArrayList<String> recordPaths = new ArrayList<>();

    /**
     * Entry point other screens use to open this editor; the private constructor makes this the
     * only instance.
     */
    public static final Starter Companion = new Starter();

    /**
     * Caches views by id after the first successful lookup, so repeated getCachedView calls skip
     * findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Index into recordPaths of the picture on screen. It starts at 0 (the original). The undo and
     * redo button states keep it within 0..size-1.
     */
    private int currentPosition;
    /**
     * Shared by every tool launch in openTool, so all editors report back through onEditResult.
     */
    private ActivityResultLauncher<Intent> turnLauncher;
    private PsAdapter psAdapter;

    public static final class Starter {
        private Starter() {
        }

        /**
         * A null context makes this a no-op; otherwise the picture path travels under the
         * "Picture" key, the same key onEditResult reads back from editors.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PsActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps;
    }

    @Override
    protected void initView() {
        // When loadPictureExtra returns true, none of the views, history or listeners below are
        // set up.
        if (loadPictureExtra()) {
            return;
        }
        registerSaveLauncher();
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).setTitle("图片美化");
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(view -> onBackClicked(PsActivity.this, view));
        ((QMUITopBarLayout) getCachedView(ViewIds.top_bar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image).setOnClickListener(view -> onSaveClicked(PsActivity.this, view));
        // History entry 0 is always the incoming picture, matching currentPosition's initial value
        // of 0.
        recordPaths.add(getPicture());
        // The same bitmap goes into both views, so the compare button shows this unedited picture
        // even after later edits.
        loadBitmap(bitmap -> {
            ((ImageView) getCachedView(ViewIds.ps_original)).setImageBitmap(bitmap);
            ((PhotoView) getCachedView(ViewIds.ps_photo)).setImageBitmap(bitmap);
            return Unit.INSTANCE;
        }, () -> {
            showTip((QMUITopBarLayout) getCachedView(ViewIds.top_bar), "图片错误");
            return Unit.INSTANCE;
        });
        // Icon order defines the positions that openTool switches on, so both lists must change
        // together.
        psAdapter = new PsAdapter(getIconResIds());
        psAdapter.addChildClickViewIds(R.id.qib_item);
        psAdapter.setOnItemChildClickListener((adapter, view, position) -> onToolItemClicked(PsActivity.this, adapter, view, position));
        ((RecyclerView) getCachedView(ViewIds.ps_tools)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.ps_tools);
        recyclerView.setAdapter(psAdapter);
        psAdapter.setIconPadding(20);
        initListeners();
    }

    /**
     * Each tool receives the path at currentPosition, so after an undo the edit applies to the
     * older picture, not the newest one.
     */
    private final void openTool(int position) {
        String path = recordPaths.get(currentPosition);
        switch (position) {
            case 0:
                turnLauncher.launch(PsCropActivity.Companion.newIntent(mContext, path));
                return;
            case 1:
                turnLauncher.launch(PsRotateActivity.Companion.newIntent(mContext, path));
                return;
            case 2:
                turnLauncher.launch(PsFilterActivity.Companion.createIntent(mContext, path));
                return;
            case 3:
                turnLauncher.launch(PsLightActivity.Companion.createIntent(mContext, path));
                return;
            case 4:
                turnLauncher.launch(PsTxtActivity.Companion.createIntent(mContext, path));
                return;
            case 5:
                turnLauncher.launch(PsStickerActivity.Companion.createIntent(mContext, path));
                return;
            case 6:
                turnLauncher.launch(PsMosaicActivity.Companion.newIntent(mContext, path));
                return;
            case 7:
                turnLauncher.launch(PsGraffitiActivity.Companion.createIntent(mContext, path));
                return;
            case 8:
                turnLauncher.launch(PsAdjustActivity.Companion.createIntent(mContext, path));
                return;
            case 9:
                turnLauncher.launch(PsBlurActivity.Companion.newIntent(mContext, path));
                return;
            case 10:
                turnLauncher.launch(PsVignetteActivity.Companion.newIntent(mContext, path));
                return;
            // Positions outside 0..10 launch nothing; the icon list has exactly eleven entries.
            default:
                return;
        }
    }

    private final ArrayList<Integer> getIconResIds() {
        return CollectionsKt.arrayListOf(Integer.valueOf(R.mipmap.ic_ps_btn01), Integer.valueOf(R.mipmap.ic_ps_btn02), Integer.valueOf(R.mipmap.ic_ps_btn03), Integer.valueOf(R.mipmap.ic_ps_btn04), Integer.valueOf(R.mipmap.ic_ps_btn05), Integer.valueOf(R.mipmap.ic_ps_btn06), Integer.valueOf(R.mipmap.ic_ps_btn07), Integer.valueOf(R.mipmap.ic_ps_btn08), Integer.valueOf(R.mipmap.ic_ps_btn09), Integer.valueOf(R.mipmap.ic_ps_btn10), Integer.valueOf(R.mipmap.ic_ps_btn11));
    }

    private static final void onBackClicked(PsActivity psActivity, View view) {
        psActivity.onBackPressed();
    }

    private static final void onSaveClicked(PsActivity psActivity, View view) {
        ActivityResultLauncher<Intent> saveLauncher = psActivity.getSaveLauncher();
        PsSaveActivity.Companion companion = PsSaveActivity.companion;
        Context hostContext = psActivity.mContext;
        // Saves the picture selected by undo/redo, which may not be the latest edit.
        String picture = psActivity.recordPaths.get(psActivity.currentPosition);
        saveLauncher.launch(companion.newIntent(hostContext, picture));
    }

    private static final void onToolItemClicked(PsActivity psActivity, BaseQuickAdapter adapter, View view, int position) {
        psActivity.openTool(position);
    }

    /**
     * Both history buttons start disabled because a one-entry history has nothing to undo or redo.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final void initListeners() {
        getCachedView(ViewIds.ps_undo).setEnabled(false);
        getCachedView(ViewIds.ps_redo).setEnabled(false);
        getCachedView(ViewIds.ps_undo).setOnClickListener(view -> onUndoClicked(PsActivity.this, view));
        getCachedView(ViewIds.ps_redo).setOnClickListener(view -> onRedoClicked(PsActivity.this, view));
        getCachedView(ViewIds.ps_compare).setOnTouchListener((view, motionEvent) -> onCompareTouch(PsActivity.this, view, motionEvent));
        // registerForActivityResult must run before the activity is started, which is why this
        // happens during initView rather than on first tap.
        turnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(PsActivity.this, result));
    }

    /**
     * Undo is only enabled when currentPosition > 0. For example, at position 1 this moves to 0
     * and disables undo.
     */
    private static final void onUndoClicked(PsActivity psActivity, View view) {
        psActivity.currentPosition--;
        if (psActivity.currentPosition == 0) {
            psActivity.getCachedView(ViewIds.ps_undo).setEnabled(false);
        }
        psActivity.getCachedView(ViewIds.ps_redo).setEnabled(true);
        // Redo becomes available because there is now at least one entry after the current one.
        psActivity.showCurrentPicture();
    }

    /**
     * With history [A,B,C] at position 1, redo moves to 2, which equals size-1 and disables redo.
     */
    private static final void onRedoClicked(PsActivity psActivity, View view) {
        psActivity.currentPosition++;
        if (psActivity.currentPosition == psActivity.recordPaths.size() - 1) {
            psActivity.getCachedView(ViewIds.ps_redo).setEnabled(false);
        }
        psActivity.getCachedView(ViewIds.ps_undo).setEnabled(true);
        psActivity.showCurrentPicture();
    }

    // Shows the original picture while the compare button is pressed
    private static final boolean onCompareTouch(PsActivity psActivity, View view, MotionEvent motionEvent) {
        // The PhotoView's attacher is called before the photo is hidden on press, and release
        // restores the edited view.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ((PhotoView) psActivity.getCachedView(ViewIds.ps_photo)).getAttacher().update();
            psActivity.getCachedView(ViewIds.ps_original).setVisibility(View.VISIBLE);
            psActivity.getCachedView(ViewIds.ps_photo).setVisibility(View.GONE);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            psActivity.getCachedView(ViewIds.ps_original).setVisibility(View.GONE);
            psActivity.getCachedView(ViewIds.ps_photo).setVisibility(View.VISIBLE);
        }
        // Returning false does not consume the event, so the button's own touch handling still
        // runs.
        return false;
    }

    private static final void onEditResult(PsActivity psActivity, ActivityResult result) {
        // Cancelled or failed edits leave the history untouched.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            String picture = null;
            if (data != null) {
                picture = data.getStringExtra("Picture");
            }
            // A missing intent, missing extra or empty string all count as no result.
            boolean isEmpty = true;
            if (picture != null && picture.length() != 0) {
                isEmpty = false;
            }
            if (!isEmpty) {
                // A new edit discards the entries after the current position
                if (psActivity.currentPosition < psActivity.recordPaths.size() - 1) {
                    // Example: history [A,B,C] at position 1 receives D. The sublist from index 2
                    // is [C], which is removed, then D is appended, giving [A,B,D] at position 2.
                    ArrayList<String> arrayList = psActivity.recordPaths;
                    List<String> subList = arrayList.subList(psActivity.currentPosition + 1, arrayList.size());
                    subList.clear();
                }
                psActivity.recordPaths.add(picture);
                // The new edit becomes the current picture, so redo is disabled and undo is
                // enabled even when the history had one entry.
                psActivity.currentPosition = psActivity.recordPaths.size() - 1;
                psActivity.getCachedView(ViewIds.ps_undo).setEnabled(true);
                psActivity.getCachedView(ViewIds.ps_redo).setEnabled(false);
                psActivity.showCurrentPicture();
            }
        }
    }

    /**
     * Redraws from recordPaths only; the original ImageView is never touched here.
     */
    private final void showCurrentPicture() {
        // The request is built with shared options from StickerTextHelper and is given the
        // PhotoView's current drawable.
        RequestBuilder<Drawable> request = Glide.with(mContext).load(recordPaths.get(currentPosition)).apply(StickerTextHelper.requestOptions).placeholder(((PhotoView) getCachedView(ViewIds.ps_photo)).getDrawable());
        request.into((PhotoView) getCachedView(ViewIds.ps_photo));
    }

    public View getCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        // Only non-null views are cached, so a missing id triggers a fresh findViewById on every
        // call.
        if (view == null) {
            View found = findViewById(id);
            if (found != null) {
                map.put(Integer.valueOf(id), found);
                return found;
            }
            // Callers cast the result directly, so a missing id surfaces as a null view at the
            // call site.
            return null;
        }
        return view;
    }
}
