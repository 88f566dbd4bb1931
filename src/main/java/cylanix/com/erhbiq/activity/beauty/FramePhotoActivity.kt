package cylanix.com.erhbiq.activity.beauty

import android.content.Context
import android.content.Intent
import cylanix.com.erhbiq.R
import cylanix.com.erhbiq.entity.ParamsModel

class FramePhotoActivity : PsBaseActivity() {
    companion object {
        fun startActivityFor(context: Context?, picture: String, model: ParamsModel): Intent =
            Intent(context, FramePhotoActivity::class.java).putExtra("Picture", picture).putExtra("Model", model)
    }

    override fun getLayoutId(): Int = R.layout.activity_ps_save

    override fun initView() {
        if (loadPictureExtra()) return
    }
}
