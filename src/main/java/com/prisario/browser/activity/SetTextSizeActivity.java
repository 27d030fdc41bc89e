/*
 * Lets the user pick one of five text sizes, from largest at position 0 to smallest at position 4,
 * and stores the position through BrowserSettings.setTextSize as soon as it is chosen. The screen
 * follows the same checkbox scheme as the search engine list: rows and boxes share an index tag,
 * the checked box is locked non-clickable, and a new choice unlocks and unchecks the previous one.
 * The two largest sizes trigger a warning toast, and leaving the screen returns result code 1.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.prisario.browser.module.theme.ThemeManager;
import com.prisario.browser.util.BrowserSettings;
import app.util.ToastUtil;

import net.fast.web.browser.R;

public class SetTextSizeActivity extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Toolbar toolbar;
    private AppCompatCheckBox[] checkBoxes;

    @Override
    protected final void setupViews(Bundle paramBundle) {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.a(new TextSizeBackListener(this));
        // The size 5, both id arrays and both loop bounds must stay in step, and the id order
        // defines the stored numbers.
        this.checkBoxes = new AppCompatCheckBox[5];
        int[] arrayOfInt = {
                R.id.setting_text_largest, R.id.setting_text_large, R.id.setting_text_normal,
                R.id.setting_text_small, R.id.setting_text_smallest
        };
        // The saved size number picks the box that starts checked and locked; a number outside 0
        // to 4 leaves every box unchecked.
        int current = BrowserSettings.getInstance().getTextSize();
        for (int i = 0; i < 5; i++) {
            AppCompatCheckBox box = findViewById(arrayOfInt[i]);
            box.setTag(i);
            box.setOnCheckedChangeListener(this);
            if (i == current) {
                box.setChecked(true);
                box.setClickable(false);
            }
            this.checkBoxes[i] = box;
        }
        arrayOfInt = new int[]{
                R.id.setting_largest_item, R.id.setting_large_item, R.id.setting_normal_item,
                R.id.setting_small_item, R.id.setting_smallest_item
        };
        for (int i = 0; i < 5; i++) {
            View view = findViewById(arrayOfInt[i]);
            view.setTag(i);
            view.setOnClickListener(this);
        }

        d();
        applyThemeToolbar();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_set_text_size;
    }

    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();
        applyThemeToolbar();
    }

    private void applyThemeToolbar()
    {
        ThemeManager.getInstance().applyToolbar(this.toolbar);
        findViewById(R.id.title_line).setAlpha(ThemeManager.getInstance().isNightMode() ? 0.72f : 0.16f);
    }

    public void onBackPressed() {
        setResult(1);
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
        // Only a real press on the box passes; the setChecked calls in the loop below and in
        // onClick fire this listener without it.
        if (checkBox.isPressed()) {
            Integer pos = (Integer) checkBox.getTag();
            checkBox.setClickable(false);
            // Positions 0 and 1 are the largest and large sizes; picking either shows the warning,
            // as a long toast here and a short one in onClick.
            if (pos < 2) {
                ToastUtil.showLong(this, R.string.setting_text_warning);
            }
            BrowserSettings.getInstance().setTextSize(pos);
            for (int i = 0; i < checkBoxes.length; i++) {
                AppCompatCheckBox box = checkBoxes[i];
                // Unchecks and unlocks only the first other checked box, since at most one can be
                // checked.
                if(box.equals(checkBox)) continue;
                if (box.isChecked()) {
                    box.setClickable(true);
                    box.setChecked(false);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Integer pos = (Integer) view.getTag();
        AppCompatCheckBox cb = this.checkBoxes[pos];
        // Tapping the row of the size already chosen does nothing, so no warning is shown again.
        if (!cb.isChecked()) {
            for (int i = 0; i < checkBoxes.length; i++) {
                AppCompatCheckBox box = checkBoxes[i];
                if(box.equals(cb)) continue;
                if(box.isChecked()) {
                    box.setClickable(true);
                    box.setChecked(false);
                    break;
                }
            }
            cb.setClickable(false);
            // Fires onCheckedChanged as well, which skips its work because the box itself was not
            // pressed.
            cb.setChecked(true);
            if (pos < 2) {
                ToastUtil.showShort(this, R.string.setting_text_warning);
            }
            BrowserSettings.getInstance().setTextSize(pos);
        }
    }

}
