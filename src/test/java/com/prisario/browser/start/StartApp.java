/*
 * Boots the app as a launcher would and saves a picture of the main screen. It builds
 * WelcomeActivity with a MAIN intent, or with a VIEW intent when the start.url property is set. It
 * then advances the main looper and builds whatever activity the current one started, until a
 * MainActivity exists or 60 rounds pass. Last it runs six more seconds of looper time, lays the
 * decor view out at 1080 by 1920 and writes it as a PNG.
 */
package com.prisario.browser.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.prisario.browser.activity.App;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the app as Android does: the App of the manifest, then WelcomeActivity, with the URL of
 * -Dstart.url as a VIEW intent when given; follows each started screen on until MainActivity
 * stands, and writes a PNG of it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The empty default means a run without the property gets a plain MAIN launch.
        String url = System.getProperty("start.url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The explicit component makes the intent name WelcomeActivity, as a launched intent
        // would.
        intent.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Each round advances the looper clock by 500 ms, so 60 rounds are the 30 s named in the
        // error; this is simulated looper time, not wall time.
        for (int waited = 0; !(activity instanceof MainActivity); waited++) {
            if (waited == 60) {
                throw new AssertionError("The main screen did not open within 30 s; the app stands at " + activity);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Taking the intent removes it from the queue of started activities; null only means
            // nothing has started yet, so the loop waits another round.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // The next activity class is resolved from the intent's component name, and asSubclass
            // throws if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // Gives delayed work posted by the main screen six seconds of looper time before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY specs and then laying out gives every view a size; without this,
        // the views would have no size and draw would paint nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute only for the printed
        // message.
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png);
    }
}
