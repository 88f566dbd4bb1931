package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import org.jetbrains.anko.startActivity

/** The strength is how dark the corners get, in percent: black, clear within half the way from the centre to the corners, then darker up to the corners. */
class PsVignetteActivity : PsStrengthActivity("暗角", 100, 1) {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsVignetteActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsVignetteActivity::class.java).putExtra("Picture", picture)
    }

    override fun edit(source: Bitmap, strength: Int): Bitmap {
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
}
