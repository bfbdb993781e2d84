/*
 * Converts dp to screen pixels.
 */
package com.obvirio.sdk.tool;

import android.content.Context;

public class DevicesHelper {

    /**
     * Converts density-independent pixels to whole pixels for this context's screen.
     */
    public static int dp2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: density 2.0 and dp 10.3 give 21.1, so
        // 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
