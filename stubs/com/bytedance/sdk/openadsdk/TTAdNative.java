// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

// Loads answer later on the main thread: one ad, or an error where the settings say no fill.
public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The timeout is ignored here, and render success follows load success at once, unlike the
     * SDK, which can time out or fail the render.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onSplashLoadFail(new CSJAdError(204, "no fill"));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, slot.codeId);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onError(204, "no fill");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(slot.codeId);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * Every load hands back exactly one ad, whatever count the slot asked for, since the slot here
     * keeps only its code id.
     */
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onError(204, "no fill");
                return;
            }
            listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(context, slot.codeId)));
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onError(204, "no fill");
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot.codeId)));
        });
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onError(204, "no fill");
                return;
            }
            listener.onDrawFeedAdLoad(Collections.singletonList(new TTDrawFeedAd(context, slot.codeId)));
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onError(204, "no fill");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot.codeId));
        });
    }

    // What getMediaExtraInfo() returns for every stand-in ad.
    static Map<String, Object> extra(StandInAd ad) {
        Map<String, Object> map = new HashMap<>();
        map.put("request_id", ad.requestId);
        map.put("tag_id", ad.unitId);
        map.put("price", ad.price);
        return map;
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String msg);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String msg);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
