/*
 * Lets the user place text stickers over a loaded picture, style them, and save the merged result.
 * initView reads the picture and flag extras, sizes the picture once the container is laid out,
 * and wires up the typeface list, two color pickers, the size seek bar and the mode radio group.
 * Each control edits the currently selected TextSticker and also sets the defaults for the next
 * one. textColor, the adapter's selected typeface and the seek bar progress are the shared state
 * read when a new sticker is added. Confirming with stickers present shows an ad; onAdClosed then
 * runs saveResult, which merges picture and stickers off the UI thread and either returns or
 * forwards the saved file.
 */
package cylanix.com.erhbiq.activity.beauty

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.InputDialog
import com.zero.magicshow.stickers.StickerTextHelper
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.stickers.TextSticker
import image.beauty.lib.view.ColorPickerView
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.App
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.b.f.TypefaceListAdapter
import cylanix.com.erhbiq.util.image.ImageUtils
import kotlin.concurrent.thread

class PsTxtActivity : PsBaseActivity() {

    /**
     * Keyed by view id and filled lazily by findViewCached, so each id goes through findViewById
     * at most once while it resolves.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private lateinit var typefaceAdapter: TypefaceListAdapter
    /**
     * Holds the "Flag" extra and stays -1 when the extra is absent, which saveResult uses to
     * choose between returning a result and opening the save screen.
     */
    private var requestFlag: Int = -1
    /**
     * Starts as cyan and is the color given to new stickers; both color pickers overwrite it.
     */
    private var textColor: Int = Color.rgb(0, 255, 255)

    /**
     * Builds the list on a worker thread because creating typefaces from assets reads files.
     * Typeface.DEFAULT is always first, followed by one entry per file under assets/typeface, or
     * nothing more when the listing is null. The finished list is handed to the adapter only on
     * the UI thread.
     */
    private fun loadTypefaces() {
        thread {
            val typefaceList = ArrayList<Typeface>().apply {
                add(Typeface.DEFAULT)
                assets.list("typeface")?.forEach {
                    add(Typeface.createFromAsset(assets, "typeface/$it"))
                }
            }
            runOnUiThread { typefaceAdapter.setList(typefaceList) }
        }
    }

    /**
     * Blank or null input shows a toast and leaves the dialog open. Otherwise the dialog closes
     * and a sticker is added with the current textColor, the selected typeface and a size from the
     * seek bar, e.g. progress 10 gives 10 * 2 + 55 = 75.
     */
    private fun showTextInputDialog() {
        InputDialog(this).apply {
            setOnTextConfirmListener(object : InputDialog.OnTextConfirmListener {
                override fun onConfirm(dialog: InputDialog) {
                    dialog.getInputText().let { text ->
                        if (text.isNullOrEmpty()) {
                            Toast.makeText(this@PsTxtActivity, "请输入文字！", Toast.LENGTH_SHORT).show()
                        } else {
                            dialog.dismiss()
                            findViewCached<StickerView>(ViewIds.stickerView).let {
                                StickerTextHelper.addTextSticker(
                                    it,
                                    text,
                                    textColor,
                                    typefaceAdapter.getSelected<Typeface>(),
                                    findViewCached<SeekBar>(ViewIds.seekBar).progress * 2 + 55
                                )
                            }
                        }
                    }
                }
            })
            show()
        }
    }

    /**
     * Posting to the container defers the sizing until after layout, when the container's width
     * and height are no longer zero.
     */
    private fun showPicture(bitmap: Bitmap) {
        findViewCached<FrameLayout>(ViewIds.container).post { fitImageToCanvas(bitmap) }
    }

    /**
     * Fits the picture inside the container while keeping its aspect ratio: a relatively wider
     * bitmap takes the full width, otherwise the full height. A 2000x1000 bitmap (ratio 2.0) in a
     * 1080x1620 container (ratio about 0.67) becomes 1080x540, and a 1000x2000 bitmap becomes
     * 810x1620. The sticker view is then given the same size so its rendered bitmap lines up with
     * the picture when saveResult merges them.
     */
    private fun fitImageToCanvas(resource: Bitmap) {
        val pictureView = findViewCached<ImageView>(ViewIds.pictureView)
        val layoutParams = pictureView.layoutParams
        val bitmapWidth = resource.width
        val bitmapHeight = resource.height
        val widthSize: Float = bitmapWidth.toFloat()
        val heightSize: Float = bitmapHeight.toFloat()
        val bitmapScale = widthSize / heightSize //图片比例
        val container = findViewCached<FrameLayout>(ViewIds.container)
        val actualWidth = container.width
        val actualHeight = container.height
        val actualScale = actualWidth / actualHeight.toFloat() //布局大小比例
        if (bitmapScale > actualScale) {
            layoutParams.width = actualWidth
            layoutParams.height = (actualWidth / bitmapScale).toInt()
        } else {
            layoutParams.width = (bitmapScale * actualHeight).toInt()
            layoutParams.height = actualHeight
        }
        pictureView.layoutParams = layoutParams
        pictureView.setImageBitmap(resource)
        val stickerView = findViewCached<StickerView>(ViewIds.stickerView)
        val stickerParams = stickerView.layoutParams
        stickerParams.width = layoutParams.width
        stickerParams.height = layoutParams.height
        stickerView.layoutParams = stickerParams
    }

    private fun saveResult() {
        // Locking the sticker view before capture keeps the stickers from being changed while the
        // merge runs.
        findViewCached<StickerView>(ViewIds.stickerView).isLocked = true
        showLoading()
        thread {
            // Expects the picture view to hold a BitmapDrawable, as set by fitImageToCanvas
            // through setImageBitmap.
            val bitmap = findViewCached<ImageView>(ViewIds.pictureView).drawable.let {
                (it as BitmapDrawable).bitmap
            }
            // The sticker layer is drawn into its own bitmap and merged over the picture, and the
            // merged image is written under the app save path; the returned value is what gets
            // passed on as the picture.
            val picture = ImageUtils.saveBitmap(
                mContext,
                ImageUtils.mergeBitmap(
                    bitmap,
                    findViewCached<StickerView>(ViewIds.stickerView).createBitmap()
                ),
                App.getInstance().getSavePath()
            )
            runOnUiThread {
                hideLoading()
                // A requestFlag of -1 means no "Flag" extra was passed, as with createIntent, so
                // the picture is returned with RESULT_OK. Any other value opens the save screen
                // instead.
                if (requestFlag == -1) {
                    setResult(RESULT_OK, createResultIntent(picture))
                } else {
                    PsSaveActivity.companion.startActivityFor(mContext, picture)
                }
                // Finishes in both branches, so this screen never stays open after a save.
                finish()
            }
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    /**
     * With no stickers there is nothing to save, so the screen just closes. Otherwise the save
     * waits until the ad closes; see onAdClosed.
     */
    private fun onConfirmClicked(v: View) {
        if (findViewCached<StickerView>(ViewIds.stickerView).isEmpty()) {
            finish()
        } else {
            showAd()
        }
    }

    private fun setupViews() {
        // A typeface tap changes the selected sticker only when the adapter reports that position
        // as selectable. resizeText runs after the typeface change and before the redraw.
        typefaceAdapter = TypefaceListAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (typefaceAdapter.isSelectable(position)) {
                    findViewCached<StickerView>(ViewIds.stickerView).currentSticker.let {
                        if (it is TextSticker) {
                            it.setTypeface(typefaceAdapter.getItem(position))
                            it.resizeText()
                            findViewCached<StickerView>(ViewIds.stickerView).invalidate()
                        }
                    }
                }
            }
        }
        findViewCached<RecyclerView>(ViewIds.typefaceList).apply {
            layoutManager =
                LinearLayoutManager(this@PsTxtActivity, RecyclerView.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = typefaceAdapter
        }
        findViewCached<ColorPickerView>(ViewIds.colorPicker).apply {
            setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                // The main picker only sets the middle of the shade picker's black-to-white
                // gradient. The text color is then read back from the shade picker, so the result
                // depends on where the shade picker currently sits on the new gradient.
                override fun onColorChanged(picker: ColorPickerView?, selectedColor: Int) {
                    findViewCached<ColorPickerView>(ViewIds.colorPickerShade).setColors(
                        Color.BLACK,
                        selectedColor,
                        Color.WHITE
                    )
                    textColor =
                        findViewCached<ColorPickerView>(ViewIds.colorPickerShade).color
                    findViewCached<StickerView>(ViewIds.stickerView).currentSticker.let {
                        if (it is TextSticker) {
                            it.setTextColor(textColor)
                            findViewCached<StickerView>(ViewIds.stickerView).invalidate()
                        }
                    }
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {
                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {
                }
            })
        }
        findViewCached<ColorPickerView>(ViewIds.colorPickerShade).apply {
            // The shade gradient starts centered on the initial textColor.
            setColors(Color.BLACK, textColor, Color.WHITE)
            setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {
                override fun onColorChanged(picker: ColorPickerView?, selectedColor: Int) {
                    // Unlike the main picker, the shade picker's color is used directly.
                    textColor = selectedColor
                    findViewCached<StickerView>(ViewIds.stickerView).currentSticker.let {
                        if (it is TextSticker) {
                            it.setTextColor(textColor)
                            findViewCached<StickerView>(ViewIds.stickerView).invalidate()
                        }
                    }
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {
                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {
                }
            })
        }
        findViewCached<SeekBar>(ViewIds.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                findViewCached<TextView>(ViewIds.percentText).text = "$i%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewCached<StickerView>(ViewIds.stickerView).currentSticker.let {
                    if (it is TextSticker) {
                        // Uses the same mapping as new stickers: progress p gives size p * 2 + 55,
                        // so progress 0 gives 55.
                        it.setTextSize(findViewCached<SeekBar>(ViewIds.seekBar).progress * 2 + 55)
                        findViewCached<StickerView>(ViewIds.stickerView).invalidate()
                    }
                }
            }
        })
        // Selecting a sticker syncs the typeface list and the seek bar to it. The size goes back
        // through (size - 55) / 2 with integer division, so 75 gives progress 10, and an odd size
        // such as 76 also gives 10.
        findViewCached<StickerView>(ViewIds.stickerView)
            .setOnCheckStickerListener {
                if (it is TextSticker) {
                    typefaceAdapter.selectTypeface(it.getTypeface())
                    findViewCached<SeekBar>(ViewIds.seekBar).progress =
                        (it.getTextSize() - 55) / 2
                }
            }
        findViewCached<QMUIAlphaImageButton>(ViewIds.btnTextInput).setOnClickListener {
            showTextInputDialog()
        }
        // Each radio button shows one panel and hides the others; the seek bar and its percent
        // label are always shown or hidden together.
        findViewCached<RadioGroup>(ViewIds.modeGroup)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_txt1 -> {
                        findViewCached<RecyclerView>(ViewIds.typefaceList).setVisibility(View.VISIBLE)
                        findViewCached<LinearLayout>(ViewIds.stickerPanel).setVisibility(View.GONE)
                        findViewCached<SeekBar>(ViewIds.seekBar).setVisibility(View.GONE)
                        findViewCached<TextView>(ViewIds.percentText).setVisibility(View.GONE)
                    }
                    R.id.rb_txt2 -> {
                        findViewCached<RecyclerView>(ViewIds.typefaceList).visibility = View.GONE
                        findViewCached<LinearLayout>(ViewIds.stickerPanel).visibility =
                            View.VISIBLE
                        findViewCached<SeekBar>(ViewIds.seekBar).setVisibility(View.GONE)
                        findViewCached<TextView>(ViewIds.percentText).setVisibility(View.GONE)
                    }
                    R.id.rb_txt3 -> {
                        findViewCached<RecyclerView>(ViewIds.typefaceList).visibility = View.GONE
                        findViewCached<LinearLayout>(ViewIds.stickerPanel).visibility = View.GONE
                        findViewCached<SeekBar>(ViewIds.seekBar).visibility = View.VISIBLE
                        findViewCached<TextView>(ViewIds.percentText).visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
            }
        // Runs last, after typefaceAdapter is assigned, because the worker thread posts its list
        // back to that adapter.
        loadTypefaces()
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_txt

    override fun initView() {
        // When loadPictureExtra returns true, initialization stops here and none of the views are
        // set up.
        if (loadPictureExtra()) return
        requestFlag = intent.getIntExtra("Flag", -1)
        findViewCached<QMUITopBarLayout>(ViewIds.topBar).apply {
            setTitle("文字水印")
            addLeftImageButton(
                R.mipmap.ic_ps_cancel, R.id.top_bar_left_image
            ).setOnClickListener { v: View -> onBackClicked(v) }
            addRightImageButton(
                R.mipmap.ic_ps_sure, R.id.top_bar_right_image
            ).setOnClickListener { v: View -> onConfirmClicked(v) }
            // On a failed load a tip is shown instead of the picture.
            loadBitmap({ bitmap: Bitmap -> showPicture(bitmap) }, {
                showTip(
                    this, "图片错误"
                )
            })
        }
        setupViews()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers saveResult to a later pass of the UI thread, after the ad-closed callback
        // has returned.
        findViewCached<QMUITopBarLayout>(ViewIds.topBar).post { saveResult() }
    }

    // Looks a view up once and keeps it in the cache for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // Lookups that return null are not cached, so a missing id is searched again on each call.
        // Because the cast to T is unchecked, a wrong T surfaces as a ClassCastException at the
        // caller, not here.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    companion object {
        /**
         * A null context starts nothing. The flag is passed as "Flag", so any value other than -1
         * sends the saved picture on to the save screen.
         */
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsTxtActivity>(
                "Picture" to picture,
                "Flag" to flag
            )
        }

        /**
         * The intent carries only the picture string, for callers that launch this screen and wait
         * for its result.
         */
        fun createIntent(context: Context, picture: String): Intent {
            return Intent(context, PsTxtActivity::class.java).apply {
                putExtra(
                    "Picture", picture
                )
            }
        }
    }
}
