package com.vivo.unionsdk.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to whole pixels, rounded to the nearest: 2 dp at density 1.5 gives 3.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
