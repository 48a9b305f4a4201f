/*
 * An eager singleton created at class load. getCanShowAd answers true on every call, and there is
 * no state to reset.
 */
package com.lannevel.union.sdk.utils;

/** Today's cap of ad dialogs; nothing counts a dialog shown, so the cap is never reached. */
public final class DailyCounter {
    private static final DailyCounter INSTANCE = new DailyCounter();

    private DailyCounter() {
    }

    public static DailyCounter getInstance() {
        return INSTANCE;
    }

    public boolean getCanShowAd() {
        return true;
    }
}
