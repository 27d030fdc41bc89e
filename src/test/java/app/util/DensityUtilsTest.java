/*
 * Checks DensityUtils' dp and sp conversions on an xhdpi screen.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DensityUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dpAndSpScaleByTheDensityAndRoundToTheNearestPixel() {
        // xhdpi is density 2.0 at the default font scale.
        assertEquals(48, DensityUtils.dpToPx(context, 24f));
        // 0.3 dp is 0.6 px, which rounds up to 1.
        assertEquals(1, DensityUtils.dpToPx(context, 0.3f));
        // 0.2 dp is 0.4 px, which rounds down to 0.
        assertEquals(0, DensityUtils.dpToPx(context, 0.2f));
        // At the default font scale sp scales like dp, so 30 sp gives 60.
        assertEquals(60, DensityUtils.spToPx(context, 30f));
    }
}
