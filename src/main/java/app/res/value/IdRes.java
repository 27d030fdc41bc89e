package app.res.value;

/**
 * Resource ids kept as mutable statics rather than inlined constants.
 */
public abstract class IdRes {
    public static int idOne = 2131296314;
    public static int idTwo = 2131296439;
    public static int idThree = 2131296815;
    public static int idFour = 2131296957;
    public static int idFive = 2131297289;
    public static int idSix = 2131297345;
    public static int idSeven = 2131297346;
}
