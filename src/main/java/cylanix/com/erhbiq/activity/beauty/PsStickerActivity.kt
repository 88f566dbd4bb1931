/*
 * Shows a chosen picture with a sticker layer sized to match it, and lets the user pick sticker
 * types and stickers from a sliding bottom panel. The top bar's confirm button calls showAd, and
 * onAdClosed then runs saveSticker on the UI queue. saveSticker combines the picture with the
 * sticker layer on a background thread and writes it to the app's save path. The "Flag" extra
 * decides whether the saved path goes back to the caller as a result or on to PsSaveActivity.
 */
package cylanix.com.erhbiq.activity.beauty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerUtils
import com.zero.magicshow.stickers.StickerView

import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlin.concurrent.thread

import org.jetbrains.anko.startActivity

import cylanix.com.erhbiq.App
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.adapter.sticker.StickerAdapter
import cylanix.com.erhbiq.adapter.sticker.StickerTypeAdapter
import cylanix.com.erhbiq.decoration.GridSpacingDecoration
import cylanix.com.erhbiq.util.image.ImageUtils
import cylanix.com.erhbiq.util.image.StickerTextHelper

class PsStickerActivity : PsBaseActivity() {
    /**
     * A value of -1 means no "Flag" extra was given, as when the activity is launched through
     * createIntent. In that case the save path goes back through setResult rather than to
     * PsSaveActivity.
     */
    private var flag = -1

    private lateinit var mStickerTypeAdapter: StickerTypeAdapter
    private lateinit var mStickerAdapter: StickerAdapter

    companion object {

        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsStickerActivity>(
                "Picture" to picture,
                "Flag" to flag
            )
        }

        /**
         * Only "Picture" is put here, so flag stays -1 and the saved path comes back as an
         * activity result.
         */
        fun createIntent(context: Context?, picture: String): Intent {
            val intent = Intent(context, PsStickerActivity::class.java)
            intent.putExtra("Picture", picture)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_sticker
    }

    override fun initView() {
        // When loadPictureExtra returns true, setup stops here: no top bar buttons, bitmap or
        // adapters are set up.
        if (loadPictureExtra()) {
            return
        }

        flag = intent.getIntExtra("Flag", -1)
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle("贴纸")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener {
                finish()
            }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
            .setOnClickListener {
                showAd()
            }

        loadBitmap({ displayBitmap(it) }) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "图片错误")
        }

        initAdapters()
    }

    override fun onAdClosed() {
        super.onAdClosed()

        // Posting defers the save until after the current UI work, such as the ad's own closing,
        // has finished.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post { saveSticker() }
    }

    private fun initAdapters() {
        mStickerTypeAdapter = StickerTypeAdapter()
        mStickerTypeAdapter.setOnItemClickListener { adapter, view, position ->
            if (mStickerTypeAdapter.selectedPosition == position) {
                hideStickerTypes()
            } else {
                mStickerTypeAdapter.selectedPosition = position
                // Only type 0 reloads the sticker list; other positions leave the current list in
                // place.
                if (position == 0) mStickerAdapter.setList(StickerTextHelper.getStickers())
                // The panel slides in only if it is hidden, so switching types while it is open
                // just changes the selection.
                if (findViewById<FrameLayout>(ViewIds.stickerPanel).visibility != View.VISIBLE) {
                    QMUIViewHelper.slideIn(
                        findViewById<FrameLayout>(ViewIds.stickerPanel),
                        200,
                        null,
                        true,
                        QMUIDirection.BOTTOM_TO_TOP
                    )
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.stickerTypeList).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findViewById<RecyclerView>(ViewIds.stickerTypeList).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(ViewIds.stickerTypeList).adapter = mStickerTypeAdapter

        mStickerAdapter = StickerAdapter()
        mStickerAdapter.setOnItemClickListener { adapter, view, position ->
            StickerUtils.addDrawableSticker(findViewById<StickerView>(ViewIds.stickerView), mStickerAdapter.getItem(position).toInt())
        }
        // Five columns, and the decoration gets the same column count with 5dp spacing on both
        // axes, so the grid and spacing stay in step.
        findViewById<RecyclerView>(ViewIds.stickerList).layoutManager = GridLayoutManager(this, 5)
        findViewById<RecyclerView>(ViewIds.stickerList).addItemDecoration(
            GridSpacingDecoration(
                5,
                QMUIDisplayHelper.dp2px(mContext, 5),
                QMUIDisplayHelper.dp2px(mContext, 5)
            )
        )
        findViewById<RecyclerView>(ViewIds.stickerList).adapter = mStickerAdapter
        findViewById<QMUIAlphaImageButton>(ViewIds.closePanelButton).setOnClickListener {
            hideStickerTypes()
        }
    }

    // Fits the picture into its container keeping the aspect ratio; the sticker view gets the same size.
    private fun displayBitmap(bitmap: Bitmap) {
        // The post waits until the container has been laid out, so its width and height are real.
        // For example, a 1000x500 bitmap gives bmpR 2, and a 1080x1920 container gives bgR 0.5625.
        // Since 2 > 0.5625, the image becomes 1080 wide and 540 high.
        findViewById<FrameLayout>(ViewIds.imageContainer).post {
            val imageView = findViewById<ImageView>(ViewIds.image)
            val layoutParams = imageView.layoutParams
            val bmpR = bitmap.width.toFloat() / bitmap.height.toFloat()
            val bgR =
                findViewById<FrameLayout>(ViewIds.imageContainer).width.toFloat() / findViewById<FrameLayout>(
                    ViewIds.imageContainer
                ).height.toFloat()
            if (bmpR > bgR) {
                layoutParams.width =
                    findViewById<FrameLayout>(ViewIds.imageContainer).width
                layoutParams.height =
                    (findViewById<FrameLayout>(ViewIds.imageContainer).width / bmpR).toInt()
            } else {
                layoutParams.height =
                    findViewById<FrameLayout>(ViewIds.imageContainer).height
                layoutParams.width =
                    (bmpR * findViewById<FrameLayout>(ViewIds.imageContainer).height).toInt()
            }
            imageView.layoutParams = layoutParams
            imageView.setImageBitmap(bitmap)

            val stickerView = findViewById<StickerView>(ViewIds.stickerView)
            val stickerParams = stickerView.layoutParams
            stickerParams.width = layoutParams.width
            stickerParams.height = layoutParams.height
            stickerView.layoutParams = stickerParams
        }
    }

    override fun onBackPressed() {
        // The first back press while the panel is open only closes it, and a later press leaves
        // the activity.
        if (hideStickerTypes()) {
            super.onBackPressed()
        }
    }

    // Returns false when the sticker panel was open and has been closed.
    private fun hideStickerTypes(): Boolean {
        if (findViewById<FrameLayout>(ViewIds.stickerPanel).visibility == View.VISIBLE) {
            mStickerTypeAdapter.selectedPosition = -1
            QMUIViewHelper.slideOut(
                findViewById<FrameLayout>(ViewIds.stickerPanel),
                200,
                null,
                true,
                QMUIDirection.TOP_TO_BOTTOM
            )
            return false
        }
        return true
    }

    private fun saveSticker() {
        // With no sticker, the activity finishes without writing a file.
        if (findViewById<StickerView>(ViewIds.stickerView).isEmpty()) {
            finish()
        } else {
            // The sticker view is locked before the background work starts and stays locked until
            // the activity finishes.
            findViewById<StickerView>(ViewIds.stickerView).isLocked = true

            showLoading()
            thread {
                // The picture is read from the ImageView's drawable. This relies on displayBitmap
                // having set a bitmap; any other drawable type fails this cast.
                var bitmap =
                    ((findViewById<ImageView>(ViewIds.image).drawable) as BitmapDrawable).bitmap

                // The sticker layer is taken at the sticker view's size, which displayBitmap set
                // equal to the displayed image's size.
                val bmp = findViewById<StickerView>(ViewIds.stickerView).createBitmap()
                bitmap = ImageUtils.mergeBitmap(bitmap, bmp)

                val path: String = ImageUtils.saveBitmap(
                    mContext,
                    bitmap,
                    App.getInstance().getSavePath()
                )

                Log.d("TAG","path:$path")

                // Loading is hidden and the result is delivered back on the UI thread. After that
                // the activity finishes on both branches.
                runOnUiThread {
                    hideLoading()
                    if (flag == -1) {
                        setResult(Activity.RESULT_OK, createResultIntent(path))
                    } else
                        PsSaveActivity.companion.startActivityFor(mContext, path)

                    finish()
                }
            }
        }
    }
}
