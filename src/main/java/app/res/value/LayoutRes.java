package app.res.value;

/**
 * Non-final static resource ids; callers read the value at use time.
 */
public abstract class LayoutRes {
    public static int layoutOne = 2131493063;
    public static int layoutTwo = 2131493179;
}
