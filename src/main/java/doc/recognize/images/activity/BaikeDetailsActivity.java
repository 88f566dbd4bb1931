/*
 * Detail screen for a BaikeModel received as the MODEL parcelable extra. It titles the top bar,
 * loads the image with Glide and builds the content text piece by piece. A missing model closes
 * the screen. Views come from an id-keyed cache that stores only non-null lookups.
 */
package doc.recognize.images.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import cylanix.com.erhbiq.R;

import doc.recognize.images.ad.ModuleAdActivity;
import doc.recognize.images.model.BaikeModel;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BaikeDetailsActivity extends ModuleAdActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baike_details;
    }

    @Override
    protected void initView() {
        // A null model finishes the activity before any view is touched.
        BaikeModel model = (BaikeModel) getIntent().getParcelableExtra("MODEL");
        if (model == null) {
            finish();
            return;
        }

        ((QMUITopBarLayout) findCachedView(R.id.topbar)).setTitle(model.getTitle());
        ((QMUITopBarLayout) findCachedView(R.id.topbar)).addLeftBackImageButton().setOnClickListener(view -> finish());
        // Glide loads the image asynchronously, tied to this activity's lifecycle.
        Glide.with(this).load(model.getImage()).into((ImageView) findCachedView(R.id.image));

        ((TextView) findCachedView(R.id.content)).setText("");
        // The text is cleared and then built only by appends, so order matters. The parts are an
        // optional pinyin line, the title, an optional type directly after the title with no
        // separator, a blank line, the description, another blank line and the base info. With
        // pinyin p, title T, type X, description D and base info B, the text reads p, newline, TX,
        // two newlines, D, two newlines, B.
        CharSequence pinyin = model.getPinyin();
        if (pinyin == null || pinyin.length() == 0) {
            //为空
        } else {
            ((TextView) findCachedView(R.id.content)).append(model.getPinyin() + "\n");
        }

        ((TextView) findCachedView(R.id.content)).append(model.getTitle());
        // An empty type adds nothing, so the title is followed straight by the blank line.
        CharSequence type = model.getType();
        if (type == null || type.length() == 0) {
            //为空
        } else {
            ((TextView) findCachedView(R.id.content)).append(model.getType());
        }

        ((TextView) findCachedView(R.id.content)).append("\n" + "\n" + model.getDes() + "\n" + "\n");
        ((TextView) findCachedView(R.id.content)).append(model.getBaseInfo());
    }

    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(i);
        // On a miss it falls back to findViewById; null results are not stored.
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(i, view);
            }
        }
        return view;
    }
}
