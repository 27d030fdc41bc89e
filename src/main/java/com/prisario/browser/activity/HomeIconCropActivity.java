/*
 * Reuses CropImageActivity's behaviour with a layout specific to home icons.
 */
package com.prisario.browser.activity;

import app.resids.LayoutIds;

public class HomeIconCropActivity extends CropImageActivity {

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityHomeIconCrop;
    }
}
