/*
 * Shows a picture inside a framed page and keeps a history of edited image paths, with undo, redo
 * and a press-and-hold compare against the first loaded bitmap. initView seeds the history with
 * the starting picture, sizes the page to the bitmap, builds the tool list and then calls
 * bindListeners, which registers the single result launcher that every tool shares. A tool screen
 * replies with either a new image path, which addRecord appends, or a ParamsModel. applyParams
 * copies that model's changed fields into paramsModel and onto the mask, background, padding and
 * frame views. When onAdClosed runs, the content layout is rendered to a file on a worker thread
 * and handed to PsSaveActivity.
 */
package cylanix.com.erhbiq.activity.beauty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.adapter.image.FrameIconAdapter;
import cylanix.com.erhbiq.util.image.ImageUtils;
import cylanix.com.erhbiq.util.image.StickerTextHelper;
import cylanix.com.erhbiq.entity.ParamsModel;

public final class FrameActivity extends PsBaseActivity {
    /**
     * Holds views looked up by findCachedView, keyed by id; an entry is added on the first
     * successful lookup and nothing here removes entries.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private FrameIconAdapter adapter;

    /**
     * The one launcher for every tool screen, assigned at the end of bindListeners; startEditor
     * uses it, so it must be set before any tool item is clicked.
     */
    private ActivityResultLauncher<Intent> turnFun;
    /**
     * Index into recordPath of the image on screen; undo and redo move it one step, and addRecord
     * sets it to the last index.
     */
    private int currentPosition;
    /**
     * History of image paths, with index 0 holding the picture from getPicture; entries after
     * currentPosition are dropped when a new edit arrives.
     */
    private final ArrayList<String> recordPath = new ArrayList<>();
    /**
     * Last applied frame settings; applyParams compares incoming values against it so only changed
     * fields touch the views, and startEditor passes it to tools 0 and 2.
     */
    private ParamsModel paramsModel = new ParamsModel();

    /**
     * 加载当前图片
     */
    private void loadCurrentImage() {
        // The drawable already shown serves as the placeholder, so the view keeps the previous
        // image while Glide loads the path at currentPosition.
        Glide.with(mContext).load(recordPath.get(currentPosition))
                .apply(StickerTextHelper.requestOptions)
                .placeholder(((ImageView) findCachedView(ViewIds.editedImage)).getDrawable())
                .into(((ImageView) findCachedView(ViewIds.editedImage)));
    }

    private void displayBitmap(Bitmap bitmap) {
        // Posted so the sizing runs after framePage has been laid out; before layout its width and
        // height would read as zero.
        findCachedView(ViewIds.framePage).post(() -> {
            ViewGroup.LayoutParams framePageParams = findCachedView(ViewIds.framePage).getLayoutParams();
            float imgRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // Fits the page to the bitmap's aspect ratio inside the current page size. Example: a
            // 2000x1000 bitmap (ratio 2.0) in a 1080x1440 page (ratio 0.75) is relatively wider,
            // so the page becomes 1080 wide and 540 high. A 1000x2000 bitmap (ratio 0.5) takes the
            // else branch and becomes 720 wide and 1440 high.
            if (imgRatio > ((float) findCachedView(ViewIds.framePage).getWidth()
                    / (float) findCachedView(ViewIds.framePage).getHeight())) {
                framePageParams.width = findCachedView(ViewIds.framePage).getWidth();
                framePageParams.height = (int) (findCachedView(ViewIds.framePage).getWidth() / imgRatio);
            } else {
                framePageParams.width = (int) (findCachedView(ViewIds.framePage).getHeight()
                        * imgRatio);
                framePageParams.height = findCachedView(ViewIds.framePage).getHeight();
            }
            // Both image views get the same bitmap; loadCurrentImage later replaces only
            // editedImage, so originalImage keeps the first bitmap for the compare button.
            findCachedView(ViewIds.framePage).setLayoutParams(framePageParams);
            ((ImageView) findCachedView(ViewIds.originalImage)).setImageBitmap(bitmap);
            ((ImageView) findCachedView(ViewIds.editedImage)).setImageBitmap(bitmap);
        });
    }

    /**
     * Maps a tool-list position to its editor screen, always passing the image at currentPosition;
     * positions outside 0 to 5 do nothing.
     */
    private void startEditor(int index) {
        String path = recordPath.get(currentPosition);
        ActivityResultLauncher<Intent> launcher;
        Intent intent;
        switch (index) {
            case 0:
                launcher = turnFun;
                intent = FramePhotoActivity.Companion.startActivityFor(mContext,
                        path, paramsModel);
                launcher.launch(intent);
                break;
            case 1:
                launcher = turnFun;
                intent = PsFilterActivity.Companion.createIntent(mContext, path);
                launcher.launch(intent);
                break;
            case 2:
                launcher = turnFun;
                intent = SpaceCanvasActivity.Starter.createIntent(mContext, path, paramsModel);
                launcher.launch(intent);
                break;
            case 3:
                launcher = turnFun;
                intent = PsBlurActivity.Companion.newIntent(mContext, path);
                launcher.launch(intent);
                break;
            case 4:
                launcher = turnFun;
                intent = PsTxtActivity.Companion.createIntent(mContext, path);
                launcher.launch(intent);
                break;
            case 5:
                launcher = turnFun;
                intent = PsStickerActivity.Companion.createIntent(mContext, path);
                launcher.launch(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Copies only the fields that differ from paramsModel and updates just the affected views; a
     * null model, as when the result carried no intent, leaves everything unchanged.
     */
    private void applyParams(ParamsModel model) {
        if (model == null) return;
        if (paramsModel.getMaskColor() != model.getMaskColor()) {
            paramsModel.setMaskColor(model.getMaskColor());
            findCachedView(ViewIds.maskView).setBackgroundColor(paramsModel.getMaskColor());
        }

        // Intrinsics.areEqual compares the strings null-safely, so a change to or from null counts
        // as a change.
        if (!Intrinsics.areEqual(paramsModel.getBg(), model.getBg())) {
            paramsModel.setBg(model.getBg());
            // A null or empty background hides the background image and makes the mask fully
            // opaque.
            if (paramsModel.getBg() == null || paramsModel.getBg().length() == 0) {
                findCachedView(ViewIds.backgroundImage).setVisibility(View.GONE);
                findCachedView(ViewIds.maskView).setAlpha(1F);
            } else {
                // The background loads asynchronously; when it is ready it is blurred and shown,
                // and the mask drops to 0.3 alpha so the blur shows through.
                Glide.with(this).asBitmap().load(paramsModel.getBg())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                findCachedView(ViewIds.backgroundImage).setVisibility(View.VISIBLE);
                                ((ImageView) findCachedView(ViewIds.backgroundImage))
                                        .setImageBitmap(ImageUtils
                                                .blurBitmap(mContext,
                                                        resource));
                                findCachedView(ViewIds.maskView).setAlpha(0.3f);
                            }
                        });
            }
        }
        // Only the percentage is compared; when it differs, the vertical and horizontal paddings
        // are also taken from the model and applied symmetrically to framePage.
        if (paramsModel.getPaddingPercentage() != model.getPaddingPercentage()) {
            paramsModel.setPaddingPercentage(model.getPaddingPercentage());
            paramsModel.setPaddingV(model.getPaddingV());
            paramsModel.setPaddingH(model.getPaddingH());
            ((FrameLayout) (findCachedView(ViewIds.framePage)))
                    .setPadding(paramsModel.getPaddingH(),
                            paramsModel.getPaddingV(),
                            paramsModel.getPaddingH(),
                            paramsModel.getPaddingV());

        }

        // The frame resource id is copied together with the position, because a change is detected
        // by position alone.
        if (paramsModel.getFramePosition() != model.getFramePosition()) {
            paramsModel.setFramePosition(model.getFramePosition());
            paramsModel.setFrame(model.getFrame());
            // A position of -1 means no frame was picked, and the frame image is hidden.
            if (paramsModel.getFramePosition() != -1) {
                ((ImageView) findCachedView(ViewIds.frameImage))
                        .setVisibility(View.VISIBLE);
                ((ImageView) findCachedView(ViewIds.frameImage))
                        .setImageResource(paramsModel.getFrame());
            } else {
                findCachedView(ViewIds.frameImage).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加入最新编辑图片
     */
    private void addRecord(String path) {
        // Null or empty paths are ignored. Example: with history [a,b,c] and currentPosition 1
        // after one undo, a new path d clears c through the subList view, giving [a,b,d] at
        // position 2, so redo is disabled because nothing lies ahead.
        if (path == null || path.length() == 0) return;
        if (currentPosition < recordPath.size() - 1) {
            List<String> records = recordPath.subList(currentPosition + 1, recordPath.size());
            records.clear();
        }
        recordPath.add(path);
        currentPosition = recordPath.size() - 1;
        findCachedView(ViewIds.undoButton).setEnabled(true);
        findCachedView(ViewIds.redoButton).setEnabled(false);
        loadCurrentImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_frame;
    }

    /**
     * 返回按钮监听
     */
    private static final void onBackClick(FrameActivity frameActivity, View view) {
        frameActivity.onBackPressed();
    }

    /**
     * 保存按钮监听
     */
    private static final void onSaveClick(FrameActivity frameActivity, View view) {
        // The save itself starts from onAdClosed, not here.
        frameActivity.showAd();
    }

    /**
     * 列表Item点击监听
     */
    private static final void onItemClick(FrameActivity frameActivity, BaseQuickAdapter adapter, View view, int position) {
        frameActivity.startEditor(position);
    }

    /**
     * 按钮点击监听
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private final void bindListeners() {
        // Both buttons start disabled because the history holds only the starting picture at this
        // point.
        findCachedView(ViewIds.undoButton).setEnabled(false);
        findCachedView(ViewIds.redoButton).setEnabled(false);
        ((QMUIAlphaImageButton) findCachedView(ViewIds.undoButton))
                .setOnClickListener(view -> {
                    // Undo steps back one entry; reaching the first entry disables undo, and redo
                    // is enabled because an entry now lies ahead.
                    currentPosition--;
                    if (currentPosition == 0) {
                        findCachedView(ViewIds.undoButton).setEnabled(false);
                    }
                    findCachedView(ViewIds.redoButton).setEnabled(true);
                    loadCurrentImage();
                });

        ((QMUIAlphaImageButton) findCachedView(ViewIds.redoButton))
                .setOnClickListener(view -> {
                    // Redo steps forward one entry; reaching the last entry disables redo, and
                    // undo is enabled because an entry now lies behind.
                    currentPosition++;
                    if (currentPosition == recordPath.size() - 1) {
                        findCachedView(ViewIds.redoButton).setEnabled(false);
                    }
                    findCachedView(ViewIds.undoButton).setEnabled(true);
                    loadCurrentImage();
                });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.compareButton))
                .setOnTouchListener((view, motionEvent) -> {
                    // Holding the button shows the original bitmap in place of the edited one, and
                    // releasing restores it; returning false leaves the event to the button's own
                    // handling.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        findCachedView(ViewIds.originalImage).setVisibility(View.VISIBLE);
                        findCachedView(ViewIds.editedImage).setVisibility(View.GONE);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        findCachedView(ViewIds.originalImage).setVisibility(View.GONE);
                        findCachedView(ViewIds.editedImage).setVisibility(View.VISIBLE);
                    }
                    return false;
                });
        // One launcher is shared by all tools, and the result code decides whether the reply is a
        // picture or settings.
        ActivityResultLauncher<Intent> registerForActivityResult =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // RESULT_OK carries a new image path under "Picture".
                            if (result.getResultCode() == RESULT_OK) {
                                Intent intent = result.getData();
                                addRecord(intent == null ? null : intent.getStringExtra("Picture"));
                            }
                            // Result code 1 is a separate channel that carries a ParamsModel under
                            // "Model" instead of a new picture.
                            if (result.getResultCode() == 1) {
                                Intent intent = result.getData();
                                applyParams(intent == null ? null :
                                        intent.getParcelableExtra("Model"));
                            }
                        });

        turnFun = registerForActivityResult;
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Queued on the top bar's message loop instead of running inline in the callback.
        findCachedView(ViewIds.topBar).post(() -> saveImage(this));
    }

    /**
     * Shows loading, then on a new thread renders contentLayout to a bitmap and writes it under
     * the app's save path; the file path goes back to the UI thread, which hides loading and opens
     * PsSaveActivity through the save launcher.
     */
    private static final void saveImage(FrameActivity frameActivity) {
        frameActivity.showLoading();
        Function0<Unit> listener = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                save();
                return Unit.INSTANCE;
            }

            private void openSave(FrameActivity act, String picture) {
                act.hideLoading();
                act.getSaveLauncher().launch(PsSaveActivity.companion.newIntent(act.mContext, picture));
            }

            public final void save() {
                String picture = ImageUtils
                        .saveBitmap(frameActivity.mContext, ImageUtils
                                .viewToBitmap(((FrameLayout) (frameActivity.findCachedView(ViewIds.contentLayout)))),
                                App.getInstance().getSavePath());
                // Hiding the loading view and launching the activity are view calls, so they are
                // handed back to the main thread.
                frameActivity.runOnUiThread(() -> {
                    openSave(frameActivity, picture);
                });
            }
        };
        // Renders and stores the picture on a background thread
        ThreadsKt.thread(true, false, null, null, -1, listener);
    }

    /**
     * 底部图标数据
     */
    private ArrayList<Integer> getFrameButtonIcons() {
        // The order matches the cases in startEditor: index 0 opens the frame tool, 1 the filter,
        // and so on up to 5 for stickers.
        return CollectionsKt.arrayListOf(new Integer[]{R.mipmap.ic_frame_btn01,
                R.mipmap.ic_space_btn01,
                R.mipmap.ic_space_btn02,
                R.mipmap.ic_space_btn03,
                R.mipmap.ic_space_btn04,
                R.mipmap.ic_space_btn05});
    }


    @Override
    protected void initView() {
        // If loadPictureExtra returns true, setup stops here and nothing else on the screen is
        // wired.
        if (loadPictureExtra()) return;
        registerSaveLauncher();
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("照片边框");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.top_bar_right_image)
                .setOnClickListener(view -> onSaveClick(this, view));

        // Seeds the history so that index 0 is the starting picture, and currentPosition, still 0,
        // points at it.
        recordPath.add(getPicture());

        // A loaded bitmap sizes the page and fills both image views; a failure shows a tip on the
        // top bar instead.
        loadBitmap(new Function1<Bitmap, Unit>() {
            @Override
            public Unit invoke(Bitmap o) {
                onBitmap(o);
                return Unit.INSTANCE;
            }

            public final void onBitmap(Bitmap it) {
                displayBitmap(it);
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onError();
                return Unit.INSTANCE;
            }

            public final void onError() {
                showTip(((QMUITopBarLayout) (findCachedView(ViewIds.topBar))), "图片错误");
            }
        });
        adapter = new FrameIconAdapter(getFrameButtonIcons());
        // Clicks are taken on the child view qib_item rather than the whole row, and the position
        // goes straight to startEditor.
        adapter.addChildClickViewIds(R.id.qib_item);
        adapter.setOnItemChildClickListener((adapter1, v, position) -> onItemClick(this, adapter1, v, position));
        ((RecyclerView) findCachedView(ViewIds.toolList))
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                        false));
        ((RecyclerView) findCachedView(ViewIds.toolList)).setAdapter(adapter);
        adapter.setIconPadding(20);
        // Runs last; it disables undo and redo and sets turnFun, which tool clicks need.
        bindListeners();
    }

    /**
     * Returns the cached view for an id and falls back to findViewById; a missing view returns
     * null and is not cached, so a later call looks it up again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                return null;
            }
            map.put(id, view);
        }
        return view;
    }

}
