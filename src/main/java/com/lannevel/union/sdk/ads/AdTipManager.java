package com.lannevel.union.sdk.ads;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCloseReporter;
import com.lannevel.union.sdk.cache.RewardTypeConfig;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Baidu ("ssp") network handler: splash, interstitial, feed, reward and full-screen (express and
 * native) loads, the show of a reward video, and the win and loss notices. Its package-private Load
 * and Events serve the Noah and HeyTap handlers too.
 */
public final class AdTipManager {

    private AdTipManager() {
    }

    /** Every reward video impression (AdEventReporter); the ssp handler keeps nothing for it. */
    public static void onRewardImpress(AdRecord adInfo) {
    }

    public static void load(final UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler handler,
                            String origin, long timeout, boolean silent) {
        final Load load = new Load("ssp", slot, listener, handler, origin, silent, false);
        if (!load.start()) return;
        final SplashAdWrapper wrapper = new SplashAdWrapper("ssp");
        final Events events = new Events(wrapper);
        wrapper.setBdSplashAd(new SplashAd(slot.getUnitId(), new SplashAd.SplashAdListener() {
            @Override
            public void onAdLoaded() {
                SplashAd ad = wrapper.getBdSplashAd();
                wrapper.setAdInfo(load.fill(AdRecord.ofSspSplash(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()));
                load.loaded(wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.failed(-1, reason);
            }

            @Override
            public void onAdShow() {
                events.show();
            }

            @Override
            public void onAdClick() {
                events.click();
            }

            @Override
            public void onAdDismissed() {
                events.close();
            }
        }));
        wrapper.getBdSplashAd().load();
    }

    /** An interstitial, shown full screen by its MultiSourceAdWrapper. */
    public static void load(final UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener,
                            AdFallbackHandler handler, String origin, boolean silent) {
        final Load load = new Load("ssp", slot, listener, handler, origin, silent, false);
        if (!load.start()) return;
        final MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "ssp");
        final Events events = new Events(wrapper);
        wrapper.sspInterstitialAd = new ExpressInterstitialAd(slot.getUnitId(), new ExpressInterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                ExpressInterstitialAd ad = wrapper.sspInterstitialAd;
                wrapper.setAdInfo(load.fill(AdRecord.ofSspInterstitial(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()));
                load.loaded(wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.failed(-1, reason);
            }

            @Override
            public void onAdShow() {
                events.show();
            }

            @Override
            public void onAdClick() {
                events.click();
            }

            @Override
            public void onAdClose() {
                events.close();
            }
        });
        wrapper.sspInterstitialAd.load();
    }

    /** Self-rendered feed ads, each a FeedAdWrapper. */
    public static void loadFeedAd(final UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdFallbackHandler handler,
                                  String origin, final boolean silent) {
        final Load load = new Load("ssp", slot, listener, handler, origin, silent, false);
        if (!load.start()) return;
        XAdNativeResponse.load(slot.getUnitId(), slot.getAdCount(), new XAdNativeResponse.NativeAdListener() {
            @Override
            public void onAdLoaded(List<NativeResponse> ads) {
                List<UnionFeedAd> list = new ArrayList<>();
                for (NativeResponse ad : ads) {
                    AdRecord r = AdRecord.ofSspNative(slot.getSlotId(), slot.getUnitId(), ad);
                    r.adType = 0;
                    list.add(new FeedAdWrapper(ad, load.fill(r, ((XAdNativeResponse) ad).getPrice()), silent, slot));
                }
                load.loaded(list);
            }

            @Override
            public void onAdFailed(String reason) {
                load.failed(-1, reason);
            }
        });
    }

    public static void loadRewardVideo(final UnionAdSlot slot, AdRequest request) {
        final Load load = new Load("ssp", slot, request, request.rewardListener);
        if (!load.start()) return;
        final RewardVideoAdImpl videoAd = new RewardVideoAdImpl(null, "ssp");
        final Events events = new Events(videoAd);
        videoAd.sspAd = new RewardVideoAd(slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                RewardVideoAd ad = videoAd.sspAd;
                videoAd.setAdInfo(load.fill(AdRecord.ofSspRewardVideo(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()));
                load.loaded(videoAd);
            }

            @Override
            public void onAdFailed(String reason) {
                load.failed(-1, reason);
            }

            @Override
            public void onAdShow() {
                events.show();
            }

            @Override
            public void onAdClick() {
                events.click();
            }

            @Override
            public void onPlayCompletion() {
                events.complete();
            }

            @Override
            public void onRewardVerify(boolean verify) {
                events.reward(verify);
            }

            @Override
            public void onAdClose() {
                events.close();
            }
        });
        videoAd.sspAd.load();
    }

    /** An express ad shown full screen in the feed dialog. */
    public static void loadExpressAd(final UnionAdSlot slot, AdRequest request) {
        final Load load = new Load("ssp", slot, request, request.fullScreenListener);
        if (!load.start()) return;
        ExpressResponse.load(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), 1, new ExpressResponse.ExpressAdListener() {
            @Override
            public void onAdLoaded(List<ExpressResponse> ads) {
                ExpressResponse ad = ads.get(0);
                MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(
                        load.fill(AdRecord.ofSspExpress(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()), "ssp");
                wrapper.sspExpressAd = ad;
                load.loaded(wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.failed(-1, reason);
            }
        });
    }

    /** A native ad shown full screen on NativeFeedAdActivity. */
    public static void loadNativeAd(final UnionAdSlot slot, AdRequest request) {
        final Load load = new Load("ssp", slot, request, request.fullScreenListener);
        if (!load.start()) return;
        XAdNativeResponse.load(slot.getUnitId(), 1, new XAdNativeResponse.NativeAdListener() {
            @Override
            public void onAdLoaded(List<NativeResponse> ads) {
                NativeResponse ad = ads.get(0);
                MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(load.fill(AdRecord.ofSspNative(slot.getSlotId(),
                        slot.getUnitId(), ad), ((XAdNativeResponse) ad).getPrice()), "ssp");
                wrapper.sspNativeAd = ad;
                load.loaded(wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.failed(-1, reason);
            }
        });
    }

    /** Shows a loaded reward video; its events come to the listener set at load. */
    public static void showSspRewardVideo(RewardVideoAd ad, AdRecord adInfo) {
        if (ad != null && ad.isReady()) {
            ad.show();
        } else {
            AdEventReporter.reportNoShow(adInfo, "ssp");
        }
    }

    /** The reward win that AdCacheHelper sends. */
    public static void dispatchRewardVideo(long slotId, Object winner, Object loser) {
        reportWin(slotId, winner, loser);
    }

    /** Win notice to the ssp ad that won (splash, reward or feed), with the runner-up's price (cents) as the second price. */
    public static void reportWin(long slotId, Object winner, Object loser) {
        try {
            AdRecord own = info(winner);
            if (own == null) return;
            int second = secondPrice("ssp", slotId, winner, loser);
            if (winner instanceof SplashAdWrapper && ((SplashAdWrapper) winner).getBdSplashAd() != null) {
                ((SplashAdWrapper) winner).getBdSplashAd().notifyWin(second, new EmptyBiddingListener());
            } else if (winner instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) winner).sspAd != null) {
                ((RewardVideoAdImpl) winner).sspAd.notifyWin(second, new EmptyBiddingListener());
            } else if (winner instanceof FeedAdWrapper && ((FeedAdWrapper) winner).getSspFeedAd() instanceof XAdNativeResponse) {
                ((XAdNativeResponse) ((FeedAdWrapper) winner).getSspFeedAd()).notifyWin(second, new EmptyBiddingListener());
            }
            AdEventReporter.reportThirdBidding("ssp", slotId, own, loser, "third_bidding_win");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("ssp", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /** Loss notice to the ssp splash that lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winner, Object loser) {
        try {
            AdRecord win = info(winner);
            if (loser instanceof SplashAdWrapper && ((SplashAdWrapper) loser).getBdSplashAd() != null) {
                ((SplashAdWrapper) loser).getBdSplashAd().notifyLoss((int) NetworkLoads.priceOf(slotId, win),
                        win == null ? "" : win.adSource, new EmptyBiddingListener());
            }
            AdEventReporter.reportThirdBidding("ssp", slotId, win, loser, "third_bidding_loss");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError("ssp", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    static AdRecord info(Object ad) {
        if (ad instanceof UnionSplashAd) return ((UnionSplashAd) ad).getAdInfo();
        if (ad instanceof UnionFeedAd) return ((UnionFeedAd) ad).getAdInfo();
        if (ad instanceof UnionRewardVideoAd) return ((UnionRewardVideoAd) ad).getAdInfo();
        if (ad instanceof UnionFullScreenVideoAd) return ((UnionFullScreenVideoAd) ad).getAdInfo();
        return null;
    }

    // The second price (cents) of a win: a reward's from the bidding report, else the other ad's.
    static int secondPrice(String source, long slotId, Object winner, Object loser) {
        if (winner instanceof UnionRewardVideoAd) {
            return (int) NetworkLoads.rewardPrice(source, slotId, (UnionRewardVideoAd) winner,
                    loser instanceof UnionRewardVideoAd ? (UnionRewardVideoAd) loser : null);
        }
        return (int) NetworkLoads.priceOf(slotId, info(loser));
    }

    /** One load of a network: its slot, who hears of the result, and how. */
    static final class Load {
        final String source;
        final UnionAdSlot slot;
        final Object listener;
        final AdFallbackHandler handler;
        final String origin;
        final boolean silent;
        // A request's silent (cache) load hands its ad to the fallback handler.
        final boolean request;

        Load(String source, UnionAdSlot slot, Object listener, AdFallbackHandler handler, String origin, boolean silent,
             boolean request) {
            this.source = source;
            this.slot = slot;
            this.listener = listener;
            this.handler = handler;
            this.origin = origin;
            this.silent = silent;
            this.request = request;
        }

        Load(String source, UnionAdSlot slot, AdRequest request, Object listener) {
            this(source, slot, listener, request.fallbackHandler, request.origin, request.silent, true);
        }

        // False once a load without a slot has been answered; else the slot is put down as requested.
        boolean start() {
            if (slot == null) {
                if (!silent) AdEventReporter.reportError(0, source, 60001, "");
                failed(60001, "请求" + source + "广告错误");
                return false;
            }
            AdEventReporter.cacheSlotForUnion(slot, source, silent);
            return true;
        }

        // The slot's fields on the record, the fill reported.
        AdRecord fill(AdRecord r, int price) {
            return NetworkLoads.filled(r, slot, origin, price);
        }

        void loaded(Object ad) {
            if (request && silent && handler != null) {
                handler.onAdLoaded(ad);
            } else {
                answer(ad, 0, null);
            }
        }

        // A fallback handler not yet finished loads the next network unless it takes the error.
        void failed(int code, String msg) {
            if (slot != null && !silent) AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + msg);
            if (handler != null && !handler.isFinished()) {
                if (!handler.onError(code, msg)) handler.onLoadFailed(source);
            } else {
                answer(null, code, msg);
            }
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
                // A list the cache may add to.
                UnionInteractionAd.UnionInteractionAdListener s = (UnionInteractionAd.UnionInteractionAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad(new ArrayList<>(Collections.singletonList((UnionInteractionAd) ad)));
            } else if (l instanceof UnionFeedAd.UnionFeedAdListener) {
                UnionFeedAd.UnionFeedAdListener s = (UnionFeedAd.UnionFeedAdListener) l;
                if (ad == null) s.onError(code, msg); else s.onLoad((List<UnionFeedAd>) ad);
            }
        }
    }

    /** The show events of a loaded reward, splash or full-screen ad: reported, then passed to its wrapper's listener. */
    static final class Events {
        final Object ad;
        long showTime;
        boolean clicked;

        Events(Object ad) {
            this.ad = ad;
        }

        void show() {
            showTime = System.currentTimeMillis();
            AdEventReporter.reportImpress(info(ad));
            if (reward() != null) reward().onAdShow();
            if (splash() != null) splash().onAdShow(null);
            if (full() != null) full().onAdShow();
        }

        void click() {
            AdRecord r = info(ad);
            AdEventReporter.reportClick(r);
            if (reward() != null) reward().onAdVideoBarClick();
            if (splash() != null) splash().onAdClick(null);
            if (full() != null) full().onAdVideoBarClick();
            // The first click on an app ad starts its download: the install is watched.
            if (r != null && r.isApp && !clicked) {
                clicked = true;
                AdEventReporter.reportDownloadStart(r);
                AppInstallMonitor.watch(r.packageName, r);
            }
        }

        void complete() {
            AdEventReporter.reportComplete(info(ad));
            if (reward() != null) reward().onVideoComplete();
        }

        void reward(boolean verify) {
            AdEventReporter.reportRewardVerify(info(ad), verify);
            if (reward() != null) reward().onRewardVerify(verify, RewardTypeConfig.useRewardTypeTwo ? 2 : 1, 0, "");
        }

        // A splash's end is its time over; a video's close ends its exposure.
        void close() {
            AdRecord r = info(ad);
            if (ad instanceof SplashAdWrapper) {
                AdEventReporter.reportTimeOver(r);
                if (splash() != null) splash().onAdTimeOver();
                return;
            }
            AdEventReporter.reportClose(r);
            AdEventReporter.reportExposureTime(r, System.currentTimeMillis() - showTime);
            if (ad instanceof RewardVideoAdImpl) {
                FeedDialogUtils.showAgainDialog(reward(), r);
            } else if (full() != null) {
                full().onAdClose();
            }
            AdCloseReporter.reportClosed(r);
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        }

        UnionRewardVideoAd.UnionRewardAdInteractionListener reward() {
            return ad instanceof RewardVideoAdImpl ? ((RewardVideoAdImpl) ad).getAdInteractionListener() : null;
        }

        UnionSplashAd.InteractionListener splash() {
            return ad instanceof SplashAdWrapper ? ((SplashAdWrapper) ad).getInteractionListener() : null;
        }

        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener full() {
            return ad instanceof MultiSourceAdWrapper ? ((MultiSourceAdWrapper) ad).getAdInteractionListener() : null;
        }
    }
}
