/*
 * Hosts three tab fragments in one container, plus buttons that open the editing screens. initView
 * adds every tab hidden, then showTab shows one tab and hides the others. The frame and mask
 * buttons launch the media picker through one shared launcher with request codes 1 and 2. The
 * result callback opens the matching editor with the first picked path. The compress and clone
 * buttons start their screens directly.
 */
package cylanix.com.erhbiq;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;

import cylanix.com.erhbiq.activity.beauty.FrameActivity;
import cylanix.com.erhbiq.activity.beauty.MaskActivity;
import cylanix.com.erhbiq.activity.beauty.PsCompressActivity;
import cylanix.com.erhbiq.activity.clone.CloneKtActivity;
import cylanix.com.erhbiq.ad.BaseActivity;
import cylanix.com.erhbiq.fragment.CloneFragment;
import cylanix.com.erhbiq.fragment.ExtractFragment;
import cylanix.com.erhbiq.fragment.ImageEditFragment;

/**
 * Start screen: the image-edit, extract and transfer tabs, and the screens no tab opens.
 */
public class MainActivity extends BaseActivity {
    /**
     * Created once per activity object. showTab indexes this array, so the tab buttons' indexes 0
     * to 2 follow this order.
     */
    private final Fragment[] tabs = {new ImageEditFragment(), new ExtractFragment(), new CloneFragment()};
    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) {
            transaction.add(R.id.fragment_container, tab).hide(tab);
        }
        // commitNow adds the fragments synchronously, so the showTab call just after finds them
        // already attached.
        transaction.commitNow();
        showTab(0);
        findViewById(R.id.tab_edit).setOnClickListener(v -> showTab(0));
        findViewById(R.id.tab_extract).setOnClickListener(v -> showTab(1));
        findViewById(R.id.tab_clone).setOnClickListener(v -> showTab(2));
        // The picture editors open on a picture picked first, as the image-edit tab does.
        pickerLauncher = registerForActivityResult(new MediaPickerContract(), result -> {
            // A cancelled or empty pick opens nothing.
            if (result.isPicker()) {
                // Request code 1 opens FrameActivity; any other code, here 2, opens MaskActivity.
                Class<?> editor = result.getRequestCode() == 1 ? FrameActivity.class : MaskActivity.class;
                startActivity(new Intent(this, editor).putExtra("Picture", result.getFirstPath()));
            }
        });
        findViewById(R.id.entry_frame).setOnClickListener(v ->
                pickerLauncher.launch(new MediaPickerParameter().image().requestCode(1)));
        findViewById(R.id.entry_mask).setOnClickListener(v ->
                pickerLauncher.launch(new MediaPickerParameter().image().requestCode(2)));
        findViewById(R.id.entry_compress).setOnClickListener(v ->
                startActivity(new Intent(this, PsCompressActivity.class)));
        findViewById(R.id.entry_clone).setOnClickListener(v ->
                startActivity(new Intent(this, CloneKtActivity.class)));
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commitNow();
    }
}
