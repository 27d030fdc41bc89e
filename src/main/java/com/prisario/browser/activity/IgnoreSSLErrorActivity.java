/*
 * Edits a stored bit mask of SSL error options through six check boxes. initView reads the mask
 * from PrefsManager and checks each box whose value is set. Tapping a row toggles its box. finish
 * packs the boxes back into a mask and saves it, so changes are stored whenever the screen closes
 * through finish. Option n maps to the value 2 to the power n minus 1: 1, 2, 4, 8, 16 and 32.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.browser.BrowserUtils2;
import app.store.PrefsManager;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;

import util.ActivityNavigator;
import common.BitUtils;

import icon.DialogIcons;

import dialog.DialogHelper;

public class IgnoreSSLErrorActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    /**
     * Box n holds the flag with value 2 to the power n minus 1; the numbering matches the option
     * rows and the values used in initView and saveOptions.
     */
    private AppCompatCheckBox optionBox1, optionBox2, optionBox3, optionBox4, optionBox5, optionBox6;

    private void showHelpDialog() {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
        builder.icon = DialogIcons.INFO;
        builder.title = getString(StringRes.ssl_error_help);
        builder.negativeText = getString(StringRes.cancel);
        builder.contentView = getLayoutInflater().inflate(LayoutIds.dialog_ssl_error_help, null);
        // The help layout's extra section is hidden on this screen.
        builder.contentView.findViewById(ViewIds.ssl_help_extra).setVisibility(View.GONE);
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.show(this, builder);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_ignore_ssl_error;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(ViewIds.ssl_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ViewIds.ssl_help_item).setOnClickListener(this);
        findViewById(ViewIds.ssl_option1_item).setOnClickListener(this);
        findViewById(ViewIds.ssl_option6_item).setOnClickListener(this);
        findViewById(ViewIds.ssl_option5_item).setOnClickListener(this);
        findViewById(ViewIds.ssl_option4_item).setOnClickListener(this);
        findViewById(ViewIds.ssl_option2_item).setOnClickListener(this);
        findViewById(ViewIds.ssl_option3_item).setOnClickListener(this);
        optionBox1 = findViewById(ViewIds.ssl_option1_check);
        optionBox6 = findViewById(ViewIds.ssl_option6_check);
        optionBox5 = findViewById(ViewIds.ssl_option5_check);
        optionBox4 = findViewById(ViewIds.ssl_option4_check);
        optionBox2 = findViewById(ViewIds.ssl_option2_check);
        optionBox3 = findViewById(ViewIds.ssl_option3_check);
        // Each box is read with the same value that saveOptions writes for it, so the boxes and
        // the stored mask stay paired.
        int sslOptions = PrefsManager.getInstance().getSslOptions();
        optionBox1.setChecked(BitUtils.isSet(sslOptions, 1));
        optionBox6.setChecked(BitUtils.isSet(sslOptions, 32));
        optionBox5.setChecked(BitUtils.isSet(sslOptions, 16));
        optionBox4.setChecked(BitUtils.isSet(sslOptions, 8));
        optionBox2.setChecked(BitUtils.isSet(sslOptions, 2));
        optionBox3.setChecked(BitUtils.isSet(sslOptions, 4));
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    public static void start(Activity activity) {
        ActivityNavigator.start(activity, new Intent(activity, IgnoreSSLErrorActivity.class));
    }

    @Override
    public void finish() {
        // Saves before the base finish, so the mask is written on every close that goes through
        // finish.
        saveOptions();
        super.finish();
    }

    private void saveOptions() {
        // Rebuilds the mask from 0 by OR-ing in each checked box's value. Example: boxes 1, 3 and
        // 6 checked give 1 | 4 | 32 = 37. Stored bits other than these six are not carried over,
        // because the mask starts from 0.
        int currentSslOptions = 0;
        if (optionBox1.isChecked()) {
            currentSslOptions |= 1;
        }
        if (optionBox2.isChecked()) {
            currentSslOptions |= 2;
        }
        if (optionBox3.isChecked()) {
            currentSslOptions |= 4;
        }
        if (optionBox4.isChecked()) {
            currentSslOptions |= 8;
        }
        if (optionBox5.isChecked()) {
            currentSslOptions |= 16;
        }
        if (optionBox6.isChecked()) {
            currentSslOptions |= 32;
        }
        PrefsManager.getInstance().setSslOptions(currentSslOptions);
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on an option row toggles its box. The help row opens the dialog and
        // returns. An unknown id leaves checkBox null, so nothing happens.
        int id = v.getId();
        if (id == ViewIds.ssl_help_item) {
            showHelpDialog();
            return;
        }
        AppCompatCheckBox checkBox = null;
        if (id == ViewIds.ssl_option1_item) {
            checkBox = optionBox1;
        } else if (id == ViewIds.ssl_option6_item) {
            checkBox = optionBox6;
        } else if (id == ViewIds.ssl_option5_item) {
            checkBox = optionBox5;
        } else if (id == ViewIds.ssl_option4_item) {
            checkBox = optionBox4;
        } else if (id == ViewIds.ssl_option2_item) {
            checkBox = optionBox2;
        } else if (id == ViewIds.ssl_option3_item) {
            checkBox = optionBox3;
        }
        if (null != checkBox) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
}
