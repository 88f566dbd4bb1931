/*
 * Opens the media picker as soon as the screen is set up and passes the picked picture to
 * recognize. recognize shows a loading state and calls RecognitionClient on a worker thread. It
 * then switches back to the UI thread to hide the loading state, start the result screen and close
 * this one.
 */
package cylanix.com.erhbiq.activity.baidu.extract

import android.content.Context
import android.content.Intent
import com.baidu.ai.RecognitionClient
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import doc.recognize.images.activity.BaikeActivity
import doc.recognize.images.activity.BaikeDetailsActivity
import doc.recognize.images.model.BaikeModel
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.ad.BaseActivity

/**
 * Takes a picture from the media picker (there is no camera scan) and sends it to the recognition
 * service of the mode: 1 text and 3 colours answer with text (BaikeActivity), 2 objects with an
 * encyclopedia entry (BaikeDetailsActivity). A cancelled pick closes the screen.
 */
class ExtractScanActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, mode: Int) {
            context?.startActivity<ExtractScanActivity>("Mode" to mode)
        }
    }

    private var mode = 1

    override fun getLayoutId(): Int = R.layout.activity_extract_scan

    override fun initView() {
        mode = intent.getIntExtra("Mode", 1)
        // mode must be 1 to 3, because mode - 1 indexes the three titles.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle(arrayOf("文字识别", "识物百科", "颜色提取")[mode - 1])
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // Registered and launched at once; this result callback is the only path to recognize.
        registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) recognize(result.firstPath) else finish()
        }.launch(MediaPickerParameter().image())
    }

    private fun recognize(path: String) {
        showLoading("识别中")
        thread {
            val client = RecognitionClient(path)
            // These client calls run off the UI thread, inside thread.
            val result = if (mode == 2) {
                val entry = client.identify()
                // A null entry leaves model null, and the detail screen then receives a null MODEL
                // extra.
                val model = entry?.let { BaikeModel(it.getString("title"), path, it.getString("pinyin"),
                    it.getString("type"), it.getString("des"), it.getString("baseInfo")) }
                Intent(this, BaikeDetailsActivity::class.java).putExtra("MODEL", model)
            } else {
                Intent(this, BaikeActivity::class.java).putExtra("Content", if (mode == 1) client.text() else client.colours())
            }
            // Views and activity starts must be handled on the UI thread, so the finished Intent
            // is handed back here.
            runOnUiThread {
                hideLoading()
                startActivity(result)
                // Closing after the start means that back from the result screen skips this one.
                finish()
            }
        }
    }
}
