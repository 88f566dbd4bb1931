/*
 * Holds three int constants set once by the static initializer on first class use.
 */
package app.res.ids.values;

// 資源 ID 常量
public final class GroupIds {

    public static final int idOne;

    public static final int idTwo;

    public static final int idThree;

    static {
        idOne = 2131427521;
        idTwo = 2131427522;
        idThree = 2131427529;
    }
}
