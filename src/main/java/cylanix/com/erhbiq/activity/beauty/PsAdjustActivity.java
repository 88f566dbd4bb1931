/*
 * Runs an image adjustment screen for a picture path passed under the "Picture" extra. The picture
 * is loaded through the base class, fitted into its container and shown in a MagicImageView with
 * the IMAGE_ADJUST filter. A radio group picks one of six modes, and each switch sets filterType
 * and reconfigures the TwoLineSeekBar with the value remembered for that mode. Releasing the
 * slider maps the raw value through mapAdjustment and hands it, with filterType, to the image
 * view. Confirm finishes at once when no value has moved from its start and otherwise calls
 * showAd; onAdClosed then captures, saves and returns the edited image.
 */
package cylanix.com.erhbiq.activity.beauty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.core.widget.TwoLineSeekBar;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

import cylanix.com.erhbiq.App;
import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.util.image.ImageUtils;

public final class PsAdjustActivity extends PsBaseActivity {
    /**
     * Single static holder whose createIntent puts the path under "Picture", the same key
     * loadPictureExtra reads back.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Context context, String picture) {
            Intent intent = new Intent(context, PsAdjustActivity.class);
            intent.putExtra("Picture", picture);
            return intent;
        }
    }

    /**
     * Lazily filled by findViewCached, mapping a view id to its view; only non-null lookups are
     * stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Starts as BRIGHTNESS to match the radio button that setupControls checks first.
     */
    private MagicFilterType filterType = MagicFilterType.BRIGHTNESS;
    private float brightness;
    private float saturation;
    private float hue;
    private float exposure;
    /**
     * Starts at -50, which is the contrast slider's default in onModeChanged; onConfirmClicked
     * compares all six fields against these starting values to decide whether anything was edited.
     */
    private float contrast = -50f;
    private float sharpening;


    /**
     * Linear map of a 0..100 percent onto start..end, e.g. percent 75 over -0.5..0.5 gives 1.0 *
     * 75 / 100 - 0.5 = 0.25; percents outside 0..100 are not clamped.
     */
    private float scaleValue(int percent, float start, float end) {
        return (end - start) * percent / 100.0f + start;
    }

    /**
     * The layout is posted so that it runs after the container has been laid out and layoutImage
     * can read its real width and height.
     */
    private void showPictureBitmap(Bitmap bitmap) {
        ((MagicImageView) findViewCached(ViewIds.imageView)).setZOrderOnTop(false);
        findViewCached(ViewIds.imageContainer).post(() ->
                layoutImage(PsAdjustActivity.this, bitmap)
        );
    }

    /**
     * Static bridges that let the lambdas, the seek listener and the save task reach private
     * members and mContext.
     */
    public static final float toAdjustedValue(PsAdjustActivity activity, float progress) {
        return activity.mapAdjustment(progress);
    }

    public static final Context contextOf(PsAdjustActivity activity) {
        return activity.mContext;
    }

    public static final MagicFilterType getFilterType(PsAdjustActivity activity) {
        return activity.filterType;
    }

    public static final void showMessage(PsAdjustActivity activity, View view, String message) {
        activity.showTip(view, message);
    }

    public static final void onBitmapLoaded(PsAdjustActivity activity, Bitmap bitmap) {
        activity.showPictureBitmap(bitmap);
    }

    // Remembers the slider value of the checked mode and maps it onto the filter's range
    private float mapAdjustment(float progress) {
        // The mapping is chosen by the checked button, which onModeChanged keeps in step with
        // filterType. For the ±100 sliders, (progress + 100) / 2 turns -100..100 into a 0..100
        // percent: brightness 40 gives 70, so -0.5 + 1.0 * 0.7 = 0.2, and the contrast default -50
        // gives 25, so 4 * 0.25 = 1.0.
        switch (((RadioGroup) findViewCached(ViewIds.radioGroup)).getCheckedRadioButtonId()) {
            case R.id.rb_adjust_brightness:
                brightness = progress;
                return scaleValue(MathKt.roundToInt((progress + 100) / 2), -0.5f, 0.5f);
            case R.id.rb_adjust_contrast:
                contrast = progress;
                return scaleValue(MathKt.roundToInt((progress + 100) / 2), 0f, 4f);
            case R.id.rb_adjust_exposure:
                exposure = progress;
                return scaleValue(MathKt.roundToInt((progress + 100) / 2), -2f, 2f);
            case R.id.rb_adjust_hue:
                hue = progress;
                // Hue runs 0..360, so it is first turned into a percent and then scaled back: 90
                // gives 25 and then 90 again. Rounding to a whole percent snaps hue to steps of
                // 3.6 degrees.
                return scaleValue(MathKt.roundToInt(100 * progress / 360), 0f, 360f);
            case R.id.rb_adjust_saturation:
                saturation = progress;
                return scaleValue(MathKt.roundToInt((progress + 100) / 2), 0f, 2f);
            case R.id.rb_adjust_sharpening:
                sharpening = progress;
                return scaleValue(MathKt.roundToInt((progress + 100) / 2), -4f, 4f);
            default:
                // When no known button is checked, the adjustment is 0 and no value is recorded.
                return 0f;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_adjust;
    }

    @Override
    protected void initView() {
        // loadPictureExtra has already finished the activity when the path is empty, so the rest
        // of setup is skipped.
        if (loadPictureExtra()) return;
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("调整");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(view1 ->
                onCancelClicked(PsAdjustActivity.this, view1)
        );
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(view1 ->
                onConfirmClicked(PsAdjustActivity.this, view1)
        );
        // On success the bitmap is shown; on failure a tip is anchored on the top bar and the
        // screen stays open.
        loadBitmap(it -> {
                    showPictureBitmap(it);
                    return Unit.INSTANCE;
                },
                () -> {
                    showMessage(PsAdjustActivity.this,
                            (QMUITopBarLayout) findViewCached(ViewIds.topBar), "图片错误");
                    return Unit.INSTANCE;
                });
        // This runs after the load has only been started, so the controls exist before the bitmap
        // arrives.
        setupControls();
    }

    // Fits the image view into the container while keeping the bitmap's aspect ratio
    private static void layoutImage(final PsAdjustActivity psAdjustActivity, Bitmap resource) {
        // Letterbox fit: with a 1000x800 container (ratio 1.25), a 2000x1000 bitmap (ratio 2) gets
        // 1000x500, while a 1000x2000 bitmap (ratio 0.5) gets 400x800.
        ViewGroup.LayoutParams layoutParams = psAdjustActivity.findViewCached(ViewIds.imageView).getLayoutParams();
        float ratio = resource.getWidth() / (float) resource.getHeight();
        if (ratio > psAdjustActivity.findViewCached(ViewIds.imageContainer).getWidth() / (float) ((FrameLayout) psAdjustActivity
                .findViewCached(ViewIds.imageContainer)).getHeight()) {
            layoutParams.width = psAdjustActivity.findViewCached(ViewIds.imageContainer).getWidth();
            layoutParams.height = (int)
                    (psAdjustActivity.findViewCached(ViewIds.imageContainer).getWidth() / ratio);
        } else {
            layoutParams.width = (int)
                    (ratio * psAdjustActivity.findViewCached(ViewIds.imageContainer).getHeight());
            layoutParams.height = psAdjustActivity.findViewCached(ViewIds.imageContainer).getHeight();
        }
        psAdjustActivity.findViewCached(ViewIds.imageView).setLayoutParams(layoutParams);
        ((MagicImageView) psAdjustActivity.findViewCached(ViewIds.imageView)).setImageBitmap(resource);

        ((MagicImageView) psAdjustActivity.findViewCached(ViewIds.imageView)).setFilter(MagicFilterType.IMAGE_ADJUST);
    }

    /**
     * Finishes without setting a result, so the caller sees RESULT_CANCELED.
     */
    private static void onCancelClicked(PsAdjustActivity psAdjustActivity, View view) {
        psAdjustActivity.finish();
    }

    private static void onConfirmClicked(PsAdjustActivity psAdjustActivity, View view) {
        // These are exact comparisons with the starting values. The fields change only in
        // mapAdjustment when a slider is released, so a slider moved and returned to its start
        // counts as unedited.
        if (psAdjustActivity.contrast == -50.0f && psAdjustActivity.exposure == 0.0f &&
                psAdjustActivity.saturation == 0.0f && psAdjustActivity.sharpening == 0.0f &&
                psAdjustActivity.brightness == 0.0f && psAdjustActivity.hue == 0.0f) {
            psAdjustActivity.finish();
        } else {
            // Saving does not start here; it begins in onAdClosed.
            psAdjustActivity.showAd();
        }
    }

    private void setupControls() {
        ((RadioGroup) findViewCached(ViewIds.radioGroup)).setOnCheckedChangeListener((radioGroup, checkedId) ->
                onModeChanged(PsAdjustActivity.this, radioGroup, checkedId)
        );
        ((RadioGroup) findViewCached(ViewIds.radioGroup)).check(R.id.rb_adjust_brightness);
        ((TwoLineSeekBar) findViewCached(ViewIds.seekBar)).setOnSeekChangeListener(
                new TwoLineSeekBar.OnSeekChangeListener() {
                    // onSeekChanged only shows the raw slider value. onSeekStopped maps it and applies
                    // it to the image with the current filter type.
                    @Override
                    public void onSeekChanged(float value, float step) {
                        ((TextView) findViewCached(ViewIds.valueText)).setText(String.valueOf(value));
                    }

                    // toAdjustedValue also stores the raw value for the current mode, which both
                    // onModeChanged and onConfirmClicked later read.
                    @Override
                    public void onSeekStopped(float value, float step) {
                        ((MagicImageView) findViewCached(ViewIds.imageView)).setAdjustment(toAdjustedValue(PsAdjustActivity.this, value), getFilterType(PsAdjustActivity.this));
                    }
                }
        );
    }

    /**
     * Each case sets filterType and resets the slider. It then sets its range as (min, max,
     * default, step) and restores the value remembered for that mode, so switching back shows the
     * earlier setting. Hue alone uses 0..360 and contrast alone defaults to -50.
     */
    private static void onModeChanged(PsAdjustActivity psAdjustActivity, RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_adjust_brightness:
                psAdjustActivity.filterType = MagicFilterType.BRIGHTNESS;
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).reset();
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setValue(psAdjustActivity.brightness);
                ((TextView) psAdjustActivity.findViewCached(ViewIds.valueText)).setText(String.valueOf(psAdjustActivity.brightness));
                return;
            case R.id.rb_adjust_contrast:
                psAdjustActivity.filterType = MagicFilterType.CONTRAST;
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).reset();
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setSeekLength(-100, 100, -50, 1.0f);
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setValue(psAdjustActivity.contrast);
                ((TextView) psAdjustActivity.findViewCached(ViewIds.valueText)).setText(String.valueOf(psAdjustActivity.contrast));
                return;
            case R.id.rb_adjust_exposure:
                psAdjustActivity.filterType = MagicFilterType.EXPOSURE;
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).reset();
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setValue(psAdjustActivity.exposure);
                ((TextView) psAdjustActivity.findViewCached(ViewIds.valueText)).setText(String.valueOf(psAdjustActivity.exposure));
                return;
            case R.id.rb_adjust_hue:
                psAdjustActivity.filterType = MagicFilterType.HUE;
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).reset();
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setSeekLength(0, 360, 0, 1.0f);
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setValue(psAdjustActivity.hue);
                ((TextView) psAdjustActivity.findViewCached(ViewIds.valueText)).setText(String.valueOf(psAdjustActivity.hue));
                return;
            case R.id.rb_adjust_saturation:
                psAdjustActivity.filterType = MagicFilterType.SATURATION;
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).reset();
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setValue(psAdjustActivity.saturation);
                ((TextView) psAdjustActivity.findViewCached(ViewIds.valueText)).setText(String.valueOf(psAdjustActivity.saturation));
                return;
            case R.id.rb_adjust_sharpening:
                psAdjustActivity.filterType = MagicFilterType.SHARPEN;
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).reset();
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) psAdjustActivity.findViewCached(ViewIds.seekBar)).setValue(psAdjustActivity.sharpening);
                ((TextView) psAdjustActivity.findViewCached(ViewIds.valueText)).setText(String.valueOf(psAdjustActivity.sharpening));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Posted onto the top bar's queue, so the save starts from the main loop after the ad
        // callback and its super call have returned.
        findViewCached(ViewIds.topBar).post(() -> PsAdjustActivity.this.saveEditedPicture());
    }

    private void saveEditedPicture() {
        // The loading indicator is hidden only on the UI-thread path after a successful save.
        showLoading();
        // Captures the filtered image on a worker thread, saves it and returns the path as result
        final class SaveTask implements Function0<Unit> {
            @Override
            public Unit invoke() {
                try {
                    // startCapture and getBitmap are both called from this worker thread.
                    int imageViewId = ViewIds.imageView;
                    ((MagicImageView) findViewCached(imageViewId)).startCapture();
                    // getBitmap is read only after this one-second pause that follows startCapture().
                    Thread.sleep(1000L);
                    String picture = ImageUtils.saveBitmap(contextOf(PsAdjustActivity.this),
                            ((MagicImageView) findViewCached(imageViewId)).getBitmap(), App.getInstance().getSavePath());
                    runOnUiThread(() -> {
                        hideLoading();
                        // The saved path returns under the same "Picture" key used for input.
                        setResult(RESULT_OK, createResultIntent(picture));
                        finish();
                    });
                } catch (InterruptedException e) {
                    // Rethrows the checked InterruptedException unchecked, because invoke cannot
                    // declare it.
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        // Kotlin thread arguments: start now, not a daemon, default class loader, no name, and -1
        // for the default priority.
        ThreadsKt.thread(true, false, null, null, -1, new SaveTask());
    }

    /**
     * Misses are not cached, so a view that is absent now is looked up again on the next call.
     */
    public View findViewCached(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        if (findViewById == null) {
            return null;
        }
        map.put(i, findViewById);
        return findViewById;
    }

}
