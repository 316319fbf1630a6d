/*
 * Converts dp to whole pixels using the display density of the context's resources.
 */
package com.norvotro.util;

import android.content.Context;

public class DensityUtils {

    /** dp to px, rounded to nearest: 3 dp at density 1.5 gives 5 px. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
