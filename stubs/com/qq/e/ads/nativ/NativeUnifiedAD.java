/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSettings;

// Loads NativeUnifiedADData for a unit.
public class NativeUnifiedAD {
    private final String unitId;
    private final Listener listener;

    public NativeUnifiedAD(String unitId, Listener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    // Answers on the main thread: count ads, or the error when the unit does not fill.
    public void loadData(int count) {
        StandInSettings.answer(unitId, () -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            // Gives exactly count ads, or one when count is below one; the real SDK may return
            // fewer than asked.
            for (int i = 0; i < Math.max(1, count); i++) {
                ads.add(new NativeUnifiedADData(unitId));
            }
            listener.onADLoaded(ads);
        }, e -> listener.onNoAD(new AdError(5004, e)));
    }

    public interface Listener {
        void onADLoaded(List<NativeUnifiedADData> ads);

        void onNoAD(AdError error);
    }
}
