package cylanix.com.erhbiq.activity.baidu.extract

import android.content.Context
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ad.BaseActivity

class ExtractScanActivity : BaseActivity() {
    companion object {
        fun start(context: Context?, mode: Int) {
            context?.startActivity<ExtractScanActivity>("Mode" to mode)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_save

    override fun initView() {
    }
}
