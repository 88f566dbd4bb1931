/*
 * Screen that shows the text passed in the Content intent extra, under a QMUI top bar with a back
 * button, and closes itself when there is no text. Views are looked up through a small cache keyed
 * by id.
 */
package doc.recognize.images.activity;

import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import cylanix.com.erhbiq.R;

import doc.recognize.images.ad.ModuleAdActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BaikeActivity extends ModuleAdActivity {
    /**
     * Views already found, keyed by id; only non-null lookups are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baike;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(R.id.topbar)).addLeftBackImageButton().setOnClickListener(view -> finish());

        String content = getIntent().getStringExtra("Content");
        // Null or empty content finishes the activity right away; the back button was already
        // wired before this check.
        if (content == null || content.length() == 0) {
            finish();
            return;
        }

        ((TextView) findCachedView(R.id.content)).setText(content);
    }

    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(i);
        // On a miss it calls findViewById. A null result is not cached, so an id absent from the
        // layout is searched again on every call.
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(i, view);
            }
        }
        return view;
    }
}
