/*
 * Holds two int constants set once by its static initializer.
 */
package app.res.ids.values;

// 資源 ID 常量
public final class ValueIds {

    public static final int idFirst;

    public static final int idSecond;

    static {
        idFirst = 2130903098;
        idSecond = 2130903672;
    }
}
