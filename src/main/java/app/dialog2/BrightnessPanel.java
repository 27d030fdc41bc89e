/*
 * Shows a bottom sheet with a seek bar that sets the alpha of a mask view. The constructor must
 * inflate the content before bindRoot attaches it to the dialog builder, and the builder must
 * exist before DialogHelper is created from it. Progress is saved to preferences on every change
 * and restored when the panel is built.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import app.resids.ResourceIdsE;
import app.resids.ResourceIdsG;

import app.browser.BrowserUtils2;

import app.settings.ThemeManager;

import app.store.PrefsManager;

import dialog.DialogHelper;

/**
 * 亮度调节面板，修改遮罩透明度。
 */
public class BrightnessPanel {
    private final Activity activity;
    private final DialogHelper bottomSheet;
    private View sheetRoot;
    private View alphaView;
    private DialogHelper.DialogBuilder sheetHolder;

    public BrightnessPanel(Activity activity) {
        this.activity = activity;
        initBrightnessBar();
        bindRoot();
        bottomSheet = new DialogHelper(activity, sheetHolder);
    }

    private void bindRoot() {
        sheetHolder = BrowserUtils2.createDialogBuilder(activity);
        sheetHolder.contentView = sheetRoot;
    }

    private void initBrightnessBar() {
        sheetRoot = View.inflate(activity, ResourceIdsG.brightnessLayout, null);
        AppCompatSeekBar seekBar = sheetRoot.findViewById(ResourceIdsE.brightnessSeekBar);
        alphaView = sheetRoot.findViewById(ResourceIdsE.maskView);
        int savedProgress = PrefsManager.getInstance().getBrightness();
        // Restored before the listener is attached, so restoring does not write the value back.
        seekBar.setProgress(savedProgress);
        // Alpha is progress times 0.6 divided by 100: 100 gives 0.6, 50 gives 0.3, and 0 gives a
        // fully transparent mask.
        alphaView.setAlpha(savedProgress * 0.6f / 100f);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int brightness = seekBar.getProgress();
                // Runs for every change, whether or not it came from the user, and stores the new
                // progress each time.
                alphaView.setAlpha(seekBar.getProgress() * 0.6f / 100f);
                PrefsManager.getInstance().setBrightness(brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Clears the side and bottom margins only when the content's layout params are LinearLayout
     * params; otherwise nothing changes.
     */
    protected void removeMargins() {
        ViewGroup.LayoutParams params = sheetHolder.contentView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            sheetHolder.contentView.setLayoutParams(lp);
        }
    }

    public void show() {
        // The background is resolved on each show, so it follows the current theme.
        sheetHolder.background = ResourcesCompat.getDrawable(activity.getResources(), BrowserUtils2.getBackgroundColorRes(), activity.getTheme());
        ThemeManager.getInstance().applyTheme(sheetHolder.contentView);
        bottomSheet.show();
        // Margins are cleared after the sheet is shown.
        removeMargins();
    }
}
