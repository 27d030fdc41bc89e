/*
 * Verifies that DialogHelper shows dialogs built from two builder types with different field
 * names, finding views by their text instead of by id. The first test shows that the positive
 * listener gets BUTTON_POSITIVE and the dialog stays open unless the listener dismisses it, while
 * a button with no listener closes it. The second shows the helper has no window before show, that
 * a custom view appears as the very same instance, and that a later show uses changed fields. The
 * click counters live on the test instance, which JUnit creates anew for each test.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private Activity activity;
    /**
     * Set by the listeners, so a check can tell how many times and with which button the positive
     * listener ran.
     */
    private int positiveClicks;
    private int lastWhich;

    @Before
    public void setUp() {
        // A plain activity gives the dialogs a window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsTitleAndPositiveButtonRunsListenerWhichDecidesOnDismiss() {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.title = "Delete";
        builder.message = "Delete the selected items?";
        builder.positiveText = "OK";
        builder.negativeText = "Cancel";
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveClicks++;
                lastWhich = which;
            }
        };
        DialogHelper.show(activity, builder);

        // getLatestDialog returns the dialog shown most recently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, "Delete"));
        assertNotNull(findText(root, "Delete the selected items?"));

        // The found TextView is the button itself, because a Button is a TextView.
        findText(root, "OK").performClick();
        assertEquals(1, positiveClicks);
        assertEquals(DialogInterface.BUTTON_POSITIVE, lastWhich);
        // The listener did not dismiss, so the dialog stays (as callers do for an empty input).
        assertTrue(dialog.isShowing());

        // A button without a listener closes the dialog.
        findText(root, "Cancel").performClick();
        // Drains the main looper before checking, since the close may run as posted work.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherFieldNamesWorkAndEachShowUsesTheCurrentFieldsAndTheSameContentView() {
        TextView content = new TextView(activity);
        content.setText("picker");
        DialogHelper.Builder builder = DialogHelper.Builder.create(activity);
        builder.titleText = "Sleep timer";
        builder.customView = content;
        builder.confirmText = "Start";
        builder.confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveClicks++;
                dialog.dismiss();
            }
        };
        DialogHelper helper = new DialogHelper(activity, builder);
        // Before the first show no dialog exists, so there is no window and nothing showing.
        assertNull(helper.getWindow());
        assertFalse(helper.isShowing());

        helper.show();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(root, "Sleep timer"));
        // assertSame demands the very view object placed in the builder, not a copy.
        assertSame(content, findText(root, "picker"));
        findText(root, "Start").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, positiveClicks);
        assertFalse(helper.isShowing());

        // The field is changed after the dismissal, so the second show must read the builder again
        // to show Timer.
        builder.titleText = "Timer";
        helper.show();
        assertTrue(helper.isShowing());
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(root, "Timer"));
        assertSame(content, findText(root, "picker"));
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text matches;
     * a search for Delete does not match Delete the selected items? because contentEquals needs
     * equal text; returns null when none match.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
