package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.startActivity
import cylanix.com.erhbiq.R

class PsCropActivity : PsBaseActivity() {
    companion object {
        fun start(context: Context?, picture: String, flag: Int) {
            context?.startActivity<PsCropActivity>("Picture" to picture, "Flag" to flag)
        }

        fun newIntent(context: Context?, picture: String): Intent =
            Intent(context, PsCropActivity::class.java).putExtra("Picture", picture)
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_save

    override fun initView() {
        if (loadPictureExtra()) return
    }
}
