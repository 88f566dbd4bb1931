/*
 * Binds CloneFragment to its inflated view: it fills flFeed and routes clicks on qib_new and
 * qib_old to the fragment's onClick. unbind() releases the field and the target reference.
 */
package cylanix.com.erhbiq.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cylanix.com.erhbiq.R;

public class CloneFragment_ViewBinding implements Unbinder {
    private CloneFragment target;

    public CloneFragment_ViewBinding(final CloneFragment target, View view) {
        this.target = target;
        // The findRequired lookups throw if the id is missing from the layout, so fl_feed, qib_new
        // and qib_old must all be present.
        target.flFeed = Utils.findRequiredViewAsType(view, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
        View view2 = Utils.findRequiredView(view, R.id.qib_new, "method 'onClick'");
        // Debouncing listeners drop further clicks until the main thread has handled the first, so
        // a quick double tap calls onClick once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view3 = Utils.findRequiredView(view, R.id.qib_old, "method 'onClick'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The click listeners stay on the views; only the references held here are cleared.
        target.flFeed = null;
        target = null;
    }
}
