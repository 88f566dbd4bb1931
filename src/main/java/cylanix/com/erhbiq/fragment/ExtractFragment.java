/*
 * Offers three scan modes on buttons. A tap stores the mode and calls performAction().
 * onAdClosed() later posts startScan, which launches ExtractScanActivity with that mode and then
 * clears the mode to -1. Views are found by id once and kept in views until the view hierarchy is
 * destroyed.
 */
package cylanix.com.erhbiq.fragment;

import android.view.View;
import android.widget.FrameLayout;


import java.util.LinkedHashMap;
import java.util.Map;

import cylanix.com.erhbiq.R;
import cylanix.com.erhbiq.ViewIds;
import cylanix.com.erhbiq.activity.baidu.extract.ExtractScanActivity;
import cylanix.com.erhbiq.ad.AdFragment;

public final class ExtractFragment extends AdFragment {
    public Map<Integer, View> views = new LinkedHashMap<>();
    /**
     * Starts at 1, so an onAdClosed() before any tap starts a mode-1 scan. After a scan it is -1,
     * which means nothing is pending.
     */
    private int mode = 1;

    private static final void startScan(ExtractFragment fragment) {
        int selected = fragment.mode;
        // Only 1, 2 and 3 start a scan. Any other value, including -1, falls through to the reset.
        if (selected != -1 && (selected == 1 || selected == 2 || selected == 3)) {
            ExtractScanActivity.Companion.start(fragment.context, selected);
        }
        fragment.mode = -1;
    }

    /**
     * All three handlers set mode before performAction(), because onAdClosed() reads it.
     */
    private static final void selectFirstMode(ExtractFragment fragment, View view) {
        fragment.mode = 1;
        fragment.performAction();
    }

    private static final void selectSecondMode(ExtractFragment fragment, View view) {
        fragment.mode = 2;
        fragment.performAction();
    }

    private static final void selectThirdMode(ExtractFragment fragment, View view) {
        fragment.mode = 3;
        fragment.performAction();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baidu_extract;
    }

    @Override
    protected void onFirstShow() {
        bindAdContainer((FrameLayout) getCachedView(ViewIds.adContainer));
        final ExtractFragment fragment = this;
        // Each lookup goes through getCachedView, so these views stay cached for later calls such
        // as the post in onAdClosed().
        this.getCachedView(ViewIds.firstModeButton).setOnClickListener(view -> selectFirstMode(fragment, view));
        this.getCachedView(ViewIds.secondModeButton).setOnClickListener(view -> selectSecondMode(fragment, view));
        this.getCachedView(ViewIds.thirdModeButton).setOnClickListener(view -> selectThirdMode(fragment, view));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // The scan is posted on the ad container, so it starts on the UI thread after
        // super.onAdClosed() has returned.
        final ExtractFragment fragment = this;
        this.getCachedView(ViewIds.adContainer).post(() -> startScan(fragment));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy. Clearing them makes the next
        // getCachedView search the new root view.
        clearViews();
    }

    public void clearViews() {
        views.clear();
    }

    /**
     * Returns the cached view for id, or searches the fragment's root view and caches a hit.
     * Misses are not cached. It returns null when there is no root view yet or the id is not
     * found.
     */
    public View getCachedView(int id) {
        View result = views.get(Integer.valueOf(id));
        if (result == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            result = rootView.findViewById(id);
            if (result != null) {
                views.put(Integer.valueOf(id), result);
            } else {
                result = null;
            }
        }
        return result;
    }
}
