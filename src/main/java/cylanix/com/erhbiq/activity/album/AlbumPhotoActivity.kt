/*
 * Lists the photos of one album folder under the app's files directory in a three-column grid, and
 * adds more from the media picker. The folder name arrives as an extra from start. The companion
 * folder function gives the same path to this screen and to deleteFolder. Picked files are copied
 * into the folder, and then loadPhotos lists it again.
 */
package cylanix.com.erhbiq.activity.album

import android.content.Context
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import kotlinx.android.synthetic.main.activity_album_photo.*
import org.jetbrains.anko.startActivity
import java.io.File
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ad.BaseActivity
import cylanix.com.erhbiq.util.image.FileNameUtils

/**
 * The photos of one private album: copies kept in the app's own storage, in the album's folder.
 */
class AlbumPhotoActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, folderName: String, type: Int) {
            context?.startActivity<AlbumPhotoActivity>("FolderName" to folderName, "Type" to type)
        }

        /** Where the album's photos are kept. */
        fun folder(context: Context, folderName: String): File = File(context.filesDir, "album/$folderName")

        /** Clears the photos of a deleted album. */
        fun deleteFolder(context: Context, folderName: String) {
            folder(context, folderName).deleteRecursively()
        }
    }

    private lateinit var folder: File
    private var pickLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_icon) {
        override fun convert(holder: BaseViewHolder, item: String) {
            // Glide loads each item as a file path.
            Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_icon))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_album_photo

    override fun initView() {
        val folderName = intent.getStringExtra("FolderName") ?: ""
        // Creates the folder on first use so that listFiles and the copies below have a place to
        // go.
        folder = folder(this, folderName).apply { mkdirs() }
        top_bar.setTitle(folderName)
        top_bar.addLeftBackImageButton().setOnClickListener { finish() }
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
        pickLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            result.data.forEach { FileNameUtils.copy(it.path, File(folder, FileNameUtils.createFileName() + "_" + File(it.path).name).path) }
            // Runs after every return from the picker; a cancelled pick copies nothing and only
            // lists the folder again.
            loadPhotos()
        }
        // Allows up to nine pictures per pick.
        btn_add.setOnClickListener { pickLauncher?.launch(MediaPickerParameter().image().max(9)) }
        loadPhotos()
    }

    private fun loadPhotos() {
        // listFiles gives null when the folder can't be listed, and orEmpty turns that into an
        // empty grid. Files show oldest modified first.
        adapter.setList(folder.listFiles().orEmpty().sortedBy { it.lastModified() }.map { it.path })
    }
}
