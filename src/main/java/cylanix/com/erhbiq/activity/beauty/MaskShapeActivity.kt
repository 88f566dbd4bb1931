/*
 * Edits the mask choice in a ParamsModel passed in under "Model", and previews the picture cut to
 * that shape in mask_shape_view. initView restores the shape from the model, and each tap in the
 * shape list updates maskPosition and mask. showBitmap sizes the view to the picture once its
 * container is laid out. Cancel finishes without a result.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_ps_mask_shape.*
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.adapter.beauty.PsAdapter
import cylanix.com.erhbiq.entity.ParamsModel

/**
 * Picks the shape the picture is cut to; confirm returns result code 1 with the ParamsModel under
 * "Model".
 */
class MaskShapeActivity : PsBaseActivity() {
    companion object {
        fun startActivityFor(context: Context?, picture: String, model: ParamsModel): Intent =
            Intent(context, MaskShapeActivity::class.java).putExtra("Picture", picture).putExtra("Model", model)
    }

    private val shapes = arrayListOf(R.mipmap.ps_mask01, R.mipmap.ps_mask02, R.mipmap.ps_mask03, R.mipmap.ps_mask04)
    private lateinit var mModel: ParamsModel

    override fun getLayoutId(): Int = R.layout.activity_ps_mask_shape

    override fun initView() {
        // When loadPictureExtra returns true, the rest of the setup is skipped.
        if (loadPictureExtra()) return
        mModel = intent.getParcelableExtra("Model") ?: ParamsModel()
        top_bar.setTitle("形状")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
            setResult(1, Intent().putExtra("Model", mModel))
            finish()
        }
        loadBitmap({ showBitmap(it) }, { showTip(top_bar, "图片错误") })

        // Shows the shape stored in the incoming model before any tap.
        showShape()
        val shapeAdapter = PsAdapter(shapes)
        shapeAdapter.setOnItemClickListener { _, _, position ->
            mModel.maskPosition = position
            // mask keeps the drawable id, and maskPosition keeps the list index that showShape
            // checks.
            mModel.mask = shapes[position]
            showShape()
        }
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = shapeAdapter
    }

    // -1 is no shape: the whole picture shows
    private fun showShape() {
        mask_shape_view.setMaskShape(
            if (mModel.maskPosition == -1) null else BitmapFactory.decodeResource(resources, mModel.mask)
        )
    }

    // Sizes the picture to fit fl at its own aspect ratio once fl is measured, so the shape covers the picture
    private fun showBitmap(bitmap: Bitmap) {
        // post waits until fl has been laid out, since its size is 0 before that.
        fl.post {
            val params = mask_shape_view.layoutParams
            val ratio = bitmap.width.toFloat() / bitmap.height
            // A 2000x1000 picture in a 1000x1500 fl fills the width at 1000x500; a 1000x2000 one
            // fills the height at 750x1500.
            if (ratio > fl.width.toFloat() / fl.height) {
                params.width = fl.width
                params.height = (fl.width / ratio).toInt()
            } else {
                params.width = (ratio * fl.height).toInt()
                params.height = fl.height
            }
            mask_shape_view.layoutParams = params
            mask_shape_view.setImageBitmap(bitmap)
        }
    }
}
