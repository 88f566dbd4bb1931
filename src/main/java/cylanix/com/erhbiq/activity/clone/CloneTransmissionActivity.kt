/*
 * Shows one row per path in TransferState.sendFiles and starts the send. Each row reads its status
 * from TransferState.sendStatus at the same position, so the list and the status array must stay
 * in the same order. The send thread posts progress as a TransmissionStatusModel and every other
 * change as a SendFileEvent. Both handlers run on the main thread and only redraw the row at the
 * event's position.
 */
package cylanix.com.erhbiq.activity.clone

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ViewIds
import cylanix.com.erhbiq.ad.BaseActivity
import cylanix.com.erhbiq.util.TransferState
import doc.clone.each.model.trans.SendFileEvent
import doc.clone.each.model.trans.TransmissionStatusModel
import doc.clone.each.model.trans.TransmissionType
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Lists the files being sent and the status of each; the send itself runs on TransferState's
 * thread, so leaving and reopening this page neither stops nor repeats it.
 */
class CloneTransmissionActivity : BaseActivity() {
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_transmission) {
        override fun convert(holder: BaseViewHolder, item: String) {
            // getOrNull gives null for a file whose turn hasn't come yet, so its row reads
            // waiting. getItemPosition finds the first equal path, so a path listed twice shows
            // the first one's status in both rows.
            val status = TransferState.sendStatus.getOrNull(getItemPosition(item))
            holder.setText(R.id.name_text, File(item).name)
            holder.setText(R.id.status_text, when (status?.type) {
                TransmissionType.SENDING -> "正在发送"
                // For example, 3 MB sent of a 10 MB file shows 30%.
                TransmissionType.PROGRESS -> "${status?.progress}%"
                TransmissionType.SUCCESS -> "发送成功"
                TransmissionType.FAIL -> "发送失败"
                else -> "等待发送"
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_clone_transmission

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("数据发送")
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // The list is the same object the running send reads; the send thread later swaps
        // sendFiles for a new empty list without touching this one.
        adapter.setList(TransferState.sendFiles)
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = LinearLayoutManager(this@CloneTransmissionActivity)
            adapter = this@CloneTransmissionActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Returns at once while an earlier send is still alive, so reopening the page shows that
        // send's progress rather than starting another.
        TransferState.startSend()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendFileEvent(event: SendFileEvent) {
        // Redraws just the one row whose status changed; its text comes from sendStatus in
        // convert().
        adapter.notifyItemChanged(event.position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTransmissionStatus(event: TransmissionStatusModel) {
        adapter.notifyItemChanged(event.position)
    }
}
