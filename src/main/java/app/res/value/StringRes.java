package app.res.value;

/**
 * A resource id in a non-final field, read at each use.
 */
public abstract class StringRes {
    public static int stringOne = 2131820544;
}
