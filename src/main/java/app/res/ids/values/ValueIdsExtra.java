package app.res.ids.values;

// 資源 ID 常量
public final class ValueIdsExtra {

    public static final int idValue;

    static {
        // Set in the static block, so it is read at run time, not inlined.
        idValue = 2131034354;
    }
}
