/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

import java.util.HashMap;
import java.util.Map;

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

    public int getInteractionType() {
        return 0;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("llsid", requestId);
        return info;
    }

    static void post(Runnable... callbacks) {
        for (Runnable callback : callbacks) {
            StandInSettings.post(callback);
        }
    }
}
