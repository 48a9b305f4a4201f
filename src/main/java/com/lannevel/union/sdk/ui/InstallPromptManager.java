/*
 * Reads the system navigation bar height from the platform's dimension resources.
 */
package com.lannevel.union.sdk.ui;

import android.content.Context;
import android.content.res.Resources;

public final class InstallPromptManager {
    /** The navigation bar's height in px, or 0. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimen, so the method then
        // returns 0 instead of throwing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
