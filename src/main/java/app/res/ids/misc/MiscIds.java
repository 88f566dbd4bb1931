package app.res.ids.misc;

// 資源 ID 常量
public final class MiscIds {

    public static final int idValue;

    static {
        // Set in the static block, so this is not a compile-time constant and other classes read
        // it at run time.
        idValue = 2130903207;
    }
}
