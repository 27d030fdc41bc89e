/*
 * Builds one AlertDialog per call from the gift's title and description and shows it at once;
 * nothing is kept between calls.
 */
package popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prisario.appwall.GiftEntity;

import appwall.AppWallManager;
import net.fast.web.browser.R;

/**
 * A dialog promoting one gift. Install opens the gift's download page; closeListener runs when
 * the dialog goes away, whichever button closed it.
 */
public final class GiftPopup {

    private GiftPopup() {
    }

    public static void show(Activity activity, final GiftEntity gift, final Runnable closeListener) {
        // The dialog is not returned, so only its buttons or the user can close it.
        new AlertDialog.Builder(activity)
                .setTitle(gift.getTitle())
                .setMessage(gift.getDescription())
                .setPositiveButton(R.string.installText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog button also dismisses the dialog, so after openGift the
                        // dismiss listener still runs closeListener.
                        AppWallManager.getInstance().openGift(gift);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // closeListener may be null; cancel, back and outside taps all dismiss the
                        // dialog without opening the gift.
                        if (closeListener != null) {
                            closeListener.run();
                        }
                    }
                })
                .show();
    }
}
