/*
 * Shows a centered dialog with one text row for each string resource id and reports which row was
 * tapped. The constructor builds the rows and styles the window. show() displays the dialog and
 * then sets the window to 90% of the display width. A tap reads the row's index tag, passes it to
 * the OnChoiceListener if one is set, then dismisses the dialog.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resids.DimenIds;
import app.resids.StyleIds;
import app.browser.BrowserDialogs;
import app.settings.ThemeManager;
import app.util.DisplayUtils;

public class ChoiceDialog implements View.OnClickListener {

    private final Context context;
    private final AlertDialog dialog;
    private OnChoiceListener listener;

    public ChoiceDialog(Context context, int[] items) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createLayout(items));
        this.dialog = builder.create();
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(StyleIds.choiceDialogAnimation);
            window.setBackgroundDrawableResource(BrowserDialogs.getThemeColorRes());
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Gravity 17 is Gravity.CENTER, so the dialog sits in the middle of the screen.
            attributes.gravity = 17;
            window.setAttributes(attributes);
        }
    }

    /**
     * Builds one full-width row of the configured item height; the index tag is what onClick later
     * reads. The ripple shape depends on the row's position, with a corner radius of height/4.
     * With count 3 and a 48 px height, index 0 gets top corners rounded at 12 px, index 2 bottom
     * corners and index 1 none, while a lone row (count 1) is rounded on all sides.
     */
    private TextView createItem(int textRes, int index, int count) {
        TextView view = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, context.getResources().getDimensionPixelSize(DimenIds.itemHeight));
        view.setLayoutParams(params);
        int padding = context.getResources().getDimensionPixelSize(DimenIds.itemPadding);
        view.setPadding(padding, 0, padding, 0);
        view.setText(textRes);
        view.setTextSize(2, 14.0F);
        view.setGravity(8388627);
        view.setTextColor(ThemeManager.getInstance().getMajorTextColor());
        view.setTag(Integer.valueOf(index));
        Drawable drawable;
        if (index == 0) {
            drawable = count == 1 ? BrowserDialogs.createAllRoundedRipple(params.height / 4) : BrowserDialogs.createTopRoundedRipple(params.height / 4);
        } else {
            int radius = params.height / 4;
            drawable = index == count - 1 ? BrowserDialogs.createBottomRoundedRipple(radius) : BrowserDialogs.createPlainRipple(radius);
        }
        view.setBackground(drawable);
        return view;
    }

    private View createLayout(int[] items) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.setOrientation(1);
        // Every row shares this dialog as its click listener, and only the row's tag tells which
        // item was chosen.
        for (int i = 0; i < items.length; i++) {
            View view = createItem(items[i], i, items.length);
            view.setOnClickListener(this);
            layout.addView(view);
        }
        return layout;
    }

    public void dismiss() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void refreshLayout() {
        // Only the width is re-applied here; gravity, background and animation stay as the
        // constructor set them.
        updateWidth();
    }

    public void updateWidth() {
        Window window = this.dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is 0.9 of the display width as DisplayUtils computes it; the height keeps
            // its default.
            attributes.width = DisplayUtils.getWidthByRatio(context, 0.9f);
            window.setAttributes(attributes);
        }
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A second show() while the dialog is visible does nothing, so the width is not recomputed
        // either.
        if (isShowing()) {
            return;
        }

        this.dialog.show();
        // The width is set after show() so that it applies to the window of the dialog now on
        // screen.
        updateWidth();
    }

    @Override
    public void onClick(View view) {
        // If the tag is not an Integer or the listener throws, the exception is swallowed and
        // dismiss() is skipped, leaving the dialog open.
        try {
            int index = (Integer) view.getTag();
            if (this.listener != null) {
                this.listener.onChoose(index);
            }
            dismiss();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Receives the zero-based position in the items array passed to the constructor.
     */
    public interface OnChoiceListener {
        void onChoose(int index);
    }
}
