/*
 * Converts dp to whole pixels by multiplying by the display density and rounding, so 10 dp at
 * density 1.5 gives 15.
 */
package org.cocos2dx.lua.utils;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
