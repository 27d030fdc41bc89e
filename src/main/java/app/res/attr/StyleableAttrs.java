/*
 * Holds shared static int constants: nineteen index fields with values from 0 to 13, and nine int
 * arrays named after the widget or style each serves. None is final, so any code can reassign
 * them.
 */
package app.res.attr;

public abstract class StyleableAttrs {
    public static int indexI = 0;
    public static int indexJ = 1;
    public static int indexK = 2;
    public static int indexL = 3;
    public static int indexM = 4;
    public static int indexN = 5;
    public static int indexO = 6;
    /**
     * indexQ through indexU restart at 2 and repeat the values of indexK through indexO. The run
     * then climbs to 13 at indexB.
     */
    public static int indexQ = 2;
    public static int indexR = 3;
    public static int indexS = 4;
    public static int indexT = 5;
    public static int indexU = 6;
    public static int indexV = 7;
    public static int indexW = 8;
    public static int indexX = 9;
    public static int indexY = 10;
    public static int indexZ = 11;
    public static int indexA = 12;
    public static int indexB = 13;
    /**
     * Every array lists its values in ascending order. Keep that order when editing, because
     * Android's styled-attribute lookups expect sorted attribute arrays. toolbarAttrs and
     * dialogAttrs share their first value.
     */
    public static int[] toolbarAttrs = new int[]{16843173, 16843551, 16844359, 2130903106, 2130903585};
    public static int[] drawerAttrs = new int[]{2130903584, 2130903946};
    public static int[] searchViewAttrs = new int[]{16842931, 2130903595, 2130903596, 2130903597, 2130903645, 2130903658, 2130903659};
    public static int[] tabLayoutAttrs = new int[]{2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493};
    public static int[] chipAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903485, 2130903494, 2130903495, 2130903496, 2130904095};
    public static int[] textAppearanceAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] dialogAttrs = new int[]{16843173, 16844052};
    public static int[] switchAttrs = new int[]{2130903098, 2130903272, 2130903273, 2130903788, 2130903883, 2130903884, 2130904098};
    public static int[] cardAttrs = new int[]{16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 2130903600, 2130903601, 2130903602, 2130903657, 2130903666, 2130903667, 2130903668};
}
