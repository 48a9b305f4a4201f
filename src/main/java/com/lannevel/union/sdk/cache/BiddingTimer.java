/*
 * A countdown of the given length that ignores ticks and, on finishing, bumps the loader's
 * finishedCount and then calls onDone.
 */
package com.lannevel.union.sdk.cache;

import android.os.CountDownTimer;

/**
 * Countdown that counts finished rounds on the loader and notifies the callback.
 */
final class BiddingTimer extends CountDownTimer {
    final AdLoader loader;
    final AdLoader.SlotCallback callback;

    BiddingTimer(AdLoader adloader, long millis, AdLoader.SlotCallback callback) {
        // Ticks every second, but only the finish matters.
        super(millis, 1000L);
        loader = adloader;
        this.callback = callback;
    }

    @Override
    public final void onFinish() {
        // The count is increased before the callback, so the callback sees the new value.
        loader.finishedCount = loader.finishedCount + 1;
        // A null callback still has its round counted.
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    public final void onTick(long l) {
    }
}
