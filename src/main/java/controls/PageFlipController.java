package controls;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.store.PrefsManager;
import config.BrowserConfig;

/**
 * The quick page flip buttons: a page-up and a page-down button at the left or right edge of the
 * main screen, shown when quick page flip is on with index 2 (left) or 3 (right); index 1 flips
 * with the volume keys instead, which the activity handles.
 */
public class PageFlipController implements View.OnClickListener {

    /** Told when a button is tapped. */
    public interface Listener {
        void onPageUp();

        void onPageDown();
    }

    private final LinearLayout buttonBar;
    private final ImageView upButton;
    private final ImageView downButton;
    private Listener listener;

    /** Adds the (hidden) buttons to parent, the main screen's CoordinatorLayout. */
    public PageFlipController(ViewGroup parent) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, parent.getResources().getDisplayMetrics());
        buttonBar = new LinearLayout(parent.getContext());
        buttonBar.setOrientation(LinearLayout.VERTICAL);
        upButton = createButton(buttonBar, android.R.drawable.arrow_up_float, size);
        downButton = createButton(buttonBar, android.R.drawable.arrow_down_float, size);
        buttonBar.setVisibility(View.GONE);
        parent.addView(buttonBar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private ImageView createButton(LinearLayout bar, int iconRes, int size) {
        ImageView button = new ImageView(bar.getContext());
        button.setImageResource(iconRes);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        button.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.topMargin = size / 4;
        bar.addView(button, lp);
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the buttons at the edge the setting picks, or keeps them hidden when the setting is off. */
    public void show() {
        boolean enabled = PrefsManager.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserConfig.getInstance().getDefaults().quickPageFlipEnabled);
        int index = PrefsManager.getInstance().getInt("prisario_quick_page_flip_index", BrowserConfig.getInstance().getDefaults().quickPageFlipIndex);
        if (!enabled || (index != 2 && index != 3)) {
            hide();
            return;
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) buttonBar.getLayoutParams();
        lp.gravity = Gravity.CENTER_VERTICAL | (index == 2 ? Gravity.START : Gravity.END);
        buttonBar.setLayoutParams(lp);
        buttonBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == upButton) {
            listener.onPageUp();
        } else if (v == downButton) {
            listener.onPageDown();
        }
    }
}
