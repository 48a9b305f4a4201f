package com.lannevel.union.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Counts the ad dialogs shown today; getCanShowAd() tells whether today's cap is not reached. */
public final class DailyCounter {
    private static final DailyCounter INSTANCE = new DailyCounter();
    private static final int MAX_PER_DAY = 3;
    private String day = "";
    private int count;

    private DailyCounter() {
    }

    public static DailyCounter getInstance() {
        return INSTANCE;
    }

    private void roll() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(day)) {
            day = today;
            count = 0;
        }
    }

    /** Counts one dialog shown. */
    public synchronized void add() {
        roll();
        count++;
    }

    public synchronized boolean getCanShowAd() {
        roll();
        return count < MAX_PER_DAY;
    }
}
