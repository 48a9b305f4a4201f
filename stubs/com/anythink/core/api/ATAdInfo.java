/* Stand-in for the com.anythink ad SDK, not the real SDK: only what the project calls. */
package com.anythink.core.api;

import com.anythink.core.basead.adx.api.IATAdxHandler;

import java.util.Map;

import standin.StandInAd;

// The info of a loaded ad; its handler keeps the win and loss notices on the ad.
public class ATAdInfo {
    private final StandInAd ad;
    private final IATAdxHandler handler;

    public ATAdInfo(StandInAd ad) {
        this.ad = ad;
        handler = new IATAdxHandler() {
            @Override
            public void notifyWin(Map<String, Object> extras) {
                ad.notice("win " + extras);
            }

            @Override
            public void notifyLose(LOSS_REASON reason, double secondPrice, Map<String, Object> extras) {
                ad.notice("loss " + reason + " " + secondPrice + " " + extras);
            }

            @Override
            public void destroy() {
            }
        };
    }

    // The cpm in yuan.
    public double getEcpm() {
        return ad.price / 100;
    }

    public String getRequestId() {
        return ad.requestId;
    }

    public IATAdxHandler getAdxHandler() {
        return handler;
    }
}
