/*
 * The pick button asks the media picker for one image, whose result (request code 1) goes to
 * readAddress(). readAddress() decodes a QR code from it and, on success, opens the picker again
 * for up to 100 images. That second result goes to send(), which hands the paths and address to
 * TransferState and switches to the transmission screen. A cancelled pick does nothing, and a
 * picture with no QR code leaves the address unchanged.
 */
package cylanix.com.erhbiq.activity.clone

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.king.zxing.util.CodeUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.ad.BaseActivity
import cylanix.com.erhbiq.util.TransferState

/**
 * Sending side of a transfer: reads the receiver's address from its QR code, then the files to
 * send, and opens CloneTransmissionActivity. No camera here: the QR code is read from a picture.
 */
class CloneOldActivity : BaseActivity() {
    private var pickLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    /**
     * Empty until a QR code is read; send() copies it into TransferState.sendAddress.
     */
    private var address = ""

    override fun getLayoutId(): Int = R.layout.activity_clone_old

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("数据发送")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // request code 1: the QR picture, 2: the files to send
        pickLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker && result.requestCode == 1) {
                readAddress(result.firstPath)
            } else if (result.isPicker) {
                // Any other picked result is the file pick, since only request codes 1 and 2 are
                // launched here.
                send(result)
            }
        }
        findViewById<View>(R.id.pick_code_button).setOnClickListener {
            pickLauncher?.launch(MediaPickerParameter().image().max(1).requestCode(1))
        }
    }

    private fun readAddress(path: String) {
        val text = CodeUtils.parseQRCode(path)
        // A null or blank decode shows a tip and returns, so the file picker opens only once an
        // address is known.
        if (text.isNullOrBlank()) {
            showTip(findViewById(ViewIds.topBar), "未识别到二维码")
            return
        }
        // Trimmed because the sender connects to this text as a host.
        address = text.trim()
        findViewById<TextView>(R.id.content).text = "接收设备：$address\n请选择要发送的图片"
        pickLauncher?.launch(MediaPickerParameter().image().max(100).requestCode(2))
    }

    private fun send(result: MediaPickerResult) {
        // The paths and address are passed through static fields, since the transmission screen
        // reads no extras; TransferState.send() resets both when it ends.
        TransferState.sendFiles = result.data.map { it.path }
        TransferState.sendAddress = address
        startActivity(Intent(this, CloneTransmissionActivity::class.java))
        // Finished so that going back from the transmission screen does not return here.
        finish()
    }
}
