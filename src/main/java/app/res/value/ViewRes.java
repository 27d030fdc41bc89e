/*
 * Holds eight static int fields, dimenOne to dimenEight, each a fixed literal rather than a value
 * read from R.
 */
package app.res.value;

public abstract class ViewRes {
    public static int dimenOne = 2131165358;
    public static int dimenTwo = 2131165402;
    public static int dimenThree = 2131165403;
    public static int dimenFour = 2131165409;
    public static int dimenFive = 2131165410;
    public static int dimenSix = 2131165783;
    public static int dimenSeven = 2131165784;
    public static int dimenEight = 2131165785;
}
