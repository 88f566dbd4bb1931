/*
 * Entry screen for data transfer between phones, where each button records a mode and shows an ad
 * before anything opens. When the ad closes, onAdClosed reads that mode together with the shared
 * TransferState to choose the next screen or to refuse with a toast. Mode 1 opens the receive page
 * unless a send is in progress. Mode 2 reopens the send progress page if a send is running,
 * refuses while a receive is running, and otherwise opens the sender setup page.
 */
package cylanix.com.erhbiq.activity.clone;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.ad.BaseActivity;
import cylanix.com.erhbiq.util.TransferState;

public final class CloneKtActivity extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * -1 until a button is pressed, then 1 for new phone and 2 for old phone; it is never reset,
     * so a later ad close reuses the last choice.
     */
    private int transferMode = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clone_kt;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("数据传输");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CloneKtActivity.onBackClick(CloneKtActivity.this, view);
            }
        });
        findViewCached(ViewIds.newPhoneButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CloneKtActivity.onNewPhoneClick(CloneKtActivity.this, view);
            }
        });
        findViewCached(ViewIds.oldPhoneButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CloneKtActivity.onOldPhoneClick(CloneKtActivity.this, view);
            }
        });
    }

    private static final void onBackClick(CloneKtActivity activity, View view) {
        activity.finish();
    }

    private static final void onNewPhoneClick(CloneKtActivity activity, View view) {
        activity.transferMode = 1;
        // The receive page is not started here. onAdClosed chooses it from transferMode.
        activity.showAd();
    }

    /**
     * Old phone is the sending side, so onAdClosed routes mode 2 to the sender pages.
     */
    private static final void onOldPhoneClick(CloneKtActivity activity, View view) {
        activity.transferMode = 2;
        activity.showAd();
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        int mode = this.transferMode;
        // With no button pressed yet, an ad closed for any other reason opens nothing.
        if (mode != -1) {
            Intent intent;
            boolean addressEmpty = true;
            if (mode == 1) {
                boolean idle = true;
                // A send counts as running only when files are queued and the address is
                // non-empty; for example, queued files with an empty address still count as idle.
                if (!TransferState.sendFiles.isEmpty()) {
                    CharSequence sendAddress = TransferState.sendAddress;
                    if (sendAddress.length() != 0) {
                        addressEmpty = false;
                    }
                    if (!addressEmpty) {
                        idle = false;
                    }
                }
                // The receive page is refused while this phone is sending.
                if (idle) {
                    intent = new Intent(this.mContext, CloneNewActivity.class);
                } else {
                    Toast.makeText(this.mContext, "正在发送中，请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (mode == 2) {
                boolean idle = true;
                if (!TransferState.sendFiles.isEmpty()) {
                    CharSequence sendAddress = TransferState.sendAddress;
                    if (sendAddress.length() != 0) {
                        addressEmpty = false;
                    }
                    if (!addressEmpty) {
                        idle = false;
                    }
                }
                // A running send takes the user back to its progress page rather than starting
                // another.
                if (!idle) {
                    intent = new Intent(this.mContext, CloneTransmissionActivity.class);
                } else if (TransferState.receiveState == 1) {
                    Toast.makeText(this.mContext, "正在接收中，请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    intent = new Intent(this.mContext, CloneOldActivity.class);
                }
            } else {
                // Any other mode opens nothing.
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * Cached lookup; a missing view is not stored, so it is searched for again on the next call.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View found = findViewById(id);
            if (found != null) {
                map.put(Integer.valueOf(id), found);
                return found;
            }
            return null;
        }
        return view;
    }
}
