/*
 * Binds ImageEditFragment to its inflated view. It fills rvFun, flFeed and rv, and sends clicks on
 * qib1, qib2 and qib_add to the fragment's onClick, which tells them apart by view id. unbind()
 * clears the three fields and the target.
 */
package cylanix.com.erhbiq.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cylanix.com.erhbiq.R;

public class ImageEditFragment_ViewBinding implements Unbinder {
    private ImageEditFragment target;

    public ImageEditFragment_ViewBinding(final ImageEditFragment target, View view) {
        this.target = target;
        // Each required lookup throws if its id is absent or the view has another type, so the
        // layout must provide all six ids.
        target.rvFun = Utils.findRequiredViewAsType(view, R.id.rv_fun, "field 'rvFun'", RecyclerView.class);
        target.flFeed = Utils.findRequiredViewAsType(view, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
        target.rv = Utils.findRequiredViewAsType(view, R.id.rv, "field 'rv'", RecyclerView.class);
        View view2 = Utils.findRequiredView(view, R.id.qib1, "method 'onClick'");
        // Debouncing listeners drop further clicks until the main thread has handled the first, so
        // a quick double tap does not run onClick twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view3 = Utils.findRequiredView(view, R.id.qib2, "method 'onClick'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view4 = Utils.findRequiredView(view, R.id.qib_add, "method 'onClick'");
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The click listeners stay on the views after unbinding; only the references held here are
        // released.
        target.rvFun = null;
        target.flFeed = null;
        target.rv = null;
        target = null;
    }
}
