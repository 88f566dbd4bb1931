package app.res.ids.attrs;

// 資源 ID 常量
public final class AttrIds {

    public static final int idValue;

    static {
        // Set in the static block, so other classes read this at run time rather than inlining it.
        idValue = 2130903303;
    }
}
