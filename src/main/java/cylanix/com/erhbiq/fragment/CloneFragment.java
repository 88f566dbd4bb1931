/*
 * Lets the user pick one of two clone roles by button, stores the pick in selection, and acts on
 * it in onAdClosed() after performAction() has been called. The choice is checked against the
 * shared TransferState. A send in progress blocks the first role and sends the second role to the
 * transmission screen. An active receive blocks the second role.
 */
package cylanix.com.erhbiq.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.activity.clone.CloneNewActivity;
import cylanix.com.erhbiq.activity.clone.CloneOldActivity;
import cylanix.com.erhbiq.activity.clone.CloneTransmissionActivity;
import cylanix.com.erhbiq.ad.AdFragment;
import cylanix.com.erhbiq.util.TransferState;

public class CloneFragment extends AdFragment {
    @BindView(R.id.fl_feed)
    FrameLayout flFeed;

    /**
     * -1 means no choice, 1 is the qib_new button and 2 is the qib_old button. It is not reset
     * after use, so a later onAdClosed() repeats the last choice.
     */
    private int selection = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clone;
    }

    @Override
    protected void initView() {
        bindAdContainer(flFeed);
    }

    @Override
    protected void onAdClosed() {
        int i = selection;
        Intent it;
        // A send counts as in progress only when both sendFiles and sendAddress are non-empty.
        // Example: with selection 2, sendFiles non-empty and sendAddress empty, the send check
        // fails, so receiveState alone decides between the busy toast and CloneOldActivity.
        if (i != -1) {
            if (i == 1) {
                if (!TransferState.sendFiles.isEmpty() && !TransferState.sendAddress.isEmpty()) {
                    Toast.makeText(activity, "正在发送中，请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                }
                it = new Intent(activity, CloneNewActivity.class);
            } else {
                if (i != 2) {
                    return;
                }
                if (!TransferState.sendFiles.isEmpty() && !TransferState.sendAddress.isEmpty()) {
                    it = new Intent(activity, CloneTransmissionActivity.class);
                } else if (TransferState.receiveState == 1) {
                    Toast.makeText(activity, "正在接收中，请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    it = new Intent(activity, CloneOldActivity.class);
                }
            }
            startActivity(it);
        }
    }

    @OnClick({R.id.qib_new, R.id.qib_old})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qib_new:
                selection = 1;
                break;
            case R.id.qib_old:
                selection = 2;
                break;
        }
        performAction();
    }
}
