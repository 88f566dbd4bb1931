package app.res.ids.values;

// 資源 ID 常量
public final class SingleIds {

    public static final int idValue;

    static {
        // Set in the static block, so other classes read this at run time.
        idValue = 2131689696;
    }
}
