/*
 * A camera screen that shows a live preview in a container and lets the user set aspect ratio,
 * filter, flash, countdown, grid overlay and front or back lens, then hands a captured or
 * album-picked image to PsActivity and finishes. initView sets up size, filters and clicks, then
 * opens the camera once camera permission is granted, and onResumeCheck reopens it on resume.
 * Size, lens, filter position and countdown are stored in the spName preferences, so the next
 * visit restores them. openCamera rebuilds mCameraView each time, and it stays null until the
 * first posted build runs, so every call on it is null-safe.
 */
package cylanix.com.erhbiq.activity.beauty

import android.Manifest.permission
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.zero.magicshow.core.widget.CameraFocusView
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.widget.CountdownView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import common.lib.core.util.permission.PermissionUtils
import electronic.photo.album.util.PreferencesHelper
import com.hjq.permissions.PermissionChecker
import com.zero.magicshow.core.filter.utils.MagicFilterType
import image.beauty.lib.model.RefreshMainEvent
import org.greenrobot.eventbus.EventBus
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.ad.BaseActivity
import cylanix.com.erhbiq.b.f.FilterAdapter
import cylanix.com.erhbiq.util.image.ImageUtils

@SuppressLint("all")
class CameraActivity : BaseActivity() {
    /**
     * Only 0, 2 and 3 are ever assigned, and the value is persisted under keySize; any other
     * stored value keeps the layout's default frame.
     */
    private var mCameraSize = 0 //0: 9:16, 2: 3:4, 3: 1:1
    /**
     * Seconds to count down before capture; toggleCountdown only ever sets 0 (off) or 3.
     */
    private var mCountDown = 0
    private lateinit var mFilterAdapter: FilterAdapter
    private lateinit var mSpUtils: PreferencesHelper
    private var mCameraView: MagicCameraView2? = null
    private val spName = "sp_camear"
    private val keySize = "camera_size"
    private val keyIsBack = "camera_is_back"
    private val keyFilter = "camera_filter"
    private val keyCountDown = "camera_count_down"

    override fun getLayoutId(): Int {
        return R.layout.activity_ps_camera
    }

    /**
     * initCameraSize must run first because it creates mSpUtils, which initFilterList reads; the
     * lateinit field would throw otherwise. openCamera also needs mFilterAdapter, so it comes
     * after initFilterList.
     */
    override fun initView() {
        initCameraSize()
        initFilterList()
        bindClicks()
        if (PermissionChecker.isGranted(this, permission.CAMERA)) {
            openCamera()
        } else {
            // Without permission, the empty view shows a message and a button that requests the
            // camera permission and opens the camera only after it is granted.
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予相机权限，无法使用", "", "去授权") {
                PermissionUtils.request(mContext, "手机相机拍照", { openCamera() }, permission.CAMERA)
            }
        }
    }

    private fun openCamera() {
        findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
        // Posting defers the build to a later UI-thread turn, normally after layout, so the
        // container's height and width are real numbers for the ratio; for example, 1920 high by
        // 1080 wide gives 1.78.
        findViewById<FrameLayout>(ViewIds.fl_camera_frame).post {
            // Clears any earlier preview so repeated openCamera calls leave just one camera view
            // in the container.
            findViewById<FrameLayout>(ViewIds.fl_camera_container).removeAllViews()
            mCameraView = MagicCameraView2(this@CameraActivity)
            mCameraView?.setZOrderOnTop(false)
            mCameraView?.setRatio(
                findViewById<FrameLayout>(ViewIds.fl_camera_container).height.toFloat() /
                        findViewById<FrameLayout>(ViewIds.fl_camera_container).width
            )
            // With no stored value, the back lens is used.
            mCameraView?.setIsBackCamera(mSpUtils.getBoolean(keyIsBack, true))
            // The saved filter is applied only after the view reports its filters are ready; -1
            // means no filter was chosen.
            mCameraView?.setInitFilterListener {
                val filterPosition = mSpUtils.getInt(keyFilter, -1)
                if (filterPosition != -1) {
                    mCameraView?.setFilter(mFilterAdapter.getItem(filterPosition) as MagicFilterType?)
                }
            }
            // The bitmap is saved on the listener's own thread, while all view changes go through
            // runOnUiThread: first the flash button is reset to off, then the shutter is
            // re-enabled, the editor opens with the saved path, a refresh event is posted and this
            // screen finishes.
            mCameraView?.setTakePhotoListener { bitmap ->
                runOnUiThread {
                    findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected = false
                    findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).setImageResource(R.mipmap.camera_menu_flash_f)
                }
                val picPath = ImageUtils.saveBitmap(this@CameraActivity, bitmap)
                runOnUiThread {
                    findViewById<QMUIAlphaImageButton>(ViewIds.btn_take_photo).isClickable = true
                    // Puts the countdown seconds back on the label after a timed capture.
                    if (mCountDown > 0) {
                        findViewById<CountdownView>(ViewIds.countdown_view).setSecond(mCountDown.toString())
                    }
                    PsActivity.Companion.start(this@CameraActivity, picPath)
                    EventBus.getDefault().post(RefreshMainEvent())
                    finish()
                }
            }
            findViewById<FrameLayout>(ViewIds.fl_camera_container).addView(mCameraView)
        }
    }

    /**
     * Runs on resume, so after the user grants permission elsewhere the preview opens; each call
     * builds a fresh camera view.
     */
    override fun onResumeCheck() {
        super.onResumeCheck()
        if (PermissionChecker.isGranted(this, permission.CAMERA)) {
            openCamera()
        }
    }

    /**
     * Back closes the filter panel first and leaves the screen only when the panel is already
     * hidden.
     */
    override fun handleBack() {
        if (findViewById<ConstraintLayout>(ViewIds.cl_filter_panel).visibility == View.VISIBLE) {
            setControlsVisible(false)
        } else {
            super.handleBack()
        }
    }

    private fun initCameraSize() {
        mSpUtils = PreferencesHelper(this, spName)
        // Only the 1:1 and 3:4 codes change the frame here; 0 keeps the layout's 9:16 default.
        mCameraSize = mSpUtils.getInt(keySize, mCameraSize)
        when (mCameraSize) {
            3 -> setRatioAndIcon(1, 1, R.mipmap.ic_camera_size3)
            2 -> setRatioAndIcon(3, 4, R.mipmap.ic_camera_size2)
            else -> {}
        }
        mCountDown = mSpUtils.getInt(keyCountDown, mCountDown)
        // Only 3 is shown, matching the only non-zero value toggleCountdown stores.
        if (mCountDown == 3) {
            findViewById<CountdownView>(ViewIds.countdown_view).setSecond(mCountDown.toString())
        }
        // A touch hides the filter panel, draws the focus ring at the touch point and asks the
        // engine to focus there, using the focus view's size as the frame; finishFocus runs when
        // the engine calls back.
        findViewById<FrameLayout>(ViewIds.fl_camera_container).setOnTouchListener(OnTouchListener { v: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                setControlsVisible(false)
                // Skips focusing before the first camera view has been built.
                if (mCameraView != null) {
                    findViewById<CameraFocusView>(ViewIds.focus_view).startFocus(event.x, event.y)
                    mCameraView?.cameraEngine2?.focusOnTouch(
                        findViewById<CameraFocusView>(ViewIds.focus_view).getWidth(),
                        findViewById<CameraFocusView>(ViewIds.focus_view).getHeight(),
                        event.x,
                        event.y
                    ) {
                        findViewById<CameraFocusView>(ViewIds.focus_view).finishFocus()
                    }
                }
            }
            // Returning false leaves the touch unconsumed.
            false
        })
    }

    /**
     * If flash is on, performClick runs toggleFlash, which turns it off and hides the panel;
     * otherwise only the panel is hidden.
     */
    private fun toggleCamera() {
        if (findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected) {
            findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).performClick()
        } else {
            setControlsVisible(false)
        }
        // The stored lens flag is the negation of switchCamera's result, so a null view or null
        // result stores true.
        val result = mCameraView != null && mCameraView?.switchCamera() ?: false
        mSpUtils.putBoolean(keyIsBack, !result)
    }

    private fun setControlsVisible(visible: Boolean) {
        if (visible) {
            findViewById<ConstraintLayout>(ViewIds.cl_filter_panel).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(ViewIds.cl_filter_panel).visibility = View.GONE
        }
    }

    private fun toggleFlash() {
        setControlsVisible(false)
        // The button's selected state becomes whatever setFlash returns for the requested state,
        // or false with no engine, so the icon follows the engine and not the tap.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected =
            mCameraView?.cameraEngine2?.setFlash(!findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected) ?: false
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).setImageResource(
            if (findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).isSelected) R.mipmap.camera_menu_flash else R.mipmap.camera_menu_flash_f
        )
    }

    private fun startCapture() {
        setControlsVisible(false)
        // The shutter stays unclickable until the photo listener re-enables it, which blocks
        // repeated captures.
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_take_photo).isClickable = false
        if (mCountDown > 0) {
            // With a countdown, the photo is taken by the countdown listener set in bindClicks
            // when the count ends.
            findViewById<CountdownView>(ViewIds.countdown_view).start(mCountDown)
        } else {
            mCameraView?.cameraEngine2?.takePhoto()
        }
    }

    private fun toggleCountdown() {
        setControlsVisible(false)
        if (mCountDown == 0) {
            mCountDown = 3
            findViewById<CountdownView>(ViewIds.countdown_view).setSecond("3")
        } else {
            mCountDown = 0
            findViewById<CountdownView>(ViewIds.countdown_view).setSecond("")
        }
        // The new value is saved at once, so initCameraSize restores it next time.
        mSpUtils.putInt(keyCountDown, mCountDown)
    }

    private fun bindClicks() {
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_size).setOnClickListener { showSizeMenu() }
        findViewById<QMUIAlphaTextView>(ViewIds.btn_countdown).setOnClickListener { toggleCountdown() }
        // take the photo once the countdown has finished
        findViewById<CountdownView>(ViewIds.countdown_view).setListener { mCameraView?.cameraEngine2?.takePhoto() }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_flash).setOnClickListener { toggleFlash() }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_switch_camera).setOnClickListener { toggleCamera() }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_back).setOnClickListener { handleBack() }

        // A picked image opens in the editor and this screen finishes; if nothing is picked,
        // nothing happens.
        val pickerPicture = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                PsActivity.Companion.start(this@CameraActivity, result.firstPath)
                finish()
            }
        }
        findViewById<QMUIAlphaTextView>(ViewIds.btn_album).setOnClickListener {
            setControlsVisible(false)
            pickerPicture.launch(
                MediaPickerParameter()
                    .statusThemeDark()
                    .pageColor(ContextCompat.getColor(mContext, R.color.topBar))
            )
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_take_photo).setOnClickListener { startCapture() }
        findViewById<QMUIAlphaTextView>(ViewIds.btn_filter).setOnClickListener {
            // The filter button toggles the panel's visibility.
            setControlsVisible(findViewById<ConstraintLayout>(ViewIds.cl_filter_panel).visibility != View.VISIBLE)
        }
        findViewById<QMUIAlphaTextView>(ViewIds.btn_grid).setOnClickListener {
            // The grid button toggles the grid image between visible and gone.
            findViewById<ImageView>(ViewIds.iv_wg).visibility =
                if (findViewById<ImageView>(ViewIds.iv_wg).visibility == View.GONE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows a popup under the size button with three ratio actions; each one ignores a choice
     * equal to the current size, and otherwise saves the code and applies the layout.
     */
    private fun showSizeMenu() {
        setControlsVisible(false)
        QMUIPopups.quickAction(
            mContext,
            QMUIDisplayHelper.dp2px(mContext, 60),
            QMUIDisplayHelper.dp2px(mContext, 70)
        ).borderColor(Color.WHITE).bgColor(Color.WHITE).radius(QMUIDisplayHelper.dp2px(mContext, 5)).skinManager(QMUISkinManager.defaultInstance(mContext)).shadow(false).apply {
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size1)
                onClick { quickAction, action, pos ->
                    quickAction.dismiss()
                    if (mCameraSize != 0) {
                        mCameraSize = 0
                        mSpUtils.putInt(keySize, mCameraSize)
                        setRatio916()
                    }
                }
            })
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size2)
                onClick { quickAction, action, pos ->
                    quickAction.dismiss()
                    if (mCameraSize != 2) {
                        mCameraSize = 2
                        mSpUtils.putInt(keySize, mCameraSize)
                        setRatioAndIcon(3, 4, R.mipmap.ic_camera_size2)
                    }
                }
            })
            addAction(QMUIQuickAction.Action().apply {
                icon(R.mipmap.ic_camera_size3)
                onClick { quickAction, action, pos ->
                    quickAction.dismiss()
                    if (mCameraSize != 3) {
                        mCameraSize = 3
                        mSpUtils.putInt(keySize, mCameraSize)
                        setRatioAndIcon(1, 1, R.mipmap.ic_camera_size3)
                    }
                }
            })

        }.show(findViewById<QMUIAlphaImageButton>(ViewIds.btn_size))
    }

    /**
     * The preview ratio is h over w; for 3:4 that is 4/3, about 1.33. The frame is tied to the
     * parent's top and bottom (0 is the parent id), gets dimensionRatio "w:h", and has height 0 so
     * ConstraintLayout derives the height from the width.
     */
    private fun setRatioAndIcon(w: Int, h: Int, res: Int) {
        mCameraView?.setRatio(h.toFloat() / w)
        val lp = findViewById<FrameLayout>(ViewIds.fl_camera_frame).layoutParams as ConstraintLayout.LayoutParams
        lp.topToTop = 0
        lp.bottomToBottom = 0
        lp.dimensionRatio = "$w:$h"
        lp.height = 0
        findViewById<FrameLayout>(ViewIds.fl_camera_frame).layoutParams = lp
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_size).setImageResource(res)
    }

    /**
     * Here only the top is anchored, because -1 clears the bottom constraint, so the 9:16 frame
     * hangs from the top; the preview ratio is 16/9, about 1.78.
     */
    private fun setRatio916() {
        mCameraView?.setRatio(16f / 9)
        val lp = findViewById<FrameLayout>(ViewIds.fl_camera_frame).layoutParams as ConstraintLayout.LayoutParams
        lp.topToTop = 0
        lp.bottomToBottom = -1
        lp.dimensionRatio = "9:16"
        lp.height = 0
        findViewById<FrameLayout>(ViewIds.fl_camera_frame).layoutParams = lp
        findViewById<QMUIAlphaImageButton>(ViewIds.btn_size).setImageResource(R.mipmap.ic_camera_size1)
    }

    private fun initFilterList() {
        // The saved position, or -1 for none, is handed to the adapter as the starting selection.
        val sp = mSpUtils.getInt(keyFilter, -1)
        mFilterAdapter = FilterAdapter(sp)
        mFilterAdapter.setOnItemClickListener { _, _, position ->
            if (mFilterAdapter.select(position)) {
                mCameraView?.setFilter(mFilterAdapter.getItem(position) as MagicFilterType?)
                findViewById<QMUIRadiusImageView2>(ViewIds.iv_no_filter_mark).visibility = View.GONE
                mSpUtils.putInt(keyFilter, position)
            }
        }
        findViewById<RecyclerView>(ViewIds.recycler_filter).setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        (findViewById<RecyclerView>(ViewIds.recycler_filter).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(ViewIds.recycler_filter).setAdapter(mFilterAdapter)
        // A saved filter means the no-filter mark starts hidden.
        if (sp != -1) {
            findViewById<QMUIRadiusImageView2>(ViewIds.iv_no_filter_mark).visibility = View.GONE
        }
        // No filter clears the adapter selection with -1, sets the NONE filter, shows the mark and
        // stores -1, so the next visit starts unfiltered.
        findViewById<QMUIRadiusImageView2>(ViewIds.iv_no_filter).setOnClickListener {
            findViewById<QMUIRadiusImageView2>(ViewIds.iv_no_filter_mark).visibility = View.VISIBLE
            mFilterAdapter.select(-1)
            mCameraView?.setFilter(MagicFilterType.NONE)
            mSpUtils.putInt(keyFilter, -1)
        }
    }
}
