/*
 * Converts between dp, sp and pixels using the display metrics of the given context.
 */
package cn.nortedex.common.util;

import android.content.Context;

/**
 * 类描述：dp、sp 与像素的换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds a positive result to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which is 5px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }
}
