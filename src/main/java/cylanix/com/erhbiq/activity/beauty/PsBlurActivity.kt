/*
 * A blur editor built on PsStrengthActivity, which supplies the strength; edit hands the source
 * and that strength to ImageUtils.blurBitmap. start passes a flag along with the picture, while
 * newIntent carries only the picture.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.util.image.ImageUtils

/** The strength is the blur radius in the picture's pixels. */
class PsBlurActivity : PsStrengthActivity("模糊", 50, 1) {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsBlurActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsBlurActivity::class.java).putExtra("Picture", picture)
    }

    override fun edit(source: Bitmap, strength: Int): Bitmap = ImageUtils.blurBitmap(source, strength)
}
