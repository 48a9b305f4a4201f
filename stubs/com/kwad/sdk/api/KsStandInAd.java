/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import standin.StandInAd;
import standin.StandInSettings;

// What every stand-in ad of this SDK shares: its title, the "llsid" request id and callbacks posted to the main thread.
public class KsStandInAd extends StandInAd {
    KsStandInAd(String unitId) {
        super(unitId);
    }

    String title() {
        return "ks ad " + requestId;
    }

    /**
     * Fixed at 0 for every ad here; the real SDK gives each ad its own interaction type.
     */
    public int getInteractionType() {
        return 0;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("llsid", requestId);
        return info;
    }

    public int getECPM() {
        return (int) price;
    }

    // Bidding notices, kept on the ad: the second price on a win, the winner's price and network on a loss (cents).
    public void notifyWin(long secondPrice) {
        notice("win " + secondPrice);
    }

    public void notifyLoss(long winPrice, String winner) {
        notice("loss " + winPrice + " " + winner);
    }

    // Answers a load later on the main thread: count new ads, or the error when the unit does not fill.
    static <T> void load(String unitId, int count, Function<String, T> make, KsLoadListener<T> listener) {
        StandInSettings.answer(unitId, () -> {
            List<T> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                ads.add(make.apply(unitId));
            }
            listener.onLoad(ads);
        }, e -> listener.onError(40003, e));
    }

    // A click on an app ad downloads its app; the project sets no download listener on these ads.
    static void clicked(AdInfo info) {
        String app = info.adBaseInfo.appPackageName;
        if (app != null) StandInSettings.download(app);
    }

    static void post(Runnable... callbacks) {
        for (Runnable callback : callbacks) {
            StandInSettings.post(callback);
        }
    }
}
