/*
 * Lets the user pick up to 100 images, choose a quality, scale or fixed-size mode, pick an output
 * format and write a converted copy of every image before the screen closes. The adapter is the
 * single store of picked images: the picker is preloaded from it, its size drives the count label
 * and the convert checks, and the background conversion loops over it. The radio group only
 * switches which settings panel is visible, and the conversion reads the mode again from the radio
 * buttons. The format popup sets both the file extension text and compressFormat, which the
 * conversion reads together.
 */
package cylanix.com.erhbiq.activity.beauty

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import common.lib.core.util.file.FileUtils
import kotlin.concurrent.thread
import cylanix.com.erhbiq.App
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.ad.BaseActivity
import cylanix.com.erhbiq.adapter.image.FormatAdapter
import cylanix.com.erhbiq.adapter.image.MediaAdapter
import cylanix.com.erhbiq.util.image.FileNameUtils
import cylanix.com.erhbiq.util.image.ImageUtils

class PsCompressActivity : BaseActivity() {
    private var popupWindow: QMUIPopup? = null
    private var adapter: MediaAdapter? = null
    private var pickLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    /**
     * Stays JPEG until the popup picks "webp"; the file extension comes separately from the format
     * label, so both must be changed together.
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG

    override fun getLayoutId(): Int = R.layout.activity_ps_fun_compress

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("格式转换")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        initAdapter()
        initListeners()
    }

    private fun initAdapter() {
        // AndroidX requires the launcher to be registered before the activity reaches STARTED, so
        // this must stay in the setup path rather than in a click handler.
        pickLauncher = registerForActivityResult(MediaPickerContract()) { data ->
            if (data.isPicker) {
                // The picker was launched with the current list preselected, so its result is the
                // whole new selection and replaces the list rather than being appended.
                adapter?.setList(data.data)
                updateCount()
            }
        }
        adapter = MediaAdapter().apply {
            addChildClickViewIds(R.id.iv_item2)
            // tapping the item's child view removes the picked image
            setOnItemChildClickListener { _, _, position ->
                adapter?.removeAt(position)
                updateCount()
            }
        }
        findViewById<RecyclerView>(ViewIds.pictureList).run {
            layoutManager = LinearLayoutManager(this@PsCompressActivity, RecyclerView.HORIZONTAL, false)
            adapter = this@PsCompressActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initListeners() {
        findViewById<RadioGroup>(ViewIds.radioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_type1 -> {
                    findViewById<ConstraintLayout>(ViewIds.scaleLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.sizeLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.qualityLayout).visibility = View.VISIBLE
                }
                R.id.rb_type2 -> {
                    findViewById<ConstraintLayout>(ViewIds.qualityLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.sizeLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.scaleLayout).visibility = View.VISIBLE
                }
                R.id.rb_type3 -> {
                    findViewById<ConstraintLayout>(ViewIds.scaleLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.qualityLayout).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.sizeLayout).visibility = View.VISIBLE
                }
            }
        }
        findViewById<SeekBar>(ViewIds.qualitySeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label is offset by 10, so progress 0 shows 10 and progress 70 shows 80, the
                // same value compressImages uses as quality.
                findViewById<TextView>(ViewIds.qualityText).text = (progress + 10).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBar>(ViewIds.scaleSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Same offset as quality: progress 40 shows 50%, which compressImages turns into a
                // factor of 0.5.
                findViewById<TextView>(ViewIds.scaleText).text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<LinearLayout>(ViewIds.addLayout).setOnClickListener {
            // Passing the current list lets the picker show existing picks as selected, and its
            // result replaces the list in the launcher callback.
            pickLauncher?.launch(MediaPickerParameter().image().max(100).pickerData(adapter?.data as ArrayList<MediaModel>))
        }
        findViewById<LinearLayout>(ViewIds.formatLayout).setOnClickListener {
            // The popup is built once, on the first tap, and reused on every later tap.
            if (popupWindow == null) {
                createFormatPopup()
            }
            popupWindow?.show(findViewById<TextView>(ViewIds.formatText))
        }
        findViewById<TextView>(ViewIds.convertButton).setOnClickListener {
            when {
                // The empty-list check runs first; width and height are only required when the
                // size option is checked, and must be numbers above 0.
                adapter?.itemCount ?: 0 <= 0 -> showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请选择图片")
                // Blank or non-numeric text gives null from toFloatOrNull, falls back to 0 and
                // gets the same tip as an entered zero, so the toFloat calls in compressImages
                // only run on parseable input.
                findViewById<RadioButton>(ViewIds.sizeModeButton).isChecked && (findViewById<EditText>(ViewIds.widthEdit).text.toString().toFloatOrNull() ?: 0F) <= 0 -> showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请输入压缩宽")
                findViewById<RadioButton>(ViewIds.sizeModeButton).isChecked && (findViewById<EditText>(ViewIds.heightEdit).text.toString().toFloatOrNull() ?: 0F) <= 0 -> showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请输入压缩高")
                else -> compressImages()
            }
        }
    }

    /**
     * The image work runs on a plain background thread, and only the final UI steps are posted
     * back to the main thread.
     */
    private fun compressImages() {
        showLoading("正在转换...")
        thread {
            if (findViewById<RadioButton>(ViewIds.sizeModeButton).isChecked) {
                // resize every image to the entered width and height
                adapter?.data?.forEach {
                    // A new file name is made for each image, so every output is a separate file
                    // under the save path, with the label text at that moment as its extension.
                    val path = App.getInstance().getSavePath() + "/" + FileNameUtils.createFileName() + "." + findViewById<TextView>(ViewIds.formatText).text
                    ImageUtils.compressToSize(it.path,
                        findViewById<EditText>(ViewIds.widthEdit).text.toString().toFloat(),
                        findViewById<EditText>(ViewIds.heightEdit).text.toString().toFloat(),
                        compressFormat, path)
                    // In a thread lambda there is no receiver, so this is the activity.
                    FileUtils.scanFile(this, path)
                }
            } else {
                // either lower the quality at full size, or scale down at quality 90
                val progress: Int
                val scale: Float
                // Quality mode keeps full size, e.g. progress 70 gives quality 80 at scale 1.
                if (findViewById<RadioButton>(ViewIds.qualityModeButton).isChecked) {
                    scale = 1F
                    progress = findViewById<SeekBar>(ViewIds.qualitySeekBar).progress + 10
                } else {
                    // Scale mode, e.g. progress 40 gives (40 + 10) / 100 = 0.5 with quality fixed
                    // at 90.
                    scale = (findViewById<SeekBar>(ViewIds.scaleSeekBar).progress + 10) / 100F
                    progress = 90
                }
                adapter?.data?.forEach {
                    val path = App.getInstance().getSavePath() + "/" + FileNameUtils.createFileName() + "." + findViewById<TextView>(ViewIds.formatText).text
                    ImageUtils.compress(it.path, scale, compressFormat, progress, path)
                    FileUtils.scanFile(this, path)
                }
            }
            // Reached only after every image in the list has been written; Toast and finish need
            // the main thread.
            runOnUiThread {
                hideLoading()
                Toast.makeText(mContext, "转换完成", Toast.LENGTH_SHORT).show()
                // The screen closes right after the toast, so the picked list is not kept for
                // another run.
                finish()
            }
        }
    }

    private fun createFormatPopup() {
        val adapter = FormatAdapter(this, listOf("jpg", "jpeg", "webp"))
        val listener = AdapterView.OnItemClickListener { _, _, position, _ ->
            findViewById<TextView>(ViewIds.formatText).text = adapter.getItem(position)
            // Positions 0 and 1 both map to JPEG and differ only in the extension written; only
            // position 2 switches to WEBP.
            compressFormat = if (position == 2) Bitmap.CompressFormat.WEBP else Bitmap.CompressFormat.JPEG
            popupWindow?.dismiss()
        }
        popupWindow = QMUIPopups.listPopup(this, QMUIDisplayHelper.dpToPx(97), QMUIDisplayHelper.dpToPx(100), adapter, listener)
            .bgColor(Color.WHITE)
            .radius(QMUIDisplayHelper.dpToPx(8))
            .arrow(true)
            .offsetYIfTop(QMUIDisplayHelper.dpToPx(15))
            .offsetYIfBottom(QMUIDisplayHelper.dpToPx(15))
            .edgeProtection(QMUIDisplayHelper.dpToPx(16)) as QMUIPopup
    }

    private fun updateCount() {
        val count = adapter?.itemCount ?: 0
        // When the count drops to 0, for example after the last image is removed, the label is
        // cleared instead of showing zero.
        findViewById<TextView>(ViewIds.countText).text = if (count > 0) "已选择${count}张图片" else ""
    }
}
