package app.resids;

import net.fast.web.browser.R;

/**
 * Ids of view animations, read from the generated R.
 */
public abstract class AnimIds {
    /** A folder screen sliding in from the end. */
    public static int enter = R.anim.enter;
    /** A folder screen sliding out to the end. */
    public static int exit = R.anim.exit;
    /** The topmost folder screen coming back into view. */
    public static int fragmentEnter = R.anim.fragment_enter;
    /** The topmost folder screen leaving on back. */
    public static int fragmentExit = R.anim.fragment_exit;
    /** A short sideways shake. */
    public static int shake = R.anim.shake;
}
