/*
 * Defines two fixed int arrays plus named int positions into them, all set once by the static
 * initializer when the class is first used.
 */
package app.res.ids.attrs;

// 屬性 ID 陣列及其索引
public final class StyleableIds {

    // attrPairIds 中的索引
    public static final int indexZero;

    public static final int indexOne;

    // styleableAttrIds 中的索引
    public static final int offsetZero;

    public static final int offsetOne;

    public static final int indexTwo;

    public static final int indexThree;

    public static final int indexFour;

    public static final int indexFive;

    public static final int indexSix;

    public static final int[] attrPairIds;

    public static final int[] styleableAttrIds;

    static {
        indexZero = 0;
        indexOne = 1;
        offsetZero = 0;
        offsetOne = 1;
        indexTwo = 2;
        indexThree = 3;
        indexFour = 4;
        indexFive = 5;
        indexSix = 6;

        // Two entries, so only positions 0 and 1, as in indexZero and indexOne, are in range;
        // larger positions throw ArrayIndexOutOfBoundsException.
        attrPairIds = new int[]{2130903495, 2130904188};

        // Seven entries, so positions run 0 through 6, the range covered by offsetZero to
        // indexSix.
        styleableAttrIds = new int[]{
                16842931,
                2130903508,
                2130903509,
                2130903510,
                2130903554,
                2130903563,
                2130903564
        };
    }
}
