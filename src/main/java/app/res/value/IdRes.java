/*
 * Gathers view id values under one class. The first seven fields hold fixed int literals, and
 * every other field copies an id from the generated R.id class of net.fast.web.browser when this
 * class is initialized.
 */
package app.res.value;

import net.fast.web.browser.R;

public abstract class IdRes {
    /**
     * These are literals, so unlike the fields from BADGE onward they do not follow a regenerated
     * R.id.
     */
    public static int idOne = 2131296314;
    public static int idTwo = 2131296439;
    public static int idThree = 2131296815;
    public static int idFour = 2131296957;
    public static int idFive = 2131297289;
    public static int idSix = 2131297345;
    public static int idSeven = 2131297346;
    public static int BADGE = R.id.BADGE;
    public static int ICON = R.id.ICON;
    public static int NAME = R.id.NAME;
    public static int TITLE = R.id.TITLE;
    /**
     * The card, fileType, photo, simpleCard, textCard and weather fields mirror their R.id names
     * one for one.
     */
    public static int cardIcon = R.id.cardIcon;
    public static int cardInitial = R.id.cardInitial;
    public static int cardName = R.id.cardName;
    public static int cardTemperature = R.id.cardTemperature;
    public static int closeButtonId = R.id.closeButtonId;
    public static int contentFrameId = R.id.contentFrameId;
    public static int fileTypeCard = R.id.fileTypeCard;
    public static int fileTypeIcon = R.id.fileTypeIcon;
    public static int fileTypeLabel = R.id.fileTypeLabel;
    public static int photoAdd = R.id.photoAdd;
    public static int photoImage = R.id.photoImage;
    public static int photoOverlay = R.id.photoOverlay;
    public static int simpleCardIcon = R.id.simpleCardIcon;
    public static int simpleCardTitle = R.id.simpleCardTitle;
    public static int textCardIcon = R.id.textCardIcon;
    public static int textCardTitle = R.id.textCardTitle;
    public static int weatherIcon = R.id.weatherIcon;
    public static int weatherTemperature = R.id.weatherTemperature;
    public static int weatherTitle = R.id.weatherTitle;
}
