/*
 * Opens a full-screen page that loads the URL passed in the "video_url" extra into a
 * CustomWebView. openVideo builds the intent carrying that extra. Theme application is switched
 * off for this screen.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.util.StatusBarUtils;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.base.WebBaseActivity;

public class VideoPlayActivity extends WebBaseActivity {
   /**
    * The path is passed on unchanged as the URL that initView loads.
    */
   public static void openVideo(Context context, String path) {
      Intent intent = new Intent(context, VideoPlayActivity.class);
      intent.putExtra("video_url", path);
      context.startActivity(intent);
   }

   @Override
   protected int getLayoutId() {
      return LayoutIds.activityVideoPlay;
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      // Turns off the light status bar style for this screen.
      StatusBarUtils.setLightStatusBar(this, false);
      Toolbar toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            VideoPlayActivity.this.onBackPressed();
         }
      });
      CustomWebView webView = (CustomWebView)this.findViewById(ViewIds.webView);
      webView.loadUrl(this.getIntent().getStringExtra("video_url"));
   }

   /**
    * Left empty so that the base theme is not applied to this screen.
    */
   @Override
   public void applyTheme() {
   }
}
