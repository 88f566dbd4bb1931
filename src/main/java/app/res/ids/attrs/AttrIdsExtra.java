package app.res.ids.attrs;

// 資源 ID 常量
public final class AttrIdsExtra {

    public static final int idValue;

    static {
        // Set in the static block, so this is not a compile-time constant; other classes read it
        // at run time.
        idValue = 2131755806;
    }
}
