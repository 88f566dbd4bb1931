/*
 * Adapts a list of format names to a plain list view, with one padded TextView per entry built in
 * code and no layout file. Positions double as item ids.
 */
package cylanix.com.erhbiq.adapter.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

/**
 * The output formats listed in the format popup.
 */
public class FormatAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> formats;

    public FormatAdapter(Context context, List<String> formats) {
        this.context = context;
        this.formats = formats;
    }

    @Override
    public int getCount() {
        return formats.size();
    }

    @Override
    public String getItem(int position) {
        return formats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is offered; the cast holds because every view this
        // adapter returns is a TextView.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        // 8 dp on every side, converted for the screen's density; for example, this is 16 px at
        // density 2.
        int padding = QMUIDisplayHelper.dp2px(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setText(getItem(position));
        return view;
    }
}
