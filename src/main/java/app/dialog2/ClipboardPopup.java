/*
 * Shows a small fixed-size popup below an anchor view with two stacked buttons, one to paste and
 * one to paste and go, and passes each tap to a single registered Listener. show() rebuilds the
 * content on each call through createLayout(), which puts createDivider() between two
 * createButton() rows, and then places it with computeLocation(). The click handler reads the
 * listener field at tap time, so setListener() works before or after show(). The tag strings
 * "Paste" and "PasteAndGo" on the buttons let the listener tell which one was tapped.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.browser.BrowserDialogs;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.settings.ThemeManager;
import app.util.DensityUtils;

public class ClipboardPopup {
    private final Context context;
    private final PopupWindow popup;
    private Listener listener;

    public ClipboardPopup(Context context) {
        this.context = context;
        popup = new PopupWindow(context);
        // The popup is not focusable, so it leaves input focus with the window beneath it. Because
        // it is outside-touchable and has a background, a touch outside it can close it.
        popup.setFocusable(false);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, BrowserDialogs.getThemeColorRes()));
        popup.setOutsideTouchable(true);
        popup.setWidth(DensityUtils.dpToPx(context, 160.0F));
        popup.setHeight(DensityUtils.dpToPx(context, 115.0F));
        popup.setAnimationStyle(StyleIds.popupAnimation);
    }

    private View createDivider() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, DensityUtils.dpToPx(context, 0.5F));
        View divider = new View(context);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(ThemeManager.getInstance().getDividerColor());
        return divider;
    }

    private View createLayout() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        layout.setLayoutParams(lp);
        // The corner radius for both rounded ripples is a quarter of 56 dp; for example, if 56 dp
        // converts to 112 px, each ripple gets 28.
        int halfHeight = DensityUtils.dpToPx(context, 56.0F) / 4;
        TextView pasteButton = createButton(android.R.string.paste, "Paste", BrowserDialogs.createTopRoundedRipple(halfHeight));
        layout.addView(pasteButton);
        layout.addView(createDivider());
        TextView pasteAndGoButton = createButton(StringRes.pasteAndGo, "PasteAndGo", BrowserDialogs.createBottomRoundedRipple(halfHeight));
        layout.addView(pasteAndGoButton);
        return layout;
    }

    private TextView createButton(int text, String tag, Drawable background) {
        TextView button = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        // Weight 1 on each button makes the two share equally the height left after the 0.5 dp
        // divider in the fixed 115 dp popup.
        lp.weight = 1.0F;
        button.setLayoutParams(lp);
        button.setBackground(background);
        int padding = DensityUtils.dpToPx(context, 12.0F);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(8388627);
        button.setText(text);
        button.setTag(tag);
        button.setTextSize(2, 14.0F);
        button.setTextColor(ThemeManager.getInstance().getMajorTextColor());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored and the popup stays open; closing it
                // after a tap is up to the listener.
                if (listener != null) {
                    listener.onClick(ClipboardPopup.this, v);
                }
            }
        });
        return button;
    }

    private int getGravity() {
        return 8388659;
    }

    private int[] computeLocation(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // The popup sits 24 dp left of the anchor and 6 dp below its bottom edge; for example, an
        // anchor at screen (100, 200) with height 50, at 2 px per dp, gives (52, 262).
        loc[0] = loc[0] - DensityUtils.dpToPx(context, 24.0F);
        loc[1] = loc[1] + anchor.getHeight() + DensityUtils.dpToPx(context, 6.0F);
        return loc;
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The content is rebuilt on each call, so theme colours for the text and divider are read
     * again every time the popup opens.
     */
    public void show(View anchor) {
        View content = createLayout();
        popup.setContentView(content);
        int[] loc = computeLocation(anchor);
        popup.showAtLocation(anchor, getGravity(), loc[0], loc[1]);
    }

    public interface Listener {
        void onClick(ClipboardPopup popup, View v);
    }
}
