/*
 * Edits the frame settings in a ParamsModel passed in under "Model", and shows the picture with
 * the chosen frame image and padding. initView restores the frame and seek bar from the model.
 * showBitmap sizes the picture once its container is laid out. applyPadding writes the padding
 * back into the model whenever the bar moves. Cancel finishes without a result.
 */
package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_ps_frame_photo.*
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.adapter.beauty.PsAdapter
import cylanix.com.erhbiq.entity.ParamsModel

/**
 * Picks a frame and the padding between it and the picture; confirm returns result code 1 with
 * the ParamsModel under "Model".
 */
class FramePhotoActivity : PsBaseActivity() {
    companion object {
        fun startActivityFor(context: Context?, picture: String, model: ParamsModel): Intent =
            Intent(context, FramePhotoActivity::class.java).putExtra("Picture", picture).putExtra("Model", model)
    }

    private val frames = arrayListOf(R.mipmap.ps_frame01, R.mipmap.ps_frame02, R.mipmap.ps_frame03, R.mipmap.ps_frame04)
    private lateinit var mModel: ParamsModel

    override fun getLayoutId(): Int = R.layout.activity_ps_frame_photo

    override fun initView() {
        // When loadPictureExtra returns true, the rest of the setup is skipped.
        if (loadPictureExtra()) return
        mModel = intent.getParcelableExtra("Model") ?: ParamsModel()
        top_bar.setTitle("边框")
        top_bar.addLeftImageButton(R.mipmap.ic_ps_cancel, R.id.top_bar_left_image).setOnClickListener { finish() }
        top_bar.addRightImageButton(R.mipmap.ic_ps_sure, R.id.top_bar_right_image).setOnClickListener {
            setResult(1, Intent().putExtra("Model", mModel))
            finish()
        }
        loadBitmap({ showBitmap(it) }, { showTip(top_bar, "图片错误") })

        // framePosition -1 means no frame has been chosen yet, so the frame image stays empty.
        if (mModel.framePosition != -1) frame_image.setImageResource(mModel.frame)
        // Set before the listener is attached, so restoring it doesn't run applyPadding; the
        // padding is applied in showBitmap once the picture has a size.
        seek_bar.progress = mModel.paddingPercentage
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = applyPadding()
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        val frameAdapter = PsAdapter(frames)
        frameAdapter.setOnItemClickListener { _, _, position ->
            mModel.framePosition = position
            // frame keeps the drawable id and framePosition its index in frames; both are read
            // back when the screen reopens with this model.
            mModel.frame = frames[position]
            frame_image.setImageResource(mModel.frame)
        }
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = frameAdapter
    }

    // Sizes the picture to fit fl at its own aspect ratio once fl is measured
    private fun showBitmap(bitmap: Bitmap) {
        // post waits until fl has been laid out, since its width and height are 0 before that.
        fl.post {
            val params = image.layoutParams
            val ratio = bitmap.width.toFloat() / bitmap.height
            // A picture wider than fl fills the width: a 2000x1000 picture in a 1000x1500 fl is
            // shown at 1000x500, while a 1000x2000 one fills the height at 750x1500.
            if (ratio > fl.width.toFloat() / fl.height) {
                params.width = fl.width
                params.height = (fl.width / ratio).toInt()
            } else {
                params.width = (ratio * fl.height).toInt()
                params.height = fl.height
            }
            image.layoutParams = params
            image.setImageBitmap(bitmap)
            applyPadding()
        }
    }

    // The padding on each axis is the chosen percentage of the picture's shown size on that axis
    private fun applyPadding() {
        mModel.paddingPercentage = seek_bar.progress
        // coerceAtLeast(0) turns negative MATCH_PARENT or WRAP_CONTENT values, present before
        // showBitmap sets real sizes, into zero padding. For a 600x400 picture at 10, the padding
        // is 60 and 40.
        mModel.paddingH = image.layoutParams.width.coerceAtLeast(0) * seek_bar.progress / 100
        mModel.paddingV = image.layoutParams.height.coerceAtLeast(0) * seek_bar.progress / 100
        image.setPadding(mModel.paddingH, mModel.paddingV, mModel.paddingH, mModel.paddingV)
    }
}
