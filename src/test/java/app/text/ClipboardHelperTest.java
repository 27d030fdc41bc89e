/*
 * Copies text to the system clipboard through ClipboardHelper and reads it back, checking that a
 * url with a query string survives unchanged and that a second copy replaces the first.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {

    @Test
    public void copiedTextIsReadBackFromTheClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardHelper.copyText(context, "https://example.com/page?q=1");
        assertEquals("https://example.com/page?q=1", ClipboardHelper.getClipboardText(context));
        ClipboardHelper.copyText(context, "second");
        assertEquals("second", ClipboardHelper.getClipboardText(context));
    }
}
