/*
 * Holds one static int, theme, set to a fixed literal resource value.
 */
package app.res.attr;

public abstract class ThemeRes {
    public static int theme = 2131099772;
}
