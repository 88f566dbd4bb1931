/*
 * Lets the user draw over a picture and save the merged image. initView loads the picture into
 * iv_background, sizes iv_draw to match and gives it the first brush color. setupListeners then
 * wires two color pickers, a brush-size seek bar, undo and a pen/eraser switch, all of which feed
 * iv_draw. Confirming with a drawing goes through showAd, and onAdClosed posts saveGraffiti.
 * saveGraffiti merges the background bitmap with iv_draw's layer on a worker thread and saves it.
 * It then either returns the picture as the result or opens PsSaveActivity, depending on flag.
 */
package cylanix.com.erhbiq.activity.beauty

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import image.beauty.lib.view.ColorPickerView
import kotlinx.android.synthetic.main.activity_ps_graffiti.*
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.App
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.util.image.ImageUtils
import kotlin.concurrent.thread

class PsGraffitiActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsGraffitiActivity>("Picture" to picture, "Flag" to flag)
        }

        fun createIntent(context: Context?, picture: String): Intent {
            return Intent(context, PsGraffitiActivity::class.java).apply {
                this.putExtra("Picture", picture)
            }
        }
    }

    private var flag: Int = -1
    /*画笔*/
    private val paintColor: Int = Color.rgb(0, 255, 255)

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_graffiti;
    }

    override fun initView() {
        if (loadPictureExtra()) return

        flag = intent.getIntExtra("Flag", -1)
        top_bar.setTitle("涂鸦")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener(this@PsGraffitiActivity::onCancelClick)
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener(this@PsGraffitiActivity::onSureClick)

        loadBitmap({ showBitmap(it) }, { showTip(top_bar, "图片错误") })

        setupListeners()
    }

    private fun showBitmap(bitmap: Bitmap) {
        // Posting defers the sizing until fl has been laid out, so its width and height are not
        // read while they are still zero.
        fl.post { fitImageToFrame(bitmap) }
    }
    private fun fitImageToFrame(bitmap: Bitmap) {
        val params = iv_background.layoutParams
        val ratio = (bitmap.width.toFloat()) / bitmap.height
        // Keeps the bitmap's aspect ratio inside fl: a bitmap wider than the frame fills its
        // width, otherwise it fills its height. A 1000x2000 bitmap (0.5) in a 1080x1200 frame
        // (0.9) becomes 600x1200.
        if (ratio > fl.width.toFloat() / fl.height) {
            params.width = fl.width
            params.height = (params.width / ratio).toInt()
        } else {
            params.width = (ratio * fl.height).toInt()
            params.height = fl.height
        }
        iv_background.layoutParams = params
        iv_background.setImageBitmap(bitmap)
        // iv_draw gets the same size as the background, so the drawing layer covers exactly the
        // shown picture.
        iv_draw.layoutParams = iv_draw.layoutParams.apply {
            width = params.width
            height = params.height
        }
        iv_draw.visibility = View.VISIBLE
        iv_draw.setColor(paintColor)
    }


    override fun onAdClosed() {
        super.onAdClosed()
        top_bar.post { saveGraffiti() }
    }

    private fun setupListeners() {
        cpv_color.setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                // Rebuilds the second picker's gradient around the new color, then takes the brush
                // color from cpv_alpha rather than from the picked color itself.
                cpv_alpha.setColors(Color.BLACK, color, Color.WHITE)
                iv_draw.setColor(cpv_alpha.color)
            }
            override fun onStartTrackingTouch(picker: ColorPickerView?) {}
            override fun onStopTrackingTouch(picker: ColorPickerView?) {}
        })
        cpv_alpha.setColors(Color.BLACK, paintColor, Color.WHITE)
        cpv_alpha.setOnColorPickerChangeListener(object: ColorPickerView.OnColorPickerChangeListener {
            override fun onColorChanged(picker: ColorPickerView?, color: Int) {
                iv_draw.setColor(color)
            }
            override fun onStartTrackingTouch(picker: ColorPickerView?) {}
            override fun onStopTrackingTouch(picker: ColorPickerView?) {}
        })
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows progress plus 5, so progress 0 reads as a width of 5.
                tv_brush_size.text = (progress + 5).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The width is applied only when the drag stops. Which width is set depends on
                // iv_draw.isEraser.
                if (iv_draw.isEraser) {
                    iv_draw.setEraserWidth(sb.progress + 5.0f)
                } else {
                    iv_draw.setGraffitiWidth(sb.progress + 5.0f)
                }
            }
        })
        ib_undo.setOnClickListener(this::undoGraffiti)
        rg.setOnCheckedChangeListener(this::onEraserToggled);
    }

    private fun saveGraffiti() {
        showLoading()
        thread {
            // Requires iv_background to hold a BitmapDrawable, which fitImageToFrame sets. The
            // cast fails if the picture never loaded.
            val raw: Bitmap = (iv_background.drawable as BitmapDrawable).bitmap
            val target: Bitmap = ImageUtils.mergeBitmap(raw, iv_draw.getPaintBit())
            val picture = ImageUtils.saveBitmap(mContext, target, App.getInstance().getSavePath())
            runOnUiThread {
                hideLoading()
                // A value of -1 means there was no "Flag" extra, as with createIntent, so the
                // picture goes back to the caller. Any other value opens PsSaveActivity.
                if (flag == -1) {
                    setResult(Activity.RESULT_OK, createResultIntent(picture))
                } else {
                    PsSaveActivity.companion.startActivityFor(mContext, picture)
                    Log.d("89757", "graffiti: $picture")
                }
                finish()
            }
        }
    }

    private fun onCancelClick(v: View) {
        finish()
    }

    private fun onSureClick(v: View) {
        // If iv_draw.hasDrawing() is false, the activity closes without saving.
        if (iv_draw.hasDrawing()) {
            showAd()
        } else {
            finish()
        }
    }

    private fun undoGraffiti(v: View) {
        iv_draw.undo()
    }

    private fun onEraserToggled(group: RadioGroup, id: Int) {
        when (id) {
            R.id.rb_graffiti1 -> {
                cpv_color.visibility = View.VISIBLE
                cpv_alpha.visibility = View.VISIBLE
                iv_draw.setEraser(false)
                // Moves the seek bar to the stored width with the same offset of 5, so a pen width
                // of 20 gives progress 15. Setting progress from code updates the label but does
                // not call onStopTrackingTouch, so the width is not applied again.
                sb.progress = iv_draw.graffitiWidth.toInt() - 5
            }
            R.id.rb_graffiti2 -> {
                // Eraser mode hides both pickers with INVISIBLE, so they keep their space in the
                // layout.
                cpv_color.visibility = View.INVISIBLE
                cpv_alpha.visibility = View.INVISIBLE
                iv_draw.setEraser(true)
                sb.progress = iv_draw.eraserWidth.toInt() - 5
            }
            else -> {
            }
        }
    }
}
