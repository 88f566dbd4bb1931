/*
 * Lets the user set up a canvas around one picture and returns the edited ParamsModel to the
 * caller. The caller builds the launch Intent with createIntent, and initView reads it back and
 * applies the model's aspect ratio, padding, background, frame and mask colour to the views. The
 * loaded picture is sized to its container only after layout has run, through scheduleBitmapSizing
 * and then fitPictureToFrame. The two colour pickers, the media picker and the background menu all
 * change the shared mModel, which is handed back on confirm.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import image.beauty.lib.view.ColorPickerView
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.util.image.ImageUtils
import cylanix.com.erhbiq.entity.ParamsModel

class SpaceCanvasActivity : PsBaseActivity() {

    companion object Starter {
        /**
         * The "Model" key written here is the same key initView reads and returnResult writes
         * back, so all three must stay in step.
         */
        fun createIntent(context: Context?, picture: String, model: ParamsModel): Intent {
            val intent = Intent(context, SpaceCanvasActivity::class.java)
            intent.putExtra("Picture", picture)
            intent.putExtra("Model", model)
            return intent
        }
    }

    /**
     * Set in initView only once the "Model" extra is non-null; the listeners, loadBackground and
     * returnResult all read it, so if initView returns early it is never initialised.
     */
    private lateinit var mModel: ParamsModel
    /**
     * Used only to seed the shade picker's black-to-colour-to-white gradient before any hue has
     * been chosen.
     */
    private val defaultMaskColor = Color.rgb(0, 255, 255)

    override fun getLayoutId(): Int = R.layout.activity_ps_space_canvas

    override fun initView() {
        // When loadPictureExtra returns true, setup stops here and nothing below runs.
        if (loadPictureExtra()) return
        val model = intent.getParcelableExtra<ParamsModel>("Model")
        if (model == null) {
            finish()
            return
        }
        this.mModel = model
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.topBar)
        topBar.setTitle("画布")
        topBar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image)
            .setOnClickListener { onCancelClicked(it) }
        topBar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image)
            .setOnClickListener { onSureClicked(it) }
        // On success the bitmap is sized to the picture container; on failure a tip is shown
        // anchored to the top bar.
        loadBitmap({ scheduleBitmapSizing(it) }, { showTip(topBar, "图片错误") })

        // A ratio such as "4:3" becomes the ConstraintLayout dimension ratio of the canvas; the
        // cast throws if the canvas's parent is not a ConstraintLayout.
        if (model.ratio != "1:1") {
            val constraintLayout = findViewById<FrameLayout>(ViewIds.canvasLayout)
            val layoutParam = constraintLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParam.dimensionRatio = model.ratio
            constraintLayout.layoutParams = layoutParam
        }

        if (model.paddingV > 0 || model.paddingH > 0) {
            val layout = findViewById<FrameLayout>(ViewIds.pictureLayout)
            layout.setPadding(
                model.paddingH, model.paddingV, model.paddingH, model.paddingV
            )
        }

        if (!model.bg.isNullOrEmpty()) {
            loadBackground()
        }

        // A framePosition of -1 means no frame; any other value shows the drawable resource held
        // in model.frame.
        if (model.framePosition != -1) {
            val frameIv = findViewById<ImageView>(ViewIds.frameImage)
            frameIv.visibility = View.VISIBLE
            frameIv.setImageResource(model.frame)
        }

        val maskView = findViewById<View>(ViewIds.maskView)
        maskView.setBackgroundColor(model.maskColor)

        findViewById<ColorPickerView>(ViewIds.colorPicker)
            .setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                // The hue picker rebuilds the shade gradient around the new colour, then reads the
                // shade picker's colour back, so the chosen light or dark position is kept while
                // the hue changes.
                override fun onColorChanged(picker: ColorPickerView, color: Int) {
                    findViewById<ColorPickerView>(ViewIds.shadePicker)
                        .setColors(Color.BLACK, color, Color.WHITE)
                    mModel.maskColor =
                        findViewById<ColorPickerView>(ViewIds.shadePicker).color
                    findViewById<View>(ViewIds.maskView)
                        .setBackgroundColor(mModel.maskColor)
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {

                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {

                }

            })
        findViewById<ColorPickerView>(ViewIds.shadePicker)
            .setColors(Color.BLACK, defaultMaskColor, Color.WHITE)
        findViewById<ColorPickerView>(ViewIds.shadePicker)
            .setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                // The shade picker's colour becomes the mask colour directly.
                override fun onColorChanged(picker: ColorPickerView, color: Int) {
                    mModel.maskColor = color
                    findViewById<View>(ViewIds.maskView)
                        .setBackgroundColor(mModel.maskColor)
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {

                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {

                }
            })

        // The callback writes to model, the same object as mModel, and reloads the background only
        // when a picture was actually picked.
        val pickerPicture = registerForActivityResult(MediaPickerContract()) {
            if (it.isPicker) {
                model.bg = it.firstPath
                loadBackground()
            }
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.backgroundButton)
            .setOnClickListener { onBackgroundClicked(pickerPicture, it) }
    }

    private fun loadBackground() {
        // The background is decoded as a Bitmap so it can be blurred before display; dropping the
        // mask alpha to 0.3 lets the blurred image show through the tint.
        Glide.with(this)
            .asBitmap()
            .load(mModel.bg)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ){
                    val ivBg=findViewById<ImageView>(ViewIds.backgroundImage);
                    ivBg.visibility=View.VISIBLE
                    ivBg.setImageBitmap(ImageUtils.blurBitmap(mContext,resource))
                    findViewById<View>(ViewIds.maskView).alpha=0.3F;
                }
            })
    }

    // Waits for the container to be laid out before sizing it to the bitmap
    private fun scheduleBitmapSizing(bitmap: Bitmap) {
        findViewById<FrameLayout>(ViewIds.pictureLayout).post {
            fitPictureToFrame(bitmap)
        }
    }

    /**
     * Fits the bitmap inside the container while keeping its aspect ratio: a 1200x800 bitmap
     * (ratio 1.5) in a 900x900 container (ratio 1.0) is wider, so it becomes 900x600, while a
     * 600x900 bitmap (ratio 0.67) becomes 600x900.
     */
    private fun fitPictureToFrame(bitmap: Bitmap) {
        val photoGroup = findViewById<FrameLayout>(ViewIds.pictureLayout)
        val layoutParams = photoGroup.layoutParams
        val ratio = bitmap.width / bitmap.height.toFloat()
        if (ratio > photoGroup.width / photoGroup.height.toFloat()) {
            layoutParams.width = photoGroup.width
            layoutParams.height = (photoGroup.width / ratio).toInt()
        } else {
            layoutParams.width = (ratio * photoGroup.height).toInt()
            layoutParams.height = photoGroup.height
        }
        photoGroup.layoutParams = layoutParams
        findViewById<ImageView>(ViewIds.pictureImage).setImageBitmap(bitmap)
    }

    /**
     * Result code 1 is not RESULT_OK (-1), so the caller has to test for 1 to receive the edited
     * model.
     */
    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("Model", mModel)
        setResult(1, intent)
        finish()
    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and none of the
     * changes.
     */
    private fun onCancelClicked(view: View) {
        finish()
    }

    private fun onSureClicked(view: View) {
        returnResult()
    }

    private fun onBackgroundClicked(
        pickerPicture: ActivityResultLauncher<MediaPickerParameter>,
        view: View
    ) {
        // With no background set, the picker opens at once; otherwise a menu offers picking again
        // (index 0) or removing the background.
        if (mModel.bg.isNullOrEmpty()) {
            pickerPicture.launch(MediaPickerParameter())
        } else {
            val builder = QMUIDialog.MenuDialogBuilder(this)
            builder.addItems(arrayOf("重选画布背景", "移除当前背景")) { di, i ->
                di.dismiss()
                if (i == 0) {
                    pickerPicture.launch(
                        MediaPickerParameter(
                        )
                    )
                } else {
                    // Removing clears bg, hides the blurred image and restores full mask opacity,
                    // reversing what loadBackground set.
                    mModel.bg = null
                    findViewById<ImageView>(ViewIds.backgroundImage).visibility=View.GONE;
                    findViewById<View>(ViewIds.maskView).alpha=1F;
                }
            }
            builder.show()
        }
    }
}
