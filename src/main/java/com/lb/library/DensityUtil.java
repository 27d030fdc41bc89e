/*
 * Converts dp and sp sizes to whole pixels using the display metrics of the context's resources.
 */
package com.lb.library;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int sp2px(Context context, float sp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPx(Context context, int unit, float value) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, giving 5.
        return (int) (TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
