package com.lannevel.union.sdk.cache;

import android.os.CountDownTimer;

/**
 * Countdown that counts finished rounds on the loader and notifies the callback.
 */
final class AdLoader$1 extends CountDownTimer {
    final AdLoader val$loader;
    final AdLoader.SlotCallback val$callback;

    AdLoader$1(AdLoader adloader, long l, AdLoader.SlotCallback callback) {
        // Ticks every second, but only the finish matters.
        super(l, 1000L);
        val$loader = adloader;
        val$callback = callback;
    }

    @Override
    public final void onFinish() {
        // The count is increased before the callback, so the callback sees the new value.
        val$loader.finishedCount = val$loader.finishedCount + 1;
        if (val$callback != null) {
            val$callback.onDone();
        }
    }

    @Override
    public final void onTick(long l) {
    }
}
