package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.SeekBar
import kotlinx.android.synthetic.main.activity_ps_strength.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R

class PsMosaicActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsMosaicActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsMosaicActivity::class.java).putExtra("Picture", picture)
    }

    private var flag: Int = -1
    private var bitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_ps_strength

    override fun initView() {
        if (loadPictureExtra()) return

        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("马赛克")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        loadBitmap({ bitmap = it; iv.setImageBitmap(it) }, { showTip(top_bar, "图片错误") })
        // The progress is the cell size in the picture's pixels; 0 and 1 leave it as it is.
        sb.max = 100
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The preview follows when the drag stops.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                bitmap?.let { iv.setImageBitmap(mosaic(it, sb.progress)) }
            }
        })
    }

    // Each cell takes the colour of its centre pixel.
    private fun mosaic(source: Bitmap, cell: Int): Bitmap {
        if (cell < 2) return source
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        for (top in 0 until height step cell) {
            val bottom = minOf(top + cell, height)
            for (left in 0 until width step cell) {
                val right = minOf(left + cell, width)
                val color = pixels[(top + bottom) / 2 * width + (left + right) / 2]
                for (y in top until bottom) pixels.fill(color, y * width + left, y * width + right)
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        val cell = sb.progress
        top_bar.post { saveEdit({ mosaic(bitmap!!, cell) }, flag) }
    }

    private fun onSureClick(v: View) {
        if (bitmap == null || sb.progress < 2) {
            finish()
        } else {
            showAd()
        }
    }
}
