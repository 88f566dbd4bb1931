package cylanix.com.erhbiq.activity.album

import android.content.Context
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ad.BaseActivity

class AlbumPhotoActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, folderName: String, type: Int) {
            context?.startActivity<AlbumPhotoActivity>("FolderName" to folderName, "Type" to type)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_save

    override fun initView() {
    }
}
