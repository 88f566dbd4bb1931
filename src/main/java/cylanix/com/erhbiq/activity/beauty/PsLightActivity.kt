/*
 * Lets the user lay a chosen light effect over a picture, set its strength and save the result.
 * initView stops early when loadPictureExtra reports true; otherwise it builds the top bar, loads
 * the bitmap into a preview and sizes the SpecialEffectsView overlay to match it. Choosing a list
 * item swaps the overlay image, and the seek bar sets the overlay's alpha. Confirming with an item
 * selected shows an ad; closing the ad runs saveImage, which applies the effect off the main
 * thread, saves the bitmap and returns its path as the activity result.
 */
package cylanix.com.erhbiq.activity.beauty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.widget.SpecialEffectsView
import cylanix.com.erhbiq.App
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.b.f.LightAdapter
import cylanix.com.erhbiq.util.image.ImageUtils
import kotlin.concurrent.thread

class PsLightActivity : PsBaseActivity() {
    companion object {
        /**
         * Puts the picture string into the intent under the "Picture" key.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsLightActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }

    private lateinit var lightAdapter: LightAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_light
    }

    override fun initView() {
        if (loadPictureExtra()) {
            return
        }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("光效")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
                .setOnClickListener { view ->
                    this@PsLightActivity.finish()
                }
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
                .setOnClickListener { view ->
                    if (lightAdapter.selectedPosition == -1) {
                        finish()
                    }
                    else {
                        showAd()
                    }
                }

        loadBitmap({ bitmap ->
            this@PsLightActivity.setPreviewBitmap(bitmap)
        }) { this@PsLightActivity.showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "图片错误") }

        lightAdapter = LightAdapter()
        lightAdapter.setOnItemClickListener { _, _, i ->
            if (lightAdapter.selectedPosition == i) {
                return@setOnItemClickListener
            }
            lightAdapter.selectedPosition = i
            findViewById<SpecialEffectsView>(ViewIds.effectView).setImageResource(lightAdapter.getItem(i).bigIcon)
            findViewById<SpecialEffectsView>(ViewIds.effectView).showEffect()
        }

        findViewById<RecyclerView>(ViewIds.lightList).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(ViewIds.lightList).itemAnimator as SimpleItemAnimator)
                .setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(ViewIds.lightList).adapter = lightAdapter

        // This starting alpha matches the seek bar formula below at a progress of 20, since 255 -
        // 2 * 20 = 215.
        findViewById<SpecialEffectsView>(ViewIds.effectView).setEffectAlpha(215)
        findViewById<SeekBar>(ViewIds.strengthSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(bar: SeekBar, i: Int, b: Boolean) {
                // The label follows every progress change, but the overlay alpha is only updated
                // once the user lets go of the bar.
                findViewById<TextView>(ViewIds.strengthText).text = "${findViewById<SeekBar>(ViewIds.strengthSeekBar).progress}%"
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {
               // A higher strength gives a lower alpha: progress 0 gives 255, fully opaque, and
               // progress 100 gives 55.
               findViewById<SpecialEffectsView>(ViewIds.effectView).setEffectAlpha(255 - 2 * findViewById<SeekBar>(ViewIds.strengthSeekBar).progress)
            }
        })
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting to the top bar's queue runs saveImage on the UI thread after this callback
        // returns.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post { saveImage() }
    }

    // Fits the preview and the effect overlay into the container, keeping the bitmap's aspect ratio
    private fun setPreviewBitmap(bitmap: Bitmap) {
        // Runs after the container has been laid out, so its width and height are known when they
        // are read.
        findViewById<FrameLayout>(ViewIds.imageContainer).post {
            val lp = findViewById<ImageView>(ViewIds.previewImage).layoutParams
            val scale = bitmap.width.toFloat() / bitmap.height
            // If the bitmap is wider than the container, the width is filled. A 2000x1000 bitmap
            // (scale 2.0) in a 1000x1500 container (ratio 0.67) becomes 1000x500. A 1000x2000
            // bitmap in a 1000x1000 container takes the else branch and becomes 500x1000.
            if (scale > findViewById<FrameLayout>(ViewIds.imageContainer).width.toFloat() / findViewById<FrameLayout>(ViewIds.imageContainer).height) {
                lp.width = findViewById<FrameLayout>(ViewIds.imageContainer).width
                lp.height = (findViewById<FrameLayout>(ViewIds.imageContainer).width / scale).toInt()
            }
            else {
                lp.width = (scale * findViewById<FrameLayout>(ViewIds.imageContainer).height).toInt()
                lp.height = findViewById<FrameLayout>(ViewIds.imageContainer).height
            }
            findViewById<ImageView>(ViewIds.previewImage).layoutParams = lp
            findViewById<ImageView>(ViewIds.previewImage).setImageBitmap(bitmap)
            val effectParams = findViewById<SpecialEffectsView>(ViewIds.effectView).layoutParams
            // The overlay gets the same size as the preview, so the effect covers exactly the
            // shown image.
            effectParams.width = lp.width
            effectParams.height = lp.height
            findViewById<SpecialEffectsView>(ViewIds.effectView).layoutParams = effectParams
        }
    }

    private fun saveImage() {
        showLoading()
        thread {
            //获取当前图片的bitmap
            var bitmap = (findViewById<ImageView>(ViewIds.previewImage).drawable as BitmapDrawable).bitmap
            //添加光效
            bitmap = ImageUtils.applyEffect(
                    bitmap,
                    ImageUtils.getEffectStrength(findViewById<SpecialEffectsView>(ViewIds.effectView))
            )
            // The effect is combined with the preview's current bitmap, so the saved file reflects
            // the selected overlay and its current strength.
            val path = ImageUtils.saveBitmap(mContext, bitmap, App.getInstance().savePath)
            // The loading view, the result and finish all touch the UI, so they go back to the
            // main thread after saving.
            runOnUiThread {
                hideLoading()
                setResult(Activity.RESULT_OK, createResultIntent(path))
                finish()
            }
        }
    }
}
