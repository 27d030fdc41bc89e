package com.prisario.browser.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.AppPreferences;
import app.resids.ViewIds;
import util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class QQPrivacyPolicyActivityTest {

    @Before
    public void setUp() throws IOException {
        AppContextHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A copy downloaded today: the screen does not fetch the policy again, so no network.
        File dir = new File(Environment.getExternalStorageDirectory(), "WebBrowser");
        dir.mkdirs();
        new File(dir, "AppPrivacy.html").createNewFile();
        AppPreferences.getInstance().putLong2("prisario_privacy_policy_time", System.currentTimeMillis());
    }

    @Test
    public void screenShowsBundledPolicyText() throws InterruptedException {
        QQPrivacyPolicyActivity activity = Robolectric.buildActivity(QQPrivacyPolicyActivity.class).setup().get();
        TextView text = activity.findViewById(ViewIds.privacyText);

        // The policy is read on a background thread and set on the main looper.
        for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shown = text.getText().toString();
        assertTrue(shown, shown.contains("bookmarks, history and settings on your device only"));
        // Each line of the file is indented by four spaces, as plain text.
        assertTrue(shown, shown.startsWith("    Privacy policy\n    This browser"));
    }
}
