/*
 * Base of the single-slider editors: a subclass supplies a title, the slider's max, the least
 * strength worth saving, and edit(). The loaded bitmap is previewed through edit() when a drag
 * ends. The sure button shows the ad only for a loaded picture whose strength is at least least.
 * onAdClosed() then saves edit() of the original at that strength.
 */
package cylanix.com.erhbiq.activity.beauty

import android.graphics.Bitmap
import android.widget.SeekBar
import kotlinx.android.synthetic.main.activity_ps_strength.*
import cylanix.com.erhbiq.R

/**
 * An editor whose edit is one strength on a bar (mosaic, blur, vignette); a strength below
 * [least] leaves the picture as it is.
 */
abstract class PsStrengthActivity(private val title: String, private val max: Int, private val least: Int) : PsBaseActivity() {
    private var flag: Int = -1
    private var bitmap: Bitmap? = null

    /**
     * Called on the loaded original each time, never on a previous result, with strength between 0
     * and max.
     */
    protected abstract fun edit(source: Bitmap, strength: Int): Bitmap

    override fun getLayoutId(): Int = R.layout.activity_ps_strength

    override fun initView() {
        if (loadPictureExtra()) return

        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle(title)
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
            if (bitmap == null || sb.progress < least) finish() else showAd()
        }

        loadBitmap({ bitmap = it; iv.setImageBitmap(it) }, { showTip(top_bar, "图片错误") })
        // Set before any drag, so progress never exceeds what the subclass passed as max.
        sb.max = max
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The preview follows when the drag stops.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                bitmap?.let { iv.setImageBitmap(edit(it, sb.progress)) }
            }
        })
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Read here rather than inside the posted block, so the saved strength is the one on the
        // bar when the ad closed.
        val strength = sb.progress
        top_bar.post { saveEdit({ edit(bitmap!!, strength) }, flag) }
    }
}
