package cylanix.com.erhbiq.adapter.beauty;

import cylanix.com.erhbiq.b.f.FilterAdapter;

/**
 * The filter editor's list: the filters with none selected.
 */
public class FilterAdapter2 extends FilterAdapter {
    public FilterAdapter2() {
        super(-1);
    }
}
