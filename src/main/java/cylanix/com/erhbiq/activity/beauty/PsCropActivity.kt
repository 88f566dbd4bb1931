/*
 * Crops a picture to a fixed aspect ratio, centred in the picture. Choosing a ratio button
 * previews the crop of the original bitmap. Confirm shows an ad, and onAdClosed then saves the
 * crop of that original through saveEdit, with the flag from the intent.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import kotlinx.android.synthetic.main.activity_ps_crop.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R

class PsCropActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsCropActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsCropActivity::class.java).putExtra("Picture", picture)
    }

    private var flag: Int = -1
    private var bitmap: Bitmap? = null
    // The chosen aspect, width to height; 0 means free (the whole picture).
    private var ratioWidth = 0
    private var ratioHeight = 0

    override fun getLayoutId(): Int = R.layout.activity_ps_crop

    override fun initView() {
        if (loadPictureExtra()) return

        // Stays -1 when the screen was opened through newIntent, which sets no flag.
        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("裁剪")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        // bitmap stays the uncropped original. Previews and the save always cut from it, so
        // switching ratios never crops an already cropped picture.
        loadBitmap({ bitmap = it; iv.setImageBitmap(it) }, { showTip(top_bar, "图片错误") })
        rg.setOnCheckedChangeListener(this::onRatioChecked)
    }

    private fun onRatioChecked(group: RadioGroup, id: Int) {
        // The buttons read "w:h"; the free one has no colon.
        val ratio = group.findViewById<RadioButton>(id).text.split(":")
        // The free button leaves both values at 0, which crop treats as no cut.
        ratioWidth = if (ratio.size == 2) ratio[0].toInt() else 0
        ratioHeight = if (ratio.size == 2) ratio[1].toInt() else 0
        bitmap?.let { iv.setImageBitmap(crop(it)) }
    }

    // The largest centred area of the chosen aspect: a 3:4 cut of 400x200 is 150x200.
    private fun crop(source: Bitmap): Bitmap {
        if (ratioWidth == 0) return source
        var width = source.width
        var height = source.height
        // Compares the two aspects without division. For 16:9 of 1000x1000 this compares 9000 with
        // 16000, so the height becomes 1000*9/16 = 562 and the cut starts 219 pixels down.
        if (width * ratioHeight > height * ratioWidth) {
            width = height * ratioWidth / ratioHeight
        } else {
            height = width * ratioHeight / ratioWidth
        }
        return Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Queued on the top bar, so the save runs after onAdClosed returns.
        top_bar.post { saveEdit({ crop(bitmap!!) }, flag) }
    }

    private fun onSureClick(v: View) {
        // Free keeps the whole picture: nothing to save.
        if (bitmap == null || ratioWidth == 0) {
            finish()
        } else {
            showAd()
        }
    }
}
