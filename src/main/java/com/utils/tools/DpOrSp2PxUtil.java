/*
 * Converts dp to pixels, rounding to nearest: 10 dp at density 1.5 gives 15.
 */
package com.utils.tools;

import android.content.Context;

public class DpOrSp2PxUtil {

    public static int dp2pxConvertInt(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
