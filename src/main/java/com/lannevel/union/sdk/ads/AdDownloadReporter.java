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
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The "tt" network handler: the SDK's init with the privacy controller ($1), download listener
 * ($13) and init callback ($14), the loads of each kind of ad, the win and loss notices, and the
 * install tracking of downloaded apps. No anonymous classes here: their binary names would be
 * AdDownloadReporter$N, which the $N files already hold.
 */
public final class AdDownloadReporter {

    /** Set by AdDownloadReporter$14 once the init succeeded; every load fails with 60006 before. */
    public static boolean ttInited;

    public static void init(Context context, String appId, UnionCustomController controller) {
        if (TextUtils.isEmpty(appId)) return;
        TTAdConfig config = new TTAdConfig.Builder().setAppId(appId).setCustomController(new AdDownloadReporter$1())
                .setInteractionListener(new AdDownloadReporter$13(context)).build();
        TTAdSdk.init(context, config, new AdDownloadReporter$14(controller));
    }

    /** A tt app finished downloading: its ad is kept so that the install is put down to it. */
    public static void reportDownloadFinished(String pkg, AdRecord adInfo) {
        PkgInstallUtils.cacheAdInfoList(pkg, adInfo);
    }

    /** A splash ad, as a SplashAdWrapper. */
    public static void load(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler handler,
                            String origin, long timeout, boolean silent) {
        Load load = start(slot, listener, handler, null, origin, silent, false);
        if (load != null) load.sdk().loadSplashAd(load.adSlot(), load, (int) timeout);
    }

    /** An interstitial: a full-screen video ad, alone in the list. */
    public static void load(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener,
                            AdFallbackHandler handler, String origin, boolean silent) {
        Load load = start(slot, listener, handler, null, origin, silent, true);
        if (load != null) load.sdk().loadFullScreenVideoAd(load.adSlot(), load);
    }

    /** Draw video ads, each a DrawVideoAdImpl. */
    public static void load(UnionAdSlot slot, AdFallbackHandler handler, UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                            String origin, boolean silent) {
        Load load = start(slot, listener, handler, null, origin, silent, false);
        if (load != null) load.sdk().loadDrawFeedAd(load.adSlot(), load);
    }

    /** Feed ads, each a FeedAdWrapper. */
    public static void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdFallbackHandler handler,
                                  String origin, boolean silent) {
        Load load = start(slot, listener, handler, null, origin, silent, false);
        if (load != null) load.sdk().loadFeedAd(load.adSlot(), load);
    }

    public static void loadRewardVideo(UnionAdSlot slot, AdRequest request) {
        Load load = start(slot, request.rewardListener, request.fallbackHandler, request, request.origin, request.silent, false);
        if (load != null) load.sdk().loadRewardVideoAd(load.adSlot(), load);
    }

    /** The four full-screen kinds below answer the request's full-screen listener with a MultiSourceAdWrapper. */
    public static void loadFullScreenAd(UnionAdSlot slot, AdRequest request) {
        Load load = startFull(slot, request);
        if (load != null) load.sdk().loadFullScreenVideoAd(load.adSlot(), load);
    }

    public static void loadExpressAd(UnionAdSlot slot, AdRequest request) {
        Load load = startFull(slot, request);
        if (load != null) load.sdk().loadNativeExpressAd(load.adSlot(), load);
    }

    public static void loadNativeAd(UnionAdSlot slot, AdRequest request) {
        Load load = startFull(slot, request);
        if (load != null) load.sdk().loadFeedAd(load.adSlot(), load);
    }

    public static void loadFullScreenSplash(UnionAdSlot slot, AdRequest request) {
        Load load = startFull(slot, request);
        if (load != null) load.sdk().loadSplashAd(load.adSlot(), load, (int) AdTool.getAdTool().getAdxManager().getSplashTimeout());
    }

    private static Load startFull(UnionAdSlot slot, AdRequest request) {
        return start(slot, request.fullScreenListener, request.fallbackHandler, request, request.origin, request.silent, true);
    }

    // The load, or null once a null slot or an SDK not yet inited has been answered.
    private static Load start(UnionAdSlot slot, Object listener, AdFallbackHandler handler, AdRequest request,
                              String origin, boolean silent, boolean full) {
        Load load = new Load(slot, listener, handler, request, origin, silent, full);
        if (slot == null || !ttInited) {
            if (!silent) AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "tt", ttInited ? 60001 : 60006, "");
            load.failed(60006, "请求tt广告错误");
            return null;
        }
        AdEventReporter.cacheSlotForUnion(slot, "tt", silent);
        return load;
    }

    /** Win notice to the tt ad that won, with the runner-up's price (cents) as the second price. */
    public static void reportWin(long slotId, Object winner, Object loser) {
        try {
            AdRecord own = info(winner);
            if (own == null) return;
            notice(winner, "win " + own.ecpm + " " + cents(slotId, info(loser)));
            AdEventReporter.reportThirdBidding("tt", slotId, own, loser, "third_bidding_win");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("tt", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /** Loss notice to the tt ad that lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winner, Object loser) {
        try {
            AdRecord win = info(winner);
            notice(loser, "loss " + cents(slotId, win) + " " + (win == null ? "" : win.adSource));
            AdEventReporter.reportThirdBidding("tt", slotId, win, loser, "third_bidding_loss");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("tt", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    // A price in cents: the slot's average without a record, its lowest for the "1" placeholder.
    private static double cents(long slotId, AdRecord r) {
        if (r == null) return AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
        return ("1".equals(r.cpm) ? AdTool.getAdTool().getAdxManager().getLowestCpm(r.slotId) : Double.parseDouble(r.cpm)) * 100;
    }

    private static AdRecord info(Object ad) {
        if (ad instanceof UnionSplashAd) return ((UnionSplashAd) ad).getAdInfo();
        if (ad instanceof UnionFeedAd) return ((UnionFeedAd) ad).getAdInfo();
        if (ad instanceof UnionRewardVideoAd) return ((UnionRewardVideoAd) ad).getAdInfo();
        if (ad instanceof UnionFullScreenVideoAd) return ((UnionFullScreenVideoAd) ad).getAdInfo();
        return null;
    }

    // The notice goes to the SDK's ad inside the wrapper.
    private static void notice(Object ad, String notice) {
        if (ad instanceof SplashAdWrapper && ((SplashAdWrapper) ad).getTTSplashAd() != null) {
            ((SplashAdWrapper) ad).getTTSplashAd().notice(notice);
        } else if (ad instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) ad).ttAd != null) {
            ((RewardVideoAdImpl) ad).ttAd.notice(notice);
        } else if (ad instanceof FeedAdWrapper && ((FeedAdWrapper) ad).getTTFeedAd() != null) {
            ((FeedAdWrapper) ad).getTTFeedAd().notice(notice);
        } else if (ad instanceof FeedAdWrapper && ((FeedAdWrapper) ad).getTtNativeExpressAd() != null) {
            ((FeedAdWrapper) ad).getTtNativeExpressAd().notice(notice);
        }
    }

    /** One load: its slot, who hears of the result, and the SDK's callbacks for every kind. */
    static final class Load implements TTAdNative.CSJSplashAdListener, TTAdNative.RewardVideoAdListener,
            TTAdNative.FullScreenVideoAdListener, TTAdNative.FeedAdListener, TTAdNative.NativeExpressAdListener,
            TTAdNative.DrawFeedAdListener {
        final UnionAdSlot slot;
        final Object listener;
        final AdFallbackHandler handler;
        final AdRequest request;
        final String origin;
        final boolean silent;
        // Answer with one full-screen MultiSourceAdWrapper.
        final boolean full;

        Load(UnionAdSlot slot, Object listener, AdFallbackHandler handler, AdRequest request, String origin,
             boolean silent, boolean full) {
            this.slot = slot;
            this.listener = listener;
            this.handler = handler;
            this.request = request;
            this.origin = origin;
            this.silent = silent;
            this.full = full;
        }

        TTAdNative sdk() {
            return TTAdSdk.getAdManager().createAdNative(AdUnionTool.getAdTool().getContext());
        }

        AdSlot adSlot() {
            return new AdSlot.Builder().setCodeId(slot.getUnitId()).setSupportDeepLink(true)
                    .setAdCount(Math.max(1, slot.getAdCount())).build();
        }

        // The slot's fields on the record, the price from the ad when the slot bids (wf_switch "2").
        AdRecord fill(AdRecord r, Map<String, Object> extra) {
            r.origin = origin;
            r.appInfo = slot.getAppInfo();
            r.webInfo = slot.getWebInfo();
            r.cpm = slot.getCpm();
            try {
                if ("2".equals(slot.getWf_switch())) {
                    double price = ((Number) extra.get("price")).doubleValue();
                    r.ecpm = (int) price;
                    r.cpm = String.format(Locale.US, "%.2f", price / 100);
                }
            } catch (Exception e) {
            }
            r.revenue = slot.getWf_switch();
            r.wfSort = slot.getWf_sort();
            r.validTime = slot.getValid_time();
            r.pageIndex = slot.getReq_count();
            r.errorCode = slot.getRty_cn();
            r.isVideo = slot.isIs_force();
            r.extraInfo = slot.getAd_online_staus();
            AdEventReporter.reportFill(r);
            return r;
        }

        MultiSourceAdWrapper wrap(AdRecord r) {
            return new MultiSourceAdWrapper(r, "tt");
        }

        // A silent request with a handler hands the ad to the handler, else the listener gets it.
        void loaded(Object ad) {
            if (request != null && silent && handler != null) {
                handler.onAdLoaded(ad);
            } else {
                answer(ad, 0, null);
            }
        }

        // A fallback handler not yet finished loads the next network unless it takes the error.
        void failed(int code, String msg) {
            if (handler != null && !handler.isFinished()) {
                if (!handler.onError(code, msg)) handler.onLoadFailed("tt");
            } else {
                answer(null, code, msg);
            }
        }

        void noData() {
            if (!silent) AdEventReporter.reportError(slot.getSlotId(), "tt", 60008, "");
            failed(-1, "请求tt广告无返回数据");
        }

        // The ad, or with none the error, to the listener of its kind.
        @SuppressWarnings("unchecked")
        void answer(Object ad, int code, String msg) {
            Object l = listener;
            if (l instanceof UnionSplashAd.UnionSplashAdListener) {
                UnionSplashAd.UnionSplashAdListener s = (UnionSplashAd.UnionSplashAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad((UnionSplashAd) ad);
            } else if (l instanceof UnionRewardVideoAd.UnionRewardVideoAdListener) {
                UnionRewardVideoAd.UnionRewardVideoAdListener s = (UnionRewardVideoAd.UnionRewardVideoAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad((UnionRewardVideoAd) ad);
            } else if (l instanceof UnionFullScreenVideoAd.UnionFullScreenVideoAdListener) {
                UnionFullScreenVideoAd.UnionFullScreenVideoAdListener s = (UnionFullScreenVideoAd.UnionFullScreenVideoAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad((UnionFullScreenVideoAd) ad);
            } else if (l instanceof UnionInteractionAd.UnionInteractionAdListener) {
                UnionInteractionAd.UnionInteractionAdListener s = (UnionInteractionAd.UnionInteractionAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad(Collections.singletonList((UnionInteractionAd) ad));
            } else if (l instanceof UnionDrawVideoAd.UnionDrawVideoAdListener) {
                UnionDrawVideoAd.UnionDrawVideoAdListener s = (UnionDrawVideoAd.UnionDrawVideoAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad((List<UnionDrawVideoAd>) ad);
            } else if (l instanceof UnionFeedAd.UnionFeedAdListener) {
                UnionFeedAd.UnionFeedAdListener s = (UnionFeedAd.UnionFeedAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad((List<UnionFeedAd>) ad);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (!silent) AdEventReporter.reportSlotError(slot, "tt", 60007, code + ":" + msg);
            failed(code, msg);
        }

        @Override
        public void onSplashLoadFail(CSJAdError error) {
            onError(error.getCode(), error.getMsg());
        }

        @Override
        public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
            onError(error.getCode(), error.getMsg());
        }

        @Override
        public void onSplashLoadSuccess(CSJSplashAd ad) {
        }

        @Override
        public void onSplashRenderSuccess(CSJSplashAd ad) {
            AdRecord r = fill(AdRecord.ofTtSplash(slot.getSlotId(), slot.getUnitId(), ad), ad.getMediaExtraInfo());
            if (!full) {
                loaded(new SplashAdWrapper(ad, r));
                return;
            }
            MultiSourceAdWrapper w = wrap(r);
            w.ttSplashAd = ad;
            loaded(w);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            AdRecord r = fill(AdRecord.ofTtRewardVideo(slot.getSlotId(), slot.getUnitId(), ad), ad.getMediaExtraInfo());
            loaded(new RewardVideoAdImpl(ad, r));
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
        }

        @Override
        public void onRewardVideoCached() {
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            MultiSourceAdWrapper w = wrap(fill(AdRecord.ofTtFullScreenVideo(slot.getSlotId(), slot.getUnitId(), 3, ad),
                    ad.getMediaExtraInfo()));
            w.ttFullScreenAd = ad;
            loaded(w);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {
            if (ads == null || ads.isEmpty()) {
                noData();
                return;
            }
            List<UnionFeedAd> list = new ArrayList<>();
            for (TTFeedAd ad : ads) {
                AdRecord r = fill(AdRecord.ofTtFeed(slot.getSlotId(), slot.getUnitId(), ad), ad.getMediaExtraInfo());
                if (full) {
                    MultiSourceAdWrapper w = wrap(r);
                    w.ttFeedAd = ad;
                    loaded(w);
                    return;
                }
                list.add(new FeedAdWrapper(ad, r, slot));
            }
            loaded(list);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            if (ads == null || ads.isEmpty()) {
                noData();
                return;
            }
            TTNativeExpressAd ad = ads.get(0);
            MultiSourceAdWrapper w = wrap(fill(AdRecord.ofTtNativeExpress(slot.getSlotId(), slot.getUnitId(), 3, ad),
                    ad.getMediaExtraInfo()));
            w.ttExpressAd = ad;
            loaded(w);
        }

        @Override
        public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
            if (ads == null || ads.isEmpty()) {
                noData();
                return;
            }
            List<UnionDrawVideoAd> list = new ArrayList<>();
            for (TTDrawFeedAd ad : ads) {
                list.add(new DrawVideoAdImpl(ad, fill(AdRecord.ofTtFeed(slot.getSlotId(), slot.getUnitId(), ad),
                        ad.getMediaExtraInfo()), slot));
            }
            loaded(list);
        }
    }
}
