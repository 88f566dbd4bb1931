package cylanix.com.erhbiq.activity.clone

import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.ad.BaseActivity

class CloneTransmissionActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_ps_save

    override fun initView() {
    }
}
