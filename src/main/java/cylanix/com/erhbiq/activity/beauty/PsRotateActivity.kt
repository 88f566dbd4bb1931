/*
 * Shows a picture and lets the user turn it by quarter turns and flip it, previewing each change,
 * then saves the result once the ad closes. Every button goes through edit(), which folds the
 * change into degrees and mirrored. rotate() rebuilds the whole edit from the loaded bitmap each
 * time instead of stacking it on the last preview. The sure button shows the ad only when
 * something changed, and onAdClosed() then saves with the flag from the intent.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import kotlinx.android.synthetic.main.activity_ps_rotate.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R

class PsRotateActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsRotateActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsRotateActivity::class.java).putExtra("Picture", picture)
    }

    private var flag: Int = -1
    private var bitmap: Bitmap? = null
    // Every run of turns and flips adds up to a clockwise turn by degrees, then a left-right
    // mirror when mirrored.
    private var degrees = 0
    private var mirrored = false

    override fun getLayoutId(): Int = R.layout.activity_ps_rotate

    override fun initView() {
        // When loadPictureExtra() returns true, the rest of the setup is skipped.
        if (loadPictureExtra()) return

        // Stays -1 when the screen was opened through newIntent(), which puts no Flag.
        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("旋转")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this::onSureClick)

        // Until this callback runs, bitmap is null, so the buttons only change degrees and
        // mirrored and nothing is redrawn.
        loadBitmap({ bitmap = it; iv.setImageBitmap(it) }, { showTip(top_bar, "图片错误") })
        // A turn after a mirror goes the other way; a vertical flip is a mirror and a half turn.
        bt_left.setOnClickListener { edit(if (mirrored) 90 else -90, false) }
        bt_right.setOnClickListener { edit(if (mirrored) -90 else 90, false) }
        bt_flip_horizontal.setOnClickListener { edit(0, true) }
        bt_flip_vertical.setOnClickListener { edit(180, true) }
    }

    private fun edit(turn: Int, mirror: Boolean) {
        // floorMod keeps degrees in 0..359 even for negative turns; for example, a left turn from
        // 0 gives floorMod(-90, 360) = 270 rather than -90.
        degrees = Math.floorMod(degrees + turn, 360)
        // Boolean inequality toggles mirrored when mirror is true and leaves it alone when false,
        // so two flips cancel.
        mirrored = mirrored != mirror
        bitmap?.let { iv.setImageBitmap(rotate(it)) }
    }

    private fun rotate(source: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // Applied after the rotation, so the image is mirrored after it is turned, as the note on
        // degrees states. Swapping the two calls would mirror first, which turns the picture the
        // other way.
        if (mirrored) matrix.postScale(-1f, 1f)
        // Each preview is built from the loaded bitmap, never from the last preview.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // The save is deferred to the top bar's message queue. bitmap!! relies on onSureClick
        // showing the ad only when a bitmap is loaded.
        top_bar.post { saveEdit({ rotate(bitmap!!) }, flag) }
    }

    private fun onSureClick(v: View) {
        // Turns and flips that cancel out leave nothing to save.
        if (bitmap == null || (degrees == 0 && !mirrored)) {
            finish()
        } else {
            showAd()
        }
    }
}
