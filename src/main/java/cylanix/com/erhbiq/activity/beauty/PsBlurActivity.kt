package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.SeekBar
import kotlinx.android.synthetic.main.activity_ps_strength.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.util.image.ImageUtils

class PsBlurActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsBlurActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsBlurActivity::class.java).putExtra("Picture", picture)
    }

    private var flag: Int = -1
    private var bitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_ps_strength

    override fun initView() {
        if (loadPictureExtra()) return

        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("模糊")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        loadBitmap({ bitmap = it; iv.setImageBitmap(it) }, { showTip(top_bar, "图片错误") })
        // The progress is the blur radius in the picture's pixels.
        sb.max = 50
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The preview follows when the drag stops.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                bitmap?.let { iv.setImageBitmap(ImageUtils.blurBitmap(it, sb.progress)) }
            }
        })
    }

    override fun onAdClosed() {
        super.onAdClosed()
        val radius = sb.progress
        top_bar.post { saveEdit({ ImageUtils.blurBitmap(bitmap!!, radius) }, flag) }
    }

    private fun onSureClick(v: View) {
        if (bitmap == null || sb.progress == 0) {
            finish()
        } else {
            showAd()
        }
    }
}
