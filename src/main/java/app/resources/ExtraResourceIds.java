package app.resources;

/**
 * Values lie above every ResourceIds value; 2131820547 is 0x7f110003.
 */
public abstract class ExtraResourceIds {
    public static int res_7f110003 = 2131820547;
    public static int res_7f110004 = 2131820548;
}
