/*
 * Exit confirmation dialog: the exit button dismisses the dialog and then finishes the host
 * activity. It uses the base class window setup with a stronger 0.7 dim than the default 0.5.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser.BrowserUtils2;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;

public class FinishActivityDialog extends BaseDialogFragment {
    public static FinishActivityDialog newInstance() {
        return new FinishActivityDialog();
    }

    /**
     * Dismissed first, then the activity cached in onAttach is finished.
     */
    private void finishActivity(View view) {
        dismiss();
        this.activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Uses the supplied inflater with no parent; the theme is applied after the click handler
        // is attached.
        View inflate = layoutInflater.inflate(LayoutIds.dialogExit, null);
        inflate.findViewById(ViewIds.exitButton).setOnClickListener(view -> finishActivity(view));
        ThemeManager.getInstance().applyTheme(inflate);
        BrowserUtils2.stylePositiveButton((TextView) inflate.findViewById(ViewIds.exitButton));
        return inflate;
    }

    @Override
    protected float getDimAmount() {
        return 0.7f;
    }
}
