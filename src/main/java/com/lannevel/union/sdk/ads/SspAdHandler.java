/*
 * Loads Baidu ads under the name "ssp" as splash, interstitial, self-rendered feed, reward video,
 * and full-screen express or native, and sends that SDK win and loss notices. Splash, interstitial
 * and feed ads are delivered through load.loaded. Reward and full-screen ads go through
 * NetworkLoads.loaded with a price and a duplicate flag from AdCacheHelper. When an SDK object
 * must exist before its load() call, it is stored on the wrapper first and read back in the loaded
 * callback. Show, click, complete, reward and close callbacks go to an Events bound to the
 * delivered wrapper.
 */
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
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.ads.NetworkLoads.Events;
import com.lannevel.union.sdk.ads.NetworkLoads.Load;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Baidu ("ssp") network handler: splash, interstitial, feed, reward and full-screen (express and
 * native) loads, the show of a reward video, and the win and loss notices.
 */
public final class SspAdHandler {

    /** Every reward video impression (AdEventReporter); the ssp handler keeps nothing for it. */
    public static void onRewardImpress(AdRecord adInfo) {
    }

    /**
     * Splash load. The Baidu SplashAd is built with its listener, stored on the wrapper, and only
     * then started by load().
     */
    public static void load(final UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler handler,
                            String origin, long timeout, boolean silent) {
        final Load load = new Load("ssp", slot, listener, handler, origin, silent);
        if (!load.start()) return;
        final SplashAdWrapper wrapper = new SplashAdWrapper("ssp");
        final Events events = new Events(wrapper);
        // Storing the SplashAd on the wrapper is what lets onAdLoaded and both bid notices find
        // it.
        wrapper.setBdSplashAd(new SplashAd(slot.getUnitId(), new SplashAd.SplashAdListener() {
            @Override
            public void onAdLoaded() {
                // The loaded callback has no argument, so the ad is read back from the wrapper.
                SplashAd ad = wrapper.getBdSplashAd();
                wrapper.setAdInfo(load.fill(AdRecord.ofSspSplash(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()));
                load.loaded(wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                // Baidu failures carry only a reason string, which is passed on with code -1.
                load.onError(-1, reason);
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
        // load() must come after setBdSplashAd, or getBdSplashAd would return nothing when
        // onAdLoaded reads it.
        wrapper.getBdSplashAd().load();
    }

    /** An interstitial, shown full screen by its MultiSourceAdWrapper. */
    public static void load(final UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener,
                            AdFallbackHandler handler, String origin, boolean silent) {
        final Load load = new Load("ssp", slot, listener, handler, origin, silent);
        if (!load.start()) return;
        // The wrapper has no ad info until fill runs in onAdLoaded.
        final MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "ssp");
        final Events events = new Events(wrapper);
        // Only show and close are relayed to Events for interstitials; there is no click callback
        // here.
        wrapper.sspInterstitialAd = new ExpressInterstitialAd(slot.getUnitId(), new ExpressInterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                // Read back from the wrapper, which holds the ad because it was assigned before
                // load() below.
                ExpressInterstitialAd ad = wrapper.sspInterstitialAd;
                wrapper.setAdInfo(load.fill(AdRecord.ofSspInterstitial(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()));
                load.loaded(wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.onError(-1, reason);
            }

            @Override
            public void onAdShow() {
                events.show();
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
        final Load load = new Load("ssp", slot, listener, handler, origin, silent);
        if (!load.start()) return;
        // slot.getAdCount() sets how many ads are requested, and each returned response becomes
        // its own wrapper.
        XAdNativeResponse.load(slot.getUnitId(), slot.getAdCount(), new XAdNativeResponse.NativeAdListener() {
            @Override
            public void onAdLoaded(List<NativeResponse> ads) {
                List<UnionFeedAd> list = new ArrayList<>();
                // An empty response list reaches load.loaded as an empty list, not through
                // onError.
                for (NativeResponse ad : ads) {
                    AdRecord r = AdRecord.ofSspNative(slot.getSlotId(), slot.getUnitId(), ad);
                    r.adType = 0;
                    // Each response is read as an XAdNativeResponse to get its price, which goes
                    // with the record through load.fill.
                    list.add(new FeedAdWrapper(ad, load.fill(r, ((XAdNativeResponse) ad).getPrice()), silent, slot));
                }
                load.loaded(list);
            }

            @Override
            public void onAdFailed(String reason) {
                load.onError(-1, reason);
            }
        });
    }

    public static void loadRewardVideo(final UnionAdSlot slot, AdRequest request) {
        // Reward load. The price and duplicate flag go to NetworkLoads.loaded instead of
        // load.fill.
        final Load load = new Load("ssp", slot, request, request.rewardListener);
        if (!load.start()) return;
        final RewardVideoAdImpl videoAd = new RewardVideoAdImpl(null, "ssp");
        final Events events = new Events(videoAd);
        // sspAd is assigned before sspAd.load(), so onAdLoaded, showSspRewardVideo and the win
        // notice can reach it.
        videoAd.sspAd = new RewardVideoAd(slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdLoaded() {
                RewardVideoAd ad = videoAd.sspAd;
                videoAd.setAdInfo(AdRecord.ofSspRewardVideo(slot.getSlotId(), slot.getUnitId(), ad));
                NetworkLoads.loaded("ssp", slot, request, videoAd.getAdInfo(), ad.getPrice(),
                        AdCacheHelper.isRewardAdDuplicate(slot.getSlotId(), ad), videoAd);
            }

            @Override
            public void onAdFailed(String reason) {
                load.onError(-1, reason);
            }

            @Override
            public void onAdShow() {
                events.show();
            }

            @Override
            public void onPlayCompletion() {
                events.complete();
            }

            @Override
            public void onRewardVerify(boolean verify) {
                // Baidu's verify flag is passed through unchanged, so a failed verification
                // reaches Events as false.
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
        // Full-screen loads report to the request's fullScreenListener, not its reward listener.
        final Load load = new Load("ssp", slot, request, request.fullScreenListener);
        if (!load.start()) return;
        // Requests exactly one express ad, using the app context from AdUnionTool.
        ExpressResponse.load(AdUnionTool.getAdTool().getContext(), slot.getUnitId(), 1, new ExpressResponse.ExpressAdListener() {
            @Override
            public void onAdLoaded(List<ExpressResponse> ads) {
                // Only the first response is used, matching the count of 1 requested.
                ExpressResponse ad = ads.get(0);
                // The record is built first and given to the wrapper constructor, so getAdInfo()
                // already returns it on the following lines.
                MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(
                        AdRecord.ofSspExpress(slot.getSlotId(), slot.getUnitId(), ad), "ssp");
                wrapper.sspExpressAd = ad;
                // Full-screen ads use isFullScreenAdDuplicate, not the reward duplicate check.
                NetworkLoads.loaded("ssp", slot, request, wrapper.getAdInfo(), ad.getPrice(),
                        AdCacheHelper.isFullScreenAdDuplicate(slot.getSlotId(), ad), wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.onError(-1, reason);
            }
        });
    }

    /** A native ad shown full screen on NativeFeedAdActivity. */
    public static void loadNativeAd(final UnionAdSlot slot, AdRequest request) {
        final Load load = new Load("ssp", slot, request, request.fullScreenListener);
        if (!load.start()) return;
        // Requests a single native ad for the full-screen path, separate from loadFeedAd's slot
        // count.
        XAdNativeResponse.load(slot.getUnitId(), 1, new XAdNativeResponse.NativeAdListener() {
            @Override
            public void onAdLoaded(List<NativeResponse> ads) {
                NativeResponse ad = ads.get(0);
                MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(AdRecord.ofSspNative(slot.getSlotId(),
                        slot.getUnitId(), ad), "ssp");
                wrapper.sspNativeAd = ad;
                // The price comes from the XAdNativeResponse cast, as in loadFeedAd.
                NetworkLoads.loaded("ssp", slot, request, wrapper.getAdInfo(), ((XAdNativeResponse) ad).getPrice(),
                        AdCacheHelper.isFullScreenAdDuplicate(slot.getSlotId(), ad), wrapper);
            }

            @Override
            public void onAdFailed(String reason) {
                load.onError(-1, reason);
            }
        });
    }

    /** Shows a loaded reward video; its events come to the listener set at load. */
    public static void showSspRewardVideo(RewardVideoAd ad, AdRecord adInfo) {
        // A null or not-ready ad is reported as a no-show with the given adInfo, and show() is not
        // called.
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
        // A winner with no ad info from NetworkLoads.infoOf gets no bid call.
        if (NetworkLoads.infoOf(winner) == null) return;
        // The feed winner is notified only when its SSP feed ad is an XAdNativeResponse, since the
        // win call is made on that type.
        NetworkLoads.bid("ssp", slotId, winner, loser, true, (price, source) -> {
            if (winner instanceof SplashAdWrapper && ((SplashAdWrapper) winner).getBdSplashAd() != null) {
                ((SplashAdWrapper) winner).getBdSplashAd().notifyWin((int) price, new EmptyBiddingListener());
            } else if (winner instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) winner).sspAd != null) {
                ((RewardVideoAdImpl) winner).sspAd.notifyWin((int) price, new EmptyBiddingListener());
            } else if (winner instanceof FeedAdWrapper && ((FeedAdWrapper) winner).getSspFeedAd() instanceof XAdNativeResponse) {
                ((XAdNativeResponse) ((FeedAdWrapper) winner).getSspFeedAd()).notifyWin((int) price, new EmptyBiddingListener());
            }
        });
    }

    /** Loss notice to the ssp splash that lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winner, Object loser) {
        // No infoOf check happens on this path. Only a splash loser gets the Baidu loss notice,
        // with the winning price and source.
        NetworkLoads.bid("ssp", slotId, winner, loser, false, (price, source) -> {
            if (loser instanceof SplashAdWrapper && ((SplashAdWrapper) loser).getBdSplashAd() != null) {
                ((SplashAdWrapper) loser).getBdSplashAd().notifyLoss((int) price, source, new EmptyBiddingListener());
            }
        });
    }
}
