/*
 * Lets the user pick one of eight search engines from a list of rows, each row holding a checkbox,
 * and saves the choice in BrowserSettings at once. Rows and boxes carry the same index as their
 * tag, so a tap on either leads to the same position, and that position is the number stored. The
 * checked box is kept non-clickable, so it can't be turned off directly; choosing another engine
 * unchecks the old box and makes it clickable again. Leaving the screen returns result code 2 to
 * the caller.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.prisario.browser.module.theme.ThemeManager;
import com.prisario.browser.util.BrowserSettings;

import net.fast.web.browser.R;

public class ActivitySearchEngine extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private AppCompatCheckBox[] checkBoxes;

    @Override
    protected final void setupViews(Bundle paramBundle) {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setOnClickListener(new SearchEngineBackListener(this));

        // The array size 8, both id arrays and both loop bounds must stay in step; the order of
        // the ids fixes which engine each stored number means, e.g. 0 for the Google box and 7 for
        // the duck-lite box.
        this.checkBoxes = new AppCompatCheckBox[8];
        int[] arrayOfInt = {
                R.id.setting_search_google_box, R.id.setting_search_bing_box, R.id.setting_search_yahoo_box,
                R.id.setting_search_startpage_box, R.id.setting_search_duck_box, R.id.setting_search_baidu_box,
                R.id.setting_search_yandex_box, R.id.setting_search_duck_lite_box
        };

        int current = BrowserSettings.getInstance().getSearchEngine();
        for (int i = 0; i < 8; i++) {
            AppCompatCheckBox box = findViewById(arrayOfInt[i]);
            box.setTag(i);
            checkBoxes[i] = box;
            box.setOnCheckedChangeListener(this);
            if (i == current) {
                // The saved engine starts checked and locked; if the saved number is outside 0 to
                // 7, no box starts checked.
                box.setChecked(true);
                box.setClickable(false);
            }
        }

        arrayOfInt = new int[]{
                R.id.setting_search_google, R.id.setting_search_bing, R.id.setting_search_yahoo,
                R.id.setting_search_startpage, R.id.setting_search_duck, R.id.setting_search_baidu,
                R.id.setting_search_yandex, R.id.setting_search_duck_lite
        };
        for (int i = 0; i < 8; i++) {
            View view = this.findViewById(arrayOfInt[i]);
            view.setTag(i);
            view.setOnClickListener(this);
        }
        d();
        applyThemeToolbar();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_search_engine;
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
        setResult(2);
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isCheck) {
        // setChecked calls made in code also fire this listener; only a real press on the box gets
        // past this check, so the unchecking below does not re-enter this logic.
        if(checkBox.isPressed()) {
            Integer pos = (Integer) checkBox.getTag();
            // A pressable box was unchecked before the press, so the press has just checked it;
            // locking it keeps exactly one box on.
            checkBox.setClickable(false);
            BrowserSettings.getInstance().setSearchEngine(pos);
            for (int i = 0; i < checkBoxes.length; i++) {
                AppCompatCheckBox box = checkBoxes[i];
                // Stops at the first other checked box, relying on at most one box being checked
                // at a time.
                if(box.equals(checkBox)) continue;
                if(box.isChecked()) {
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
        AppCompatCheckBox cb = checkBoxes[pos];
        // A tap on the row of the engine already chosen changes nothing.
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
            // This also fires onCheckedChanged, which skips its work because the row, not the box,
            // was pressed.
            cb.setChecked(true);
            BrowserSettings.getInstance().setSearchEngine(pos);
        }
    }
}
