/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.provider;

import android.app.Activity;

import com.ptg.adsdk.lib.interf.PtgInteractionAd;
import com.ptg.adsdk.lib.interf.PtgRewardVideoAd;
import com.ptg.adsdk.lib.interf.PtgSplashAd;
import com.ptg.adsdk.lib.model.AdSlot;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSettings;

// Each load answers later on the main thread: one ad in a list the caller may clear, or an error on no fill.
public class PtgAdNative {

    public interface SplashAdListener {
        void loadSuccess(List<PtgSplashAd> list);

        void loadError(int errorCode, String msg);
    }

    public interface InteractionExpressAdListener {
        void loadSuccess(List<PtgInteractionAd> ads);

        void loadError(int code, String msg);
    }

    public interface RewardVideoAdListener {
        void loadSuccess(List<PtgRewardVideoAd> list);

        void loadError(int code, String msg);
    }

    public void loadSplashAd(Activity activity, AdSlot slot, SplashAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.slotId)) {
                listener.loadError(204, "no fill");
                return;
            }
            List<PtgSplashAd> list = new ArrayList<>();
            list.add(new PtgSplashAd(slot.slotId));
            listener.loadSuccess(list);
        });
    }

    public void loadInteractionExpressAd(Activity activity, AdSlot slot, InteractionExpressAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.slotId)) {
                listener.loadError(204, "no fill");
                return;
            }
            List<PtgInteractionAd> list = new ArrayList<>();
            list.add(new PtgInteractionAd(slot.slotId));
            listener.loadSuccess(list);
        });
    }

    public void loadRewardVideoAd(Activity activity, AdSlot slot, RewardVideoAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.slotId)) {
                listener.loadError(204, "no fill");
                return;
            }
            List<PtgRewardVideoAd> list = new ArrayList<>();
            list.add(new PtgRewardVideoAd(slot.slotId));
            listener.loadSuccess(list);
        });
    }
}
