/*
 * Lets the user pick a filter for one picture and save the result. initView reads the picture,
 * wires the top bar, loads the bitmap into iv_raw and iv_filter sized to fit fl, and fills a
 * horizontal list from FilterAdapter2. A tap stores selectedFilter and, through onAdClosed or
 * showAd, can reach refreshFilter, which marks the item and applies its MagicFilterType to iv_raw.
 * Confirming captures iv_raw on a worker thread and saves it. It then either returns the picture
 * as the result or opens PsSaveActivity, depending on flag.
 */
package cylanix.com.erhbiq.activity.beauty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.activity_ps_filter.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.App
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.adapter.beauty.FilterAdapter2
import cylanix.com.erhbiq.util.image.ImageUtils
import com.zero.magicshow.core.filter.utils.MagicFilterType
import kotlin.concurrent.thread

class PsFilterActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsFilterActivity>("Picture" to picture, "Flag" to flag)
        }

        fun createIntent(context: Context?, picture: String): Intent {
            return Intent(context, PsFilterActivity::class.java).apply {
                this.putExtra("Picture", picture)
            }
        }
    }

    /**
     * Stays -1 when the intent has no "Flag" extra, as with createIntent. saveAndFinish then
     * returns the picture as the activity result instead of opening PsSaveActivity.
     */
    private var flag: Int = -1
    private var selectedFilter = -1
    private lateinit var mFilterAdapter: FilterAdapter2

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_filter;
    }

    override fun initView() {
        // Set-up stops here when loadPictureExtra reports true, leaving the views unwired.
        if (loadPictureExtra()) return

        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("滤镜")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(this@PsFilterActivity::onCancelClick)
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this@PsFilterActivity::onSureClick)

        loadBitmap({ showBitmap(it) }, { showTip(top_bar, "图片错误") })

        mFilterAdapter = FilterAdapter2()
        mFilterAdapter.setOnItemClickListener { _, _, position -> onFilterSelected(position) }
        with(rv) {
            layoutManager = LinearLayoutManager(this@PsFilterActivity, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mFilterAdapter
        }
    }

    private fun showBitmap(bitmap: Bitmap) {
        iv_raw.setZOrderOnTop(false)
        // Posted so fl's width and height are read after layout rather than before it, when they
        // may still be zero.
        fl.post {
            //设置iv_raw的宽高以适应图片
            val params = iv_raw.layoutParams
            val ratio = (bitmap.width.toFloat()) / bitmap.height
            // Fits the bitmap inside fl and keeps its aspect ratio. A 2000x1000 bitmap (ratio 2.0)
            // in a 1080x1200 frame (0.9) gets 1080x540, while a 1000x2000 bitmap (0.5) gets
            // 600x1200.
            if (ratio > fl.width.toFloat() / fl.height) {
                params.width = fl.width
                params.height = (params.width / ratio).toInt()
            } else {
                params.width = (ratio * fl.height).toInt()
                params.height = fl.height
            }
            iv_raw.layoutParams = params
            iv_raw.setImageBitmap(bitmap)
            iv_filter.layoutParams = iv_filter.layoutParams.apply {
                width = params.width
                height = params.height
            }
            iv_filter.setImageBitmap(bitmap)
        }
    }

    private fun refreshFilter() {
        mFilterAdapter.select(selectedFilter)
        // The item is cast to a nullable MagicFilterType, so a null item is passed on to setFilter
        // as null.
        iv_raw.setFilter(mFilterAdapter.getItem(selectedFilter) as MagicFilterType?)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        top_bar.post { refreshFilter() }
    }

    private fun onCancelClick(v: View) {
        finish()
    }

    private fun onSureClick(v: View) {
        saveAndFinish()
    }

    private fun onFilterSelected(position: Int) {
        // Tapping the item that is already selected does nothing, so no extra ad or refresh runs.
        if (mFilterAdapter.selectedPosition() == position) {
            return
        }
        selectedFilter = position
        // Positions 0 to 3 go through onAdClosed, and positions from 4 up go through
        // showAd.
        if (position < 4) {
            onAdClosed()
        } else {
            showAd()
        }
    }

    private fun saveAndFinish() {
        // With no filter applied there is nothing new to save, so the activity just closes without
        // setting a result.
        if (iv_raw.filterType == MagicFilterType.NONE) {
            finish()
            return
        }
        showLoading()
        thread {
            iv_raw.startCapture()
            // Pauses one second between startCapture and reading iv_raw's bitmap.
            Thread.sleep(1000)
            val picture = ImageUtils.saveBitmap(mContext, iv_raw.getBitmap(), App.getInstance().getSavePath())
            runOnUiThread {
                hideLoading()
                if (flag == -1) {
                    setResult(Activity.RESULT_OK, createResultIntent(picture))
                } else {
                    PsSaveActivity.companion.startActivityFor(mContext, picture)
                }
                finish()
            }
        }
    }
}
