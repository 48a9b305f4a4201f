/*
 * Connects the tt ad SDK to the union ad layer. init builds the SDK config and starts the SDK.
 * Each load method passes its Load through start, which checks that init succeeded and records the
 * slot, and then asks a new TTAdNative for one kind of ad with that same Load as the SDK callback.
 * Load turns each SDK ad into an AdRecord and a wrapper, then answers either the caller's listener
 * directly or the AdRequest through NetworkLoads; its full flag picks the wrapper shape and which
 * duplicate cache is checked. After an auction, reportWin and reportLoss send a text notice to the
 * SDK ad held inside a wrapper.
 */
package com.lannevel.union.sdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.DrawVideoAdImpl;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.PkgInstallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "tt" network handler: the SDK's init with the privacy controller (TtCustomController), download
 * listener (TtDownloadListener) and init callback (TtInitCallback), the loads of each kind of ad, the
 * win and loss notices, and the install tracking of downloaded apps.
 */
public final class TtAdHandler {

    /** Set by TtInitCallback once the init succeeded; every load fails with 60006 before. */
    public static boolean ttInited;

    public static void init(Context context, String appId, UnionCustomController controller) {
        // A null or empty app id returns before TTAdSdk.init, so ttInited stays false and every
        // later load fails at start.
        if (TextUtils.isEmpty(appId)) return;
        // The SDK gets this file's own privacy controller and a download listener bound to the
        // init context; the caller's controller goes only to the init callback.
        TTAdConfig config = new TTAdConfig.Builder().setAppId(appId).setCustomController(new TtCustomController())
                .setInteractionListener(new TtDownloadListener(context)).build();
        // Init completes through TtInitCallback, which sets ttInited, so loads started before that
        // callback runs are rejected.
        TTAdSdk.init(context, config, new TtInitCallback(controller));
    }

    /** A tt app finished downloading: its ad is kept so that the install is put down to it. */
    public static void reportDownloadFinished(String pkg, AdRecord adInfo) {
        PkgInstallUtils.cacheAdInfoList(pkg, adInfo);
    }

    /** A splash ad, as a SplashAdWrapper. */
    public static void load(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler handler,
                            String origin, long timeout, boolean silent) {
        Load load = start(new Load(slot, listener, handler, origin, silent, false));
        // The caller's long timeout is narrowed to the int that loadSplashAd takes.
        if (load != null) load.sdk().loadSplashAd(load.adSlot(), load, (int) timeout);
    }

    /** An interstitial: a full-screen video ad, alone in the list. */
    public static void load(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener,
                            AdFallbackHandler handler, String origin, boolean silent) {
        // full is true, so the full-screen video answers the interstitial listener as a
        // MultiSourceAdWrapper.
        Load load = start(new Load(slot, listener, handler, origin, silent, true));
        if (load != null) load.sdk().loadFullScreenVideoAd(load.adSlot(), load);
    }

    /** Draw video ads, each a DrawVideoAdImpl. */
    public static void load(UnionAdSlot slot, AdFallbackHandler handler, UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                            String origin, boolean silent) {
        Load load = start(new Load(slot, listener, handler, origin, silent, false));
        if (load != null) load.sdk().loadDrawFeedAd(load.adSlot(), load);
    }

    /** Feed ads, each a FeedAdWrapper. */
    public static void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdFallbackHandler handler,
                                  String origin, boolean silent) {
        Load load = start(new Load(slot, listener, handler, origin, silent, false));
        if (load != null) load.sdk().loadFeedAd(load.adSlot(), load);
    }

    public static void loadRewardVideo(UnionAdSlot slot, AdRequest request) {
        // A reward load always asks the SDK for exactly one ad, whatever count the slot held,
        // because adSlot copies this count.
        slot.setAdCount(1);
        Load load = start(new Load(slot, request, false));
        if (load != null) load.sdk().loadRewardVideoAd(load.adSlot(), load);
    }

    /** The four full-screen kinds below answer the request's full-screen listener with a MultiSourceAdWrapper. */
    public static void loadFullScreenAd(UnionAdSlot slot, AdRequest request) {
        // The full-screen request loads below share one shape: they differ only in which SDK load
        // runs, and all answer through Load's full paths.
        Load load = start(new Load(slot, request, true));
        if (load != null) load.sdk().loadFullScreenVideoAd(load.adSlot(), load);
    }

    public static void loadExpressAd(UnionAdSlot slot, AdRequest request) {
        Load load = start(new Load(slot, request, true));
        if (load != null) load.sdk().loadNativeExpressAd(load.adSlot(), load);
    }

    public static void loadNativeAd(UnionAdSlot slot, AdRequest request) {
        Load load = start(new Load(slot, request, true));
        if (load != null) load.sdk().loadFeedAd(load.adSlot(), load);
    }

    public static void loadFullScreenSplash(UnionAdSlot slot, AdRequest request) {
        Load load = start(new Load(slot, request, true));
        // Unlike the listener splash load, this timeout comes from the adx manager's splash
        // setting, not from the caller.
        if (load != null) load.sdk().loadSplashAd(load.adSlot(), load, (int) AdTool.getAdTool().getAdxManager().getSplashTimeout());
    }

    // The load, or null once a load before the SDK's init has failed.
    private static Load start(Load load) {
        // The check runs before any SDK call, so no TTAdNative is created and no slot is recorded
        // for a load that cannot run; onError reports code 60006 to the listener or request
        // instead.
        if (!ttInited) {
            load.onError(60006, "tt not inited");
            return null;
        }
        // The slot is recorded under the network name "tt" with the silent flag only for loads
        // that reach the SDK.
        AdEventReporter.cacheSlotForUnion(load.slot, "tt", load.silent);
        return load;
    }

    /** Win notice to the own splash or feed ad, with the other ad's price (cents) as the second price. */
    public static void reportWin(long slotId, Object ownAd, Object otherAd) {
        // The lambda builds the text from the own ad's ecpm and the price it is given, e.g. own
        // ecpm 500 and price 300 give "win 500 300".
        NetworkLoads.bid("tt", slotId, ownAd, otherAd, true,
                (price, source) -> notice(ownAd, "win " + NetworkLoads.infoOf(ownAd).ecpm + " " + price));
    }

    /** Win notice to the served reward ad, with the loser's price as the second price. */
    public static void dispatchRewardVideo(long slotId, UnionRewardVideoAd served, UnionRewardVideoAd loser) {
        // reportWin takes Objects, so the notice only arrives when served is a RewardVideoAdImpl
        // holding a ttAd.
        reportWin(slotId, served, loser);
    }

    /** Loss notice to the own splash ad, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winnerAd, Object ownAd) {
        // The roles are reversed from reportWin: the winner comes first, and the text is "loss
        // <price> <source>".
        NetworkLoads.bid("tt", slotId, winnerAd, ownAd, false, (price, source) -> notice(ownAd, "loss " + price + " " + source));
    }

    // The notice goes to the SDK's ad inside the wrapper.
    private static void notice(Object ad, String notice) {
        // Only these three wrappers, and only with a non-null SDK ad, get the notice; any other
        // object, including a MultiSourceAdWrapper, is passed over without error.
        if (ad instanceof SplashAdWrapper && ((SplashAdWrapper) ad).getTTSplashAd() != null) {
            ((SplashAdWrapper) ad).getTTSplashAd().notice(notice);
        } else if (ad instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) ad).ttAd != null) {
            ((RewardVideoAdImpl) ad).ttAd.notice(notice);
        } else if (ad instanceof FeedAdWrapper && ((FeedAdWrapper) ad).getTTFeedAd() != null) {
            ((FeedAdWrapper) ad).getTTFeedAd().notice(notice);
        }
    }

    /**
     * One load and the SDK's callbacks for every kind; a request's load answers through NetworkLoads.loaded,
     * which drops a preload's duplicate of a cached ad. onError is NetworkLoads.Load's.
     */
    static final class Load extends NetworkLoads.Load implements TTAdNative.CSJSplashAdListener,
            TTAdNative.RewardVideoAdListener, TTAdNative.FullScreenVideoAdListener, TTAdNative.FeedAdListener,
            TTAdNative.NativeExpressAdListener, TTAdNative.DrawFeedAdListener {
        // Answer with one full-screen MultiSourceAdWrapper; a request's load without it is a reward load.
        final boolean full;

        /**
         * Listener loads use this constructor; among them full is true only for the interstitial.
         */
        Load(UnionAdSlot slot, Object listener, AdFallbackHandler handler, String origin, boolean silent, boolean full) {
            super("tt", slot, listener, handler, origin, silent);
            this.full = full;
        }

        Load(UnionAdSlot slot, AdRequest request, boolean full) {
            // A full-screen request is answered through its full-screen listener; any other
            // request is answered through its reward listener.
            super("tt", slot, request, full ? request.fullScreenListener : request.rewardListener);
            this.full = full;
        }

        /**
         * A new TTAdNative is built for every call from the union tool's context, not from the
         * context given to init.
         */
        TTAdNative sdk() {
            return TTAdSdk.getAdManager().createAdNative(AdUnionTool.getAdTool().getContext());
        }

        /**
         * The unit id is the SDK code id, deep links are enabled and the ad count is the slot's,
         * which is 1 for reward loads.
         */
        AdSlot adSlot() {
            return new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                    .setAdCount(slot.getAdCount()).build();
        }

        // The record filled from the slot, with the ad's price (cents) for a bidding slot.
        AdRecord fill(AdRecord r, Map<String, Object> extra) {
            // The price comes from the SDK ad's media extra map, read by ecpm below.
            return fill(r, ecpm(extra));
        }

        static int ecpm(Map<String, Object> extra) {
            Object price = extra == null ? null : extra.get("price");
            // A missing map, a missing key or a non-number gives 0; a number is truncated, so
            // 1234.7 becomes 1234.
            return price instanceof Number ? ((Number) price).intValue() : 0;
        }

        // One loaded ad: a request's through NetworkLoads, else to the listener.
        void loaded(AdRecord r, Object sdkAd, Map<String, Object> extra, Object ad) {
            // Without a request, the record is filled with the price and the wrapper goes straight
            // to the listener, with no duplicate check.
            if (request == null) {
                fill(r, extra);
                loaded(ad);
                return;
            }
            long id = slot.getSlotId();
            // The duplicate check is chosen by full, either the full-screen cache or the reward
            // cache, and keyed by slot id and the raw SDK ad.
            NetworkLoads.loaded("tt", slot, request, r, ecpm(extra), full ? AdCacheHelper.isFullScreenAdDuplicate(id, sdkAd)
                    : AdCacheHelper.isRewardAdDuplicate(id, sdkAd), ad);
        }

        @Override
        public void onSplashLoadFail(CSJAdError error) {
            onError(error.getCode(), error.getMsg());
        }

        @Override
        public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
            onError(error.getCode(), error.getMsg());
        }

        /**
         * Load success is ignored; the ad is answered only after it renders, so a render failure
         * ends the load through onError instead.
         */
        @Override
        public void onSplashLoadSuccess(CSJSplashAd ad) {
        }

        @Override
        public void onSplashRenderSuccess(CSJSplashAd ad) {
            AdRecord r = AdRecord.ofTtSplash(slot.getSlotId(), slot.getUnitId(), ad);
            // A listener splash load gets a SplashAdWrapper, which reportWin and reportLoss can
            // reach; a full-screen load instead puts the ad on a MultiSourceAdWrapper.
            if (!full) {
                loaded(r, ad, ad.getMediaExtraInfo(), new SplashAdWrapper(ad, r));
                return;
            }
            MultiSourceAdWrapper w = new MultiSourceAdWrapper(r, "tt");
            w.ttSplashAd = ad;
            loaded(r, ad, ad.getMediaExtraInfo(), w);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            AdRecord r = AdRecord.ofTtRewardVideo(slot.getSlotId(), slot.getUnitId(), ad);
            // The reward ad is answered at load time; the two cached callbacks below do nothing.
            loaded(r, ad, ad.getMediaExtraInfo(), new RewardVideoAdImpl(ad, r));
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
        }

        @Override
        public void onRewardVideoCached() {
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // The SDK ad is stored on the MultiSourceAdWrapper's ttFullScreenAd field, which
            // serves both the interstitial listener and full-screen requests.
            AdRecord r = AdRecord.ofTtFullScreenVideo(slot.getSlotId(), slot.getUnitId(), 3, ad);
            MultiSourceAdWrapper w = new MultiSourceAdWrapper(r, "tt");
            w.ttFullScreenAd = ad;
            loaded(r, ad, ad.getMediaExtraInfo(), w);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // An empty or null list counts as a failure with code -1 rather than an empty success.
            if (ads == null || ads.isEmpty()) {
                onError(-1, "tt: no ad");
                return;
            }
            // Only the first express ad is used; any others in the list are dropped.
            TTNativeExpressAd ad = ads.get(0);
            AdRecord r = AdRecord.ofTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 3, ad);
            MultiSourceAdWrapper w = new MultiSourceAdWrapper(r, "tt");
            w.ttExpressAd = ad;
            loaded(r, ad, ad.getMediaExtraInfo(), w);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {
            if (ads == null || ads.isEmpty()) {
                onError(-1, "tt: no ad");
                return;
            }
            // A full-screen native request keeps only the first feed ad and goes through the
            // duplicate check in loaded.
            if (full) {
                TTFeedAd ad = ads.get(0);
                AdRecord r = AdRecord.ofTtFeed(slot.getSlotId(), slot.getUnitId(), ad);
                MultiSourceAdWrapper w = new MultiSourceAdWrapper(r, "tt");
                w.ttFeedAd = ad;
                loaded(r, ad, ad.getMediaExtraInfo(), w);
                return;
            }
            // A listener feed load wraps every ad, each record filled with its own price, and
            // hands the whole list to the listener without a duplicate check.
            List<UnionFeedAd> list = new ArrayList<>();
            for (TTFeedAd ad : ads) {
                list.add(new FeedAdWrapper(ad, fill(AdRecord.ofTtFeed(slot.getSlotId(), slot.getUnitId(), ad),
                        ad.getMediaExtraInfo()), slot));
            }
            loaded(list);
        }

        @Override
        public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
            // As with feed ads, an empty or null list fails with -1.
            if (ads == null || ads.isEmpty()) {
                onError(-1, "tt: no ad");
                return;
            }
            List<UnionDrawVideoAd> list = new ArrayList<>();
            for (TTDrawFeedAd ad : ads) {
                // Draw ads are recorded with the same feed record builder, and each one is priced
                // from its own media extra map.
                list.add(new DrawVideoAdImpl(ad, fill(AdRecord.ofTtFeed(slot.getSlotId(), slot.getUnitId(), ad),
                        ad.getMediaExtraInfo()), slot));
            }
            loaded(list);
        }
    }
}
