/*
 * Gives screen size in px and dp and converts between them from a context's display metrics,
 * falling back to the system metrics when the context is null.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class UIUtils {
    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    public static int getScreenWidthInPx(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    /** The screen height in dp. */
    public static float getScreenHeightDp(Activity activity) {
        return px2dip(activity, getScreenHeightInPx(activity));
    }

    public static float px2dip(Context context, int px) {
        // Example: 1080 px at density 2.75 is about 392.7 dp.
        return px / metrics(context).density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.75 is 17.5 + 0.5,
        // giving 18 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }
}
