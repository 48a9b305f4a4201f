/*
 * Routes each video ad load to a network handler chosen by the info's source and a kind string (""
 * for reward, "fs", "frw", "nfrw", "srw"), after preparing a private copy of the slot. The five
 * public load methods only pick the kind. Pairs that have no handler report error 60001 to
 * whichever listener the request carries. reportClosed starts a waterfall video preload on the
 * AdCacheStore singleton.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.GromoreAdHelper;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.NoahAdHandler;
import com.lannevel.union.sdk.ads.OpAdHandler;
import com.lannevel.union.sdk.ads.SmbAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TpoAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;

import java.util.List;

/**
 * The loads of one video ad kind (vat: reward, "fs", "frw", "nfrw", "srw") through the network
 * that the AdTypeInfo names, and the preload that follows a video ad's close.
 */
public final class VideoAdLoads {

    /** A video ad closed: the next video ads are preloaded, as FeedListAdActivity does after its close. */
    public static void reportClosed(AdRecord adInfo) {
        try {
            // Any Throwable, errors included, is swallowed, so a failed preload never reaches the
            // close path; the arguments 0, null and true are passed as they stand.
            AdCacheStore.getInstance().preLoadWfVideoAd(0, null, true);
        } catch (Throwable ignored) {
        }
    }

    public static void loadRewardVideo(UnionAdSlot slot, AdRequest request, AdTypeInfo info) {
        load("", slot, request, info);
    }

    public static void loadFullScreen(UnionAdSlot slot, AdRequest request, AdTypeInfo info) {
        load("fs", slot, request, info);
    }

    public static void loadFeedRewardVideo(UnionAdSlot slot, AdRequest request, AdTypeInfo info) {
        load("frw", slot, request, info);
    }

    public static void loadNativeRewardVideo(UnionAdSlot slot, AdRequest request, AdTypeInfo info) {
        load("nfrw", slot, request, info);
    }

    public static void loadSplashRewardVideo(UnionAdSlot slot, AdRequest request, AdTypeInfo info) {
        load("srw", slot, request, info);
    }

    /**
     * Loads on a copy of the slot (it may be shared by parallel loads) with the unit (or its drop
     * replacement) and valid time of info, and for a waterfall entry its cpm and position. "frw" is
     * a feed (express) ad, "nfrw" a native ad and "srw" a splash ad, each answering as a full-screen ad.
     */
    private static void load(String kind, UnionAdSlot slot, AdRequest request, AdTypeInfo info) {
        UnionAdSlot s = slot.clone();
        // Only the copy gets the replacement id; the waterfall match below still compares the
        // original info unit id, so a replaced unit still picks up its waterfall cpm and position.
        s.setUnitId(AdCacheRecorder.getReplacementId(info.getUnitId()));
        s.setValid_time(info.getValid_time());
        String source = info.getSource();
        List<AdSetting.Data.As.Wf.So> wf = WaterfallHelper.getWaterfall(s.getSlotId());
        // The scan never breaks, so if several entries match both unit and source, the last one's
        // cpm and position win. With no waterfall or no match, the copy keeps whatever cpm and
        // sort it already has.
        for (int i = 0; wf != null && i < wf.size(); i++) {
            if (wf.get(i).getSi().equals(info.getUnitId()) && wf.get(i).getId().equals(source)) {
                s.setCpm(wf.get(i).getCpm());
                s.setWf_sort("" + wf.get(i).getPos());
            }
        }
        // The key joins source and kind with a slash, so a reward load from "gdt" becomes "gdt/"
        // and a full-screen load from "tt" becomes "tt/fs"; only the listed pairs have a handler.
        switch (source + "/" + kind) {
            case "gdt/": GdtAdHandler.loadRewardVideo(s, request); break;
            case "gdt/fs": GdtAdHandler.loadFullScreenAd(s, request); break;
            case "gdt/frw": GdtAdHandler.loadExpressAd(s, request); break;
            case "gdt/nfrw": GdtAdHandler.loadNativeAd(s, request); break;
            case "gdt/srw": GdtAdHandler.loadFullScreenSplash(s, request); break;
            case "tt/": TtAdHandler.loadRewardVideo(s, request); break;
            case "tt/fs": TtAdHandler.loadFullScreenAd(s, request); break;
            case "tt/frw": TtAdHandler.loadExpressAd(s, request); break;
            case "tt/nfrw": TtAdHandler.loadNativeAd(s, request); break;
            case "tt/srw": TtAdHandler.loadFullScreenSplash(s, request); break;
            case "ks/": KsAdHandler.loadRewardVideo(s, request); break;
            case "ks/fs": KsAdHandler.loadFullScreenAd(s, request); break;
            case "ks/frw": KsAdHandler.loadExpressAd(s, request); break;
            case "ks/nfrw": KsAdHandler.loadNativeAd(s, request); break;
            case "ks/srw": KsAdHandler.loadFullScreenSplash(s, request); break;
            case "ssp/": SspAdHandler.loadRewardVideo(s, request); break;
            case "ssp/frw": SspAdHandler.loadExpressAd(s, request); break;
            case "ssp/nfrw": SspAdHandler.loadNativeAd(s, request); break;
            case "op/": OpAdHandler.loadRewardVideo(s, request); break;
            case "noah/": NoahAdHandler.loadRewardVideo(s, request); break;
            case "smb/": SmbAdHandler.loadRewardVideo(s, request); break;
            case "smb/fs": SmbAdHandler.loadInterstitial(s, request); break;
            case "smb/nfrw": SmbAdHandler.loadNativeAd(s, request); break;
            case "smb/srw": SmbAdHandler.loadFullScreenSplash(s, request); break;
            case "mep/": MepAdManager.loadRewardVideoAd(s, request); break;
            case "mep/fs": MepAdManager.loadInteractionAd(s, request); break;
            case "tpo/": TpoAdHandler.loadRewardVideoAd(s, request); break;
            case "tpo/fs": TpoAdHandler.loadFullScreenAd(s, request); break;
            case "gm/": GromoreAdHelper.loadRewardVideoAd(s, request); break;
            default:
                // The network has no load of this kind: it fails as a load error does.
                String msg = "no " + kind + " load for " + source;
                // A fallback handler takes precedence: it gets onError with 60001 first, and only
                // when that returns false is onLoadFailed called with the source. Without a
                // fallback handler, reward loads (empty kind) go to the reward listener and every
                // other kind to the full-screen listener; if that listener is missing, the failure
                // is dropped silently. 60001 lies in the 600xx range that ThirdPartyDropRule does
                // not count as a drop.
                if (request.fallbackHandler != null) {
                    if (!request.fallbackHandler.onError(60001, msg)) request.fallbackHandler.onLoadFailed(source);
                } else if (kind.isEmpty()) {
                    if (request.rewardListener != null) request.rewardListener.onError(60001, msg);
                } else if (request.fullScreenListener != null) {
                    request.fullScreenListener.onError(60001, msg);
                }
        }
    }
}
