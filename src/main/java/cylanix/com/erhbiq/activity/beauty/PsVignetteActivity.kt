package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View
import android.widget.SeekBar
import kotlinx.android.synthetic.main.activity_ps_strength.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R

class PsVignetteActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsVignetteActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsVignetteActivity::class.java).putExtra("Picture", picture)
    }

    private var flag: Int = -1
    private var bitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_ps_strength

    override fun initView() {
        if (loadPictureExtra()) return

        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("暗角")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        loadBitmap({ bitmap = it; iv.setImageBitmap(it) }, { showTip(top_bar, "图片错误") })
        // The progress is how dark the corners get, in percent.
        sb.max = 100
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The preview follows when the drag stops.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                bitmap?.let { iv.setImageBitmap(vignette(it, sb.progress)) }
            }
        })
    }

    // Black, clear within half the way from the centre to the corners, then darker up to the corners.
    private fun vignette(source: Bitmap, strength: Int): Bitmap {
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        val x = result.width / 2f
        val y = result.height / 2f
        val paint = Paint()
        paint.shader = RadialGradient(x, y, Math.hypot(x.toDouble(), y.toDouble()).toFloat(),
                intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.argb(strength * 255 / 100, 0, 0, 0)),
                floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        Canvas(result).drawPaint(paint)
        return result
    }

    override fun onAdClosed() {
        super.onAdClosed()
        val strength = sb.progress
        top_bar.post { saveEdit({ vignette(bitmap!!, strength) }, flag) }
    }

    private fun onSureClick(v: View) {
        if (bitmap == null || sb.progress == 0) {
            finish()
        } else {
            showAd()
        }
    }
}
