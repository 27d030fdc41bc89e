package com.prisario.browser.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;
import app.resids.ViewIds;
import scratch.Draw;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Look23Scratch {
    static void dump(View v, String indent) {
        Drawable bg = v.getBackground();
        String b = bg == null ? "-" : (bg instanceof ColorDrawable ? String.format("#%08X", ((ColorDrawable) bg).getColor()) : bg.getClass().getSimpleName());
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == View.GONE) return;
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " [" + v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "x" + v.getHeight() + "] vis=" + v.getVisibility() + " bg=" + b + " tag=" + v.getTag()
            + (v instanceof android.widget.ImageView ? " img=" + ((android.widget.ImageView) v).getDrawable() : ""));
        if (v instanceof ViewGroup && indent.length() < 30) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void look() throws Exception {
        ThemeActivityTest.freshStart();
        MainActivity main = ThemeActivityTest.launchMain();
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(ViewIds.toolbar_tabs).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.themeItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ThemeActivity theme = org.robolectric.Robolectric.buildActivity(ThemeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView skins = theme.findViewById(ViewIds.skinList);
        ThemeActivityTest.waitFor(() -> skins.getChildCount() == 3);
        skins.getChildAt(1).performClick();
        for (int i = 0; i < 30; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
        View root = main.getWindow().getDecorView();
        Draw.screen(root, "23-green");
        dump(root, "");
    }
}
