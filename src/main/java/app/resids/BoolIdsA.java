/*
 * Ten resource ids held as public static ints in strictly ascending order, so no two fields share
 * a value.
 */
package app.resids;

/**
 * Resource ids.
 */
public abstract class BoolIdsA {
    /**
     * The field is not final, so it is set when the class is initialized and any code may reassign
     * it. Readers get its current value at run time rather than a copy inlined into their class,
     * and it cannot be used as a switch case label.
     */
    public static int boolEntryOne = 0x7f050029;
    public static int boolEntryTwo = 0x7f050036;
    public static int boolEntryThree = 0x7f050051;
    public static int boolEntryFour = 0x7f0500ac;
    public static int boolEntryFive = 0x7f0500af;
    public static int boolEntrySix = 0x7f05010f;
    public static int boolEntrySeven = 0x7f050111;
    public static int boolEntryEight = 0x7f050146;
    public static int boolEntryNine = 0x7f05014a;
    public static int boolEntryTen = 0x7f05014c;
}
