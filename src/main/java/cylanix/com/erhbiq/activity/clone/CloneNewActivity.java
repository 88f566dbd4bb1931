/*
 * Receiving side of the phone transfer: once storage permission is present, it reads this device's
 * Wi-Fi IPv4 address, shows it as a QR code, and keeps one receive loop running for the whole
 * process. A connectivity receiver redraws the code whenever the network changes, and
 * ReceiveFileEvent messages on the main thread append to a scrolling log that replaces the connect
 * layout. startReceiving runs again on every resume that has permission, so each of its steps is
 * guarded against repeats. TransferState.receivePageClosed is false while the page exists and true
 * after onDestroy.
 */
package cylanix.com.erhbiq.activity.clone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import common.lib.core.util.permission.PermissionUtils;

import doc.clone.each.model.trans.ReceiveFileEvent;

import com.hjq.permissions.PermissionChecker;
import com.hjq.permissions.XXPermissions;

import com.king.zxing.util.CodeUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.ad.BaseActivity;
import cylanix.com.erhbiq.util.TransferState;

public final class CloneNewActivity extends BaseActivity {
    /**
     * Registered at most once by startReceiving, because of its null check, and unregistered and
     * nulled in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * Keeps the no-network dialog from stacking on repeated connectivity changes; it is reset when
     * the user confirms.
     */
    private boolean dialogShown;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Null until startReceiving; showWifiAddress does nothing while it is null, including calls
     * from the receiver.
     */
    private WifiManager wifiManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clone_new;
    }

    @Override
    protected void initView() {
        // Shared flag, set back to true in onDestroy.
        TransferState.receivePageClosed = false;
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("数据接收");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CloneNewActivity.onBackClick(CloneNewActivity.this, view);
            }
        });
        findViewCached(ViewIds.startReceiveButton).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CloneNewActivity.onStartClick(CloneNewActivity.this, view);
            }
        });
    }

    private static final void onBackClick(CloneNewActivity activity, View view) {
        activity.finish();
    }

    /**
     * Either storage permission lets receiving start, but only WRITE_EXTERNAL_STORAGE is requested
     * here.
     */
    private static final void onStartClick(CloneNewActivity activity, View view) {
        if (PermissionChecker.isGranted(activity.mContext, "android.permission.MANAGE_EXTERNAL_STORAGE") || PermissionChecker.isGranted(activity.mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            activity.startReceiving();
        } else {
            PermissionUtils.request(activity.mContext, activity.getString(R.string.permission_storage),
                    () -> onStartPermissionGranted(activity), "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private static final void onStartPermissionGranted(CloneNewActivity activity) {
        activity.startReceiving();
    }

    private final void registerNetworkReceiver() {
        // Any connectivity change re-reads the address and redraws the QR code, so the code
        // follows network switches.
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent) {
                if (Intrinsics.areEqual(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                    CloneNewActivity.this.showWifiAddress();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.connectivityReceiver, intentFilter);
    }

    /**
     * Called from the start button and from every onResumeCheck, so the thread flag, the
     * visibility check and the receiver null check keep repeats from starting work twice.
     */
    private final void startReceiving() {
        this.wifiManager = getSystemService(WifiManager.class);
        showWifiAddress();
        startReceiveThread();
        // A receive still running from an earlier visit restores the accumulated receiveLog in
        // place of the connect layout.
        if (TransferState.receiveState == 1) {
            if (findViewCached(ViewIds.logScrollView).getVisibility() != View.VISIBLE) {
                findViewCached(ViewIds.connectLayout).setVisibility(View.GONE);
                findViewCached(ViewIds.logScrollView).setVisibility(View.VISIBLE);
                ((TextView) findViewCached(ViewIds.logText)).setText(TransferState.receiveLog);
                // Posted so the scroll runs after the new text is laid out; scrolling at once
                // would stop short of the new bottom.
                findViewCached(ViewIds.logText).post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        CloneNewActivity.scrollRestoredLogDown(CloneNewActivity.this);
                    }
                });
            }
        }
        if (this.connectivityReceiver == null) registerNetworkReceiver();
    }

    private static final void scrollRestoredLogDown(CloneNewActivity activity) {
        ((ScrollView) activity.findViewCached(ViewIds.logScrollView)).fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Shown from onResumeCheck when permission is missing; Cancel closes the page, and the grant
     * action opens the permission settings so the next resume checks again.
     */
    private final void showPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("未授予存储权限，无法进行接收！是否需要去授权？");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.addAction("取消", (dialog, index) -> onPermissionDialogCancel(this, dialog, index));
        builder.addAction("去授权", (dialog, index) -> onPermissionDialogGrant(this, dialog, index));
        builder.show();
    }

    private static final void onPermissionDialogCancel(CloneNewActivity activity, QMUIDialog dialog, int index) {
        dialog.dismiss();
        activity.finish();
    }

    private static final void onPermissionDialogGrant(CloneNewActivity activity, QMUIDialog dialog, int index) {
        dialog.dismiss();
        XXPermissions.startPermissionActivity(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private final void startReceiveThread() {
        // The flag lives in static shared state, so a recreated page does not start a second loop.
        if (TransferState.receiveThreadStarted) {
            return;
        }
        TransferState.receiveThreadStarted = true;
        // receive loop, runs until the process ends
        new Thread(() -> {
            // No exit condition, so the loop keeps calling TransferState.receive after this
            // activity is destroyed.
            while (true) {
                TransferState.receive();
            }
        }).start();
    }

    private final void showWifiAddress() {
        WifiManager wifiManager = this.wifiManager;
        if (wifiManager == null) {
            return;
        }
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        String str = (ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + ((ipAddress >> 24) & 255);
        System.out.println(Intrinsics.stringPlus("WaitingConnection: ", str));
        ((ImageView) findViewCached(ViewIds.qrCodeImage)).setImageBitmap(CodeUtils.createQRCode(str, 800, Color.parseColor("#FF6200EE")));
        if (Intrinsics.areEqual(str, "0.0.0.0") && !this.dialogShown) {
            this.dialogShown = true;
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
            builder.setMessage("请连接发送设备热点或在同一无线网络下，否则无法传输！");
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.addAction("知道了", (dialog, index) -> onNetworkDialogConfirm(this, dialog, index));
            builder.show();
        }
    }

    private static final void onNetworkDialogConfirm(CloneNewActivity activity, QMUIDialog dialog, int index) {
        activity.dialogShown = false;
        dialog.dismiss();
    }

    @Override
    protected void onResumeCheck() {
        super.onResumeCheck();
        // Runs on each resume, so permission granted in settings starts receiving as soon as the
        // user returns.
        if (PermissionChecker.isGranted(this.mContext, "android.permission.MANAGE_EXTERNAL_STORAGE") || PermissionChecker.isGranted(this.mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            startReceiving();
        } else {
            showPermissionDialog();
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

    /**
     * Delivered on the main thread, so views can be changed directly. The first event after the
     * connect layout was visible clears the log, while a restored log is kept and appended to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doReceiveFileEvent(ReceiveFileEvent event) {
        if (findViewCached(ViewIds.logScrollView).getVisibility() != View.VISIBLE) {
            findViewCached(ViewIds.connectLayout).setVisibility(View.GONE);
            findViewCached(ViewIds.logScrollView).setVisibility(View.VISIBLE);
            ((TextView) findViewCached(ViewIds.logText)).setText("");
        }
        ((TextView) findViewCached(ViewIds.logText)).append(event.getInfo());
        // Posted for the same reason as the restore scroll, so the view reaches the line that was
        // just appended.
        findViewCached(ViewIds.logText).post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                CloneNewActivity.scrollReceivedLogDown(CloneNewActivity.this);
            }
        });
    }

    private static final void scrollReceivedLogDown(CloneNewActivity activity) {
        ((ScrollView) activity.findViewCached(ViewIds.logScrollView)).fullScroll(View.FOCUS_DOWN);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // The flag is set even though the receive thread keeps running; the receiver is
        // unregistered because it was registered on this activity.
        TransferState.receivePageClosed = true;
        super.onDestroy();
        if (this.connectivityReceiver != null) {
            unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }
    }
}
