/*
 * A mosaic editor built on PsStrengthActivity. edit copies the pixels into an array, paints cells
 * of strength by strength pixels, and builds a new ARGB_8888 bitmap, leaving the source untouched.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import org.jetbrains.anko.startActivity

/** The strength is the cell size in the picture's pixels; each cell takes the colour of its centre pixel. */
class PsMosaicActivity : PsStrengthActivity("马赛克", 100, 2) {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsMosaicActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsMosaicActivity::class.java).putExtra("Picture", picture)
    }

    override fun edit(source: Bitmap, strength: Int): Bitmap {
        // Cells of 1 pixel would change nothing, so the source is returned as it is.
        if (strength < 2) return source
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        for (top in 0 until height step strength) {
            val bottom = minOf(top + strength, height)
            for (left in 0 until width step strength) {
                // Edge cells are clipped: width 250 at strength 100 gives columns 0-100, 100-200
                // and 200-250, and the last one is sampled at x 225.
                val right = minOf(left + strength, width)
                val color = pixels[(top + bottom) / 2 * width + (left + right) / 2]
                // Each row of the cell is painted with one fill call over its range.
                for (y in top until bottom) pixels.fill(color, y * width + left, y * width + right)
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
