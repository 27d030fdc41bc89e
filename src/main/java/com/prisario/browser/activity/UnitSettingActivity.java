/*
 * Shows the current weather units for temperature, wind speed and pressure, and lets the user
 * change each one through a single-choice dialog. Tapping a row opens showUnitDialog with that
 * unit's preference key, options and cached index. Confirming stores the chosen index in
 * WeatherPrefs and calls refreshUnitTexts with the key, which re-reads the value, updates the row
 * text and posts a FileOpenRequest event with a code for that unit. Stored indices are applied
 * modulo the option count.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.browser.BrowserUtils2;
import org.greenrobot.eventbus.EventBus;
import dialog.DialogHelper;
import app.event.FileOpenRequest;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.weather.WeatherPrefs;

import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {
   /**
    * Array order defines the meaning of the stored indices, so reordering these arrays changes
    * what every saved preference shows.
    */
   public static final String[] temperatureUnits = new String[]{"℃", "℉"};
   public static final String[] windSpeedUnits = { "km/h", "miles/h", "m/s"};
   public static final String[] pressureUnits = { "mbar", "atm", "kPa", "mmHg" };
   private Toolbar toolbar;
   private TextView temperatureText;
   private TextView windSpeedText;
   private TextView pressureText;
   /**
    * Cached copies of the stored indices, refreshed by refreshUnitTexts and passed to the dialog
    * as its initial selection.
    */
   private int temperatureIndex;
   private int windSpeedIndex;
   private int pressureIndex;

   @Override
   protected int getLayoutId() {
      return LayoutIds.activityUnitSetting;
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      this.toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
      this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UnitSettingActivity.this.onBackPressed();
         }
      });
      this.findViewById(ViewIds.temperatureItem).setOnClickListener(this);
      this.findViewById(ViewIds.windSpeedItem).setOnClickListener(this);
      this.findViewById(ViewIds.pressureItem).setOnClickListener(this);
      this.temperatureText = (TextView)this.findViewById(ViewIds.temperatureValue);
      this.windSpeedText = (TextView)this.findViewById(ViewIds.windSpeedValue);
      this.pressureText = (TextView)this.findViewById(ViewIds.pressureValue);
   }

   @Override
   public void onContentCreated() {
      super.onContentCreated();
      // A null key fills all three rows from the stored values without posting any event.
      this.refreshUnitTexts((String)null);
   }

   @Override
   public void applyTheme() {
      super.applyTheme();
      ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
   }

   /**
    * Builds the option rows by hand; the selection lives in an AtomicInteger so that the anonymous
    * listeners can update a final local.
    */
   private void showUnitDialog(final String key, int title, final String[] options, int selectedIndex) {
      DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this);
      builder.title = this.getString(title);
      final LinearLayout container = new LinearLayout(this);
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and orientation 1 is vertical.
      container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
      container.setOrientation(1);
      final AtomicInteger selected = new AtomicInteger(selectedIndex);

      for(int i = 0; i < options.length; ++i) {
         View view = this.getLayoutInflater().inflate(LayoutIds.itemUnitOption, (ViewGroup)null);
         ThemeManager.getInstance().applyTheme(view);
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The inner i shadows the outer loop; it walks all rows, checking only the tapped
               // one and recording its index.
               for(int i = 0; i < container.getChildCount(); ++i) {
                  View checkLayout = container.getChildAt(i);
                  AppCompatCheckBox check = (AppCompatCheckBox)checkLayout.findViewById(ViewIds.checkBox);
                  if (checkLayout == v) {
                     check.setChecked(true);
                     selected.set(i);
                  } else {
                     check.setChecked(false);
                  }
               }

            }
         });
         AppCompatCheckBox check = (AppCompatCheckBox)view.findViewById(ViewIds.checkBox);
         // The modulo keeps a large stored value in range, for example 5 with three options checks
         // row 2.
         check.setChecked(i == selected.get() % options.length);
         TextView textView = (TextView)view.findViewById(ViewIds.optionText);
         textView.setText(options[i]);
         container.addView(view);
      }

      builder.customView = container;
      builder.positiveText = this.getString(StringRes.confirm);
      builder.negativeText = this.getString(StringRes.cancel);
      builder.positiveListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Only the confirm button saves; cancelling leaves the preference and row text
            // unchanged.
            dialog.dismiss();
            // The same modulo as the initial check, so the stored value is always a valid option
            // index for the non-negative values used here.
            WeatherPrefs.getInstance().putInt2(key, selected.get() % options.length);
            UnitSettingActivity.this.refreshUnitTexts(key);
         }
      };
      DialogHelper.show(this, builder);
   }

   @Override
   public void onClick(View v) {
      // Maps each row to its preference key, title, option array and cached index.
      int id = v.getId();
      if (id == ViewIds.temperatureItem) {
         this.showUnitDialog("temperature_unit", StringRes.titleTemperature, temperatureUnits, this.temperatureIndex);
      } else if (id == ViewIds.windSpeedItem) {
         this.showUnitDialog("wind_speed_unit", StringRes.titleWindSpeed, windSpeedUnits, this.windSpeedIndex);
      } else if (id == ViewIds.pressureItem) {
         this.showUnitDialog("pressure_unit", StringRes.titlePressure, pressureUnits, this.pressureIndex);
      }

   }

   // A null key refreshes all units; a given key refreshes that unit and posts its change event.
   private void refreshUnitTexts(String key) {
      if (key == null || key.equals("temperature_unit")) {
         // Example: key "wind_speed_unit" skips this block, updates the wind row in the next
         // block, posts 301 and returns.
         this.temperatureIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
         this.temperatureText.setText(temperatureUnits[this.temperatureIndex % temperatureUnits.length]);
         if (key != null) {
            EventBus.getDefault().post(new FileOpenRequest(300));
            return;
         }
      }

      if (key == null || key.equals("wind_speed_unit")) {
         this.windSpeedIndex = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
         this.windSpeedText.setText(windSpeedUnits[this.windSpeedIndex % windSpeedUnits.length]);
         if (key != null) {
            EventBus.getDefault().post(new FileOpenRequest(301));
            return;
         }
      }

      // Any other non-null key returns here without updating anything.
      if (key != null && !key.equals("pressure_unit")) {
         return;
      }

      this.pressureIndex = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
      this.pressureText.setText(pressureUnits[this.pressureIndex % pressureUnits.length]);
      if (key != null) {
         EventBus.getDefault().post(new FileOpenRequest(302));
      }

   }
}
