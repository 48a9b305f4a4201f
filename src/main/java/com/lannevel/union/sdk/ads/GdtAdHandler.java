/*
 * Each loader reports the slot first, then builds the network's SDK object with a listener and
 * starts the load. The listener wraps the result, fills its AdRecord from the slot, the origin and
 * the SDK's eCPM, and hands it on. Host-listener loads (draw, interaction, splash, feed, banner)
 * send failures to the fallback handler through failed. AdRequest loads (reward, full screen,
 * native) go through NetworkLoads.loaded and NetworkLoads.failed instead. All bidding notices go
 * through NetworkLoads.bid, whose callback supplies the price and network to send.
 */
package com.lannevel.union.sdk.ads;

import android.view.ViewGroup;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.DrawVideoAdImpl;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.hz.AdVideoStarter;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The GDT ("gdt") network: loads draw, interaction, splash, feed, banner, reward and full-screen
 * ads, shows its splash and reward video, and sends bidding win and loss notices. The SDK's show
 * events are set at load and reach the wrapper's listener of the time they fire.
 */
public final class GdtAdHandler {

    /** Draw videos, one DrawVideoAdImpl per native ad, all in one onLoad. */
    public static void load(final UnionAdSlot slot, final AdFallbackHandler fallbackHandler,
                            final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                            final String origin, final boolean silent) {
        // Reports the slot with the silent flag before the network is called; the splash load uses
        // reportRealSlot instead.
        AdEventReporter.cacheSlotForUnion(slot, "gdt", silent);
        // Asks for getAdCount() ads; every ad returned becomes one draw ad in a single onLoad
        // call.
        new NativeUnifiedAD(slot.getUnitId(), new NativeUnifiedAD.Listener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                for (NativeUnifiedADData ad : ads) {
                    // Each ad gets its own record, carrying its own eCPM, and also the slot's
                    // scene.
                    drawAds.add(new DrawVideoAdImpl(ad, record(slot, origin, ad), slot.getScene(), slot));
                }
                listener.onLoad(drawAds);
            }

            @Override
            public void onNoAD(AdError error) {
                failed(slot, fallbackHandler, silent, listener, error);
            }
        }).loadData(slot.getAdCount());
    }

    /** An interstitial in a MultiSourceAdWrapper, which shows it full screen. */
    public static void load(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener,
                            final AdFallbackHandler fallbackHandler, final String origin, final boolean silent) {
        AdEventReporter.cacheSlotForUnion(slot, "gdt", silent);
        // The wrapper exists before the SDK object, so the callbacks and the received lambda can
        // both reach it. interstitial() stores the SDK object on the wrapper before loadAD starts.
        final MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "gdt");
        interstitial(slot, wrapper, () -> {
            // The last argument of ofGdtInterstitial is false here and true in loadFullScreenAd;
            // the price comes from the loaded interstitial's eCPM.
            wrapper.setAdInfo(NetworkLoads.filled(AdRecord.ofGdtInterstitial(slot.getSlotId(), slot.getUnitId(),
                    wrapper.gdtInterstitialAd, false), slot, origin, wrapper.gdtInterstitialAd.getECPM()));
            // Delivers a mutable one-item list.
            listener.onLoad(new ArrayList<UnionInteractionAd>(Collections.singletonList(wrapper)));
        }, error -> failed(slot, fallbackHandler, silent, listener, error)).loadAD();
    }

    /** A splash ad in a SplashAdWrapper; startGdtSplash shows it, its events reach the wrapper's listener. */
    public static void load(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                            final AdFallbackHandler fallbackHandler, final String origin, final long timeout,
                            final boolean silent) {
        AdEventReporter.reportRealSlot(slot, "gdt");
        final SplashAdWrapper wrapper = new SplashAdWrapper("gdt");
        // The callbacks reach the wrapper and its listener as they are at event time, so a
        // listener set after load still gets the show, click and dismiss events.
        final SplashAD splashAD = new SplashAD(slot.getUnitId(), new SplashAD.Listener() {
            @Override
            public void onADLoaded() {
                wrapper.setAdInfo(NetworkLoads.filled(AdRecord.ofGdtSplash(slot.getSlotId(), slot.getUnitId(),
                        wrapper.getSplashAD()), slot, origin, wrapper.getSplashAD().getECPM()));
                listener.onLoad(wrapper);
            }

            @Override
            public void onNoAD(AdError error) {
                failed(slot, fallbackHandler, silent, listener, error);
            }

            @Override
            public void onADPresent() {
                AdEventReporter.reportImpress(wrapper.getAdInfo());
                // The SDK passes no view, so the host listener receives null.
                if (wrapper.getInteractionListener() != null) wrapper.getInteractionListener().onAdShow(null);
            }

            @Override
            public void onADClicked() {
                AdEventReporter.reportClick(wrapper.getAdInfo());
                if (wrapper.getInteractionListener() != null) wrapper.getInteractionListener().onAdClick(null);
            }

            @Override
            public void onADDismissed() {
                // A dismissal is reported to the host as the time running out.
                AdEventReporter.reportTimeOver(wrapper.getAdInfo());
                if (wrapper.getInteractionListener() != null) wrapper.getInteractionListener().onAdTimeOver();
            }
        });
        // Put on the wrapper before fetchAdOnly starts, so onADLoaded can read the ad and its eCPM
        // back through getSplashAD().
        wrapper.setSplashAd(splashAD);
        // fetchAdOnly loads the ad without showing it; startGdtSplash shows it later.
        splashAD.fetchAdOnly();
    }

    /** Shows a loaded splash ad in the container; an invalid one is reported as not shown. */
    public static void startGdtSplash(ViewGroup container, SplashAD splashAD, AdRecord adInfo) {
        // Checked again at show time, because an ad loaded earlier can stop being valid before the
        // show.
        if (splashAD.isValid()) {
            splashAD.showAd(container);
        } else {
            AdEventReporter.reportNoShow(adInfo, "gdt");
        }
    }

    /** Feed ads, one FeedAdWrapper per native ad, all in one onLoad. */
    public static void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdFallbackHandler fallbackHandler, final String origin, final boolean silent) {
        AdEventReporter.cacheSlotForUnion(slot, "gdt", silent);
        new NativeUnifiedAD(slot.getUnitId(), new NativeUnifiedAD.Listener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                List<UnionFeedAd> feedAds = new ArrayList<>();
                for (NativeUnifiedADData ad : ads) {
                    // Each native ad gets its own wrapper and its own record, so they can be shown
                    // and priced apart.
                    FeedAdWrapper feedAd = new FeedAdWrapper(ad, slot);
                    feedAd.setAdInfo(record(slot, origin, ad));
                    feedAds.add(feedAd);
                }
                listener.onLoad(feedAds);
            }

            @Override
            public void onNoAD(AdError error) {
                failed(slot, fallbackHandler, silent, listener, error);
            }
        }).loadData(slot.getAdCount());
    }

    /** A banner, its view in a MultiSourceAdWrapper for the host to add. */
    public static void loadBannerAd(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener,
                                    final AdFallbackHandler fallbackHandler, final String origin, final boolean silent) {
        AdEventReporter.cacheSlotForUnion(slot, "gdt", silent);
        final MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "gdt");
        // The banner view is built for the current activity from UnionActivityUtils, and it is
        // stored on the wrapper before loadAD, so onADReceive can read its eCPM.
        wrapper.gdtBannerView = new UnifiedBannerView(UnionActivityUtils.getInstance().getCurrentActivity(),
                slot.getUnitId(), new UnifiedBannerView.Listener() {
            @Override
            public void onADReceive() {
                wrapper.setAdInfo(NetworkLoads.filled(AdRecord.ofGdtBanner(slot.getSlotId(), slot.getUnitId(),
                        wrapper.gdtBannerView), slot, origin, wrapper.gdtBannerView.getECPM()));
                listener.onLoad(wrapper);
            }

            @Override
            public void onNoAD(AdError error) {
                failed(slot, fallbackHandler, silent, listener, error);
            }
        });
        wrapper.gdtBannerView.loadAD();
    }

    /** A reward video in a RewardVideoAdImpl; showGdtRewardVideo shows it, its events reach the wrapper's listener. */
    public static void loadRewardVideo(final UnionAdSlot slot, final AdRequest request) {
        // Reward loads always ask for exactly one ad.
        slot.setAdCount(1);
        AdEventReporter.cacheSlotForUnion(slot, "gdt", request.silent);
        final RewardVideoAdImpl videoAd = new RewardVideoAdImpl(null, "gdt");
        videoAd.gdtAd = new RewardVideoAD(slot.getUnitId(), new RewardVideoAD.Listener() {
            // Time of onADShow; on close it is turned into the exposure time.
            private long playStart;

            @Override
            public void onADLoad() {
                AdRecord adInfo = AdRecord.ofGdtRewardVideo(slot.getSlotId(), slot.getUnitId(), videoAd.gdtAd);
                videoAd.setAdInfo(adInfo);
                // The duplicate check compares this ad with the ads already cached for the same
                // slot id, and NetworkLoads.loaded receives the result together with the price.
                NetworkLoads.loaded("gdt", slot, request, adInfo, videoAd.gdtAd.getECPM(),
                        AdCacheHelper.isRewardAdDuplicate(slot.getSlotId(), videoAd.gdtAd), videoAd);
            }

            @Override
            public void onError(AdError error) {
                // Here the fourth argument is true; the full-screen and native loads pass false.
                NetworkLoads.failed("gdt", slot, request, true, error.getErrorCode(), error.getErrorMsg());
            }

            @Override
            public void onADShow() {
                AdEventReporter.reportImpress(videoAd.getAdInfo());
                playStart = System.currentTimeMillis();
                if (videoAd.getAdInteractionListener() != null) videoAd.getAdInteractionListener().onAdShow();
                // Keyboard checking starts at show and stops in onADClose, so every show that
                // reaches close stops it again.
                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
                // Starts AdVideoStarter with the package name from the ad's record.
                AdVideoStarter.start(videoAd.getAdInfo().packageName);
            }

            @Override
            public void onVideoComplete() {
                AdEventReporter.reportComplete(videoAd.getAdInfo());
                if (videoAd.getAdInteractionListener() != null) videoAd.getAdInteractionListener().onVideoComplete();
            }

            @Override
            public void onReward() {
                AdEventReporter.reportReward(videoAd.getAdInfo());
                if (videoAd.getAdInteractionListener() != null) {
                    // See the interface for what adIndex, amount and name carry here.
                    videoAd.getAdInteractionListener().onRewardVerify(true, AdCacheStore.isAltMode ? 2 : 1, 0, "");
                }
            }

            @Override
            public void onADClose() {
                AdEventReporter.reportClose(videoAd.getAdInfo());
                AdEventReporter.reportExposureTime(videoAd.getAdInfo(), System.currentTimeMillis() - playStart);
                // The close reaches the host through FeedDialogUtils, not through a direct
                // onAdClose call.
                FeedDialogUtils.notifyRewardAdClose(videoAd.getAdInteractionListener(), videoAd.getAdInfo());
                // After the host is told, the close is also reported through
                // VideoAdLoads.reportClosed.
                VideoAdLoads.reportClosed(videoAd.getAdInfo());
                SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
            }
        });
        videoAd.gdtAd.loadAD();
    }

    /** Shows a loaded reward video; an invalid one is reported as not shown. */
    public static void showGdtRewardVideo(RewardVideoAD rewardVideoAD, AdRecord adInfo) {
        if (rewardVideoAD.isValid()) {
            rewardVideoAD.showAD();
        } else {
            AdEventReporter.reportNoShow(adInfo, "gdt");
        }
    }

    /** A full-screen interstitial in a MultiSourceAdWrapper. */
    public static void loadFullScreenAd(final UnionAdSlot slot, final AdRequest request) {
        slot.setAdCount(1);
        AdEventReporter.cacheSlotForUnion(slot, "gdt", request.silent);
        final MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "gdt");
        interstitial(slot, wrapper, () -> {
            // The SDK object stored by interstitial() before loadAD.
            UnifiedInterstitialAD ad = wrapper.gdtInterstitialAd;
            AdRecord adInfo = AdRecord.ofGdtInterstitial(slot.getSlotId(), slot.getUnitId(), ad, true);
            wrapper.setAdInfo(adInfo);
            NetworkLoads.loaded("gdt", slot, request, adInfo, ad.getECPM(),
                    AdCacheHelper.isFullScreenAdDuplicate(slot.getSlotId(), ad), wrapper);
        }, error -> NetworkLoads.failed("gdt", slot, request, false, error.getErrorCode(), error.getErrorMsg())).loadAD();
    }

    /** A native ad ("nfrw") in a MultiSourceAdWrapper, rendered full screen on NativeFeedAdActivity. */
    public static void loadNativeAd(final UnionAdSlot slot, final AdRequest request) {
        slot.setAdCount(1);
        AdEventReporter.cacheSlotForUnion(slot, "gdt", request.silent);
        new NativeUnifiedAD(slot.getUnitId(), new NativeUnifiedAD.Listener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // Only the first ad is used; loadData(1) asks for one.
                NativeUnifiedADData ad = ads.get(0);
                MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "gdt");
                wrapper.gdtNativeData = ad;
                AdRecord adInfo = AdRecord.ofGdtNative(slot.getSlotId(), slot.getUnitId(), ad);
                wrapper.setAdInfo(adInfo);
                NetworkLoads.loaded("gdt", slot, request, adInfo, ad.getECPM(),
                        AdCacheHelper.isFullScreenAdDuplicate(slot.getSlotId(), ad), wrapper);
            }

            @Override
            public void onNoAD(AdError error) {
                NetworkLoads.failed("gdt", slot, request, false, error.getErrorCode(), error.getErrorMsg());
            }
        }).loadData(1);
    }

    /** An express ad ("frw"): MultiSourceAdWrapper shows no GDT express ad, so it fails as a load error does. */
    public static void loadExpressAd(UnionAdSlot slot, AdRequest request) {
        // No SDK call is made: the chain fails at once with code 60001 and moves on to its next
        // entry.
        NetworkLoads.failed("gdt", slot, request, false, 60001, "gdt has no frw load");
    }

    /** A splash ad as full screen ("srw"): MultiSourceAdWrapper shows no GDT splash, so it fails as a load error does. */
    public static void loadFullScreenSplash(UnionAdSlot slot, AdRequest request) {
        NetworkLoads.failed("gdt", slot, request, false, 60001, "gdt has no srw load");
    }

    /** Tells the own splash or feed ad that it won, with the other ad's price (cents) as second price. */
    public static void reportWin(long slotId, Object ownAd, Object otherAd) {
        // true marks a win notice. The callback is given the other ad's price and casts it to int;
        // for an own ad that is neither a splash nor a feed ad with its network object, nothing is
        // sent.
        NetworkLoads.bid("gdt", slotId, ownAd, otherAd, true, (price, source) -> {
            if (ownAd instanceof UnionSplashAd && ((UnionSplashAd) ownAd).getSplashAD() != null) {
                ((UnionSplashAd) ownAd).getSplashAD().notifyWin((int) price);
            } else if (ownAd instanceof UnionFeedAd && ((UnionFeedAd) ownAd).getGdtFeedAd() != null) {
                ((UnionFeedAd) ownAd).getGdtFeedAd().notifyWin((int) price);
            }
        });
    }

    /** Tells the own splash ad (loser) that it lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winnerAd, Object ownAd) {
        // Only a splash loser is told; a loss on any other kind sends nothing. The winner's
        // network string goes to notifyLoss along with the price.
        NetworkLoads.bid("gdt", slotId, winnerAd, ownAd, false, (price, source) -> {
            if (ownAd instanceof UnionSplashAd && ((UnionSplashAd) ownAd).getSplashAD() != null) {
                ((UnionSplashAd) ownAd).getSplashAD().notifyLoss((int) price, source);
            }
        });
    }

    /** Tells the served reward ad that it won, with the loser's price as second price. */
    public static void dispatchRewardVideo(long slotId, UnionRewardVideoAd served, UnionRewardVideoAd loser) {
        NetworkLoads.bid("gdt", slotId, served, loser, true, (price, source) -> {
            // served must be a RewardVideoAdImpl; if it has no network ad object, nothing is sent.
            RewardVideoAD ad = ((RewardVideoAdImpl) served).gdtAd;
            if (ad != null) ad.notifyWin((int) price);
        });
    }

    /** The record of a native ad (draw, feed), filled from the slot. */
    private static AdRecord record(UnionAdSlot slot, String origin, NativeUnifiedADData ad) {
        // Draw and feed share this helper, so the records of both carry the same slot, origin and
        // price fields.
        return NetworkLoads.filled(AdRecord.ofGdtNative(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad.getECPM());
    }

    /**
     * Passes the host listener and fallback handler on, together with the SDK's error code and
     * message.
     */
    private static void failed(UnionAdSlot slot, AdFallbackHandler fallbackHandler, boolean silent, Object listener, AdError error) {
        NetworkLoads.failed("gdt", slot, fallbackHandler, silent, listener, error.getErrorCode(), error.getErrorMsg());
    }

    /**
     * An interstitial held by wrapper: the load's answer goes to received or noAd, the show events to
     * the wrapper's listener. The reward is decided on close by the time on screen.
     */
    private static UnifiedInterstitialAD interstitial(UnionAdSlot slot, final MultiSourceAdWrapper wrapper,
                                                      final Runnable received, final Consumer<AdError> noAd) {
        // Stored on the wrapper before it is returned, so received can read the ad and its eCPM
        // once the load answers.
        wrapper.gdtInterstitialAd = new UnifiedInterstitialAD(slot.getUnitId(), new UnifiedInterstitialAD.Listener() {
            @Override
            public void onADReceive() {
                received.run();
            }

            @Override
            public void onNoAD(AdError error) {
                noAd.accept(error);
            }

            @Override
            public void onADExposure() {
                // The show time is stamped here so that onADClosed can measure how long the ad was
                // on screen.
                wrapper.showTime = System.currentTimeMillis();
                AdEventReporter.reportImpress(wrapper.getAdInfo());
                if (wrapper.getAdInteractionListener() != null) wrapper.getAdInteractionListener().onAdShow();
                SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();
            }

            @Override
            public void onVideoComplete() {
                AdEventReporter.reportComplete(wrapper.getAdInfo());
                if (wrapper.getAdInteractionListener() != null) wrapper.getAdInteractionListener().onVideoComplete();
            }

            @Override
            public void onADClosed() {
                // For example, exposure at 10000 ms and close at 25000 ms give 15000 ms. That
                // figure is reported as the exposure time and is also checked against the reward
                // time.
                long duration = System.currentTimeMillis() - wrapper.showTime;
                AdEventReporter.reportClose(wrapper.getAdInfo());
                AdEventReporter.reportExposureTime(wrapper.getAdInfo(), duration);
                boolean isReward = AdCacheHelper.isRewardTimeReached(wrapper.getAdInfo(), duration);
                // The reward is reported only when enough time has passed; the host is told either
                // way through onRewardVerify.
                if (isReward) AdEventReporter.reportReward(wrapper.getAdInfo());
                UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener l = wrapper.getAdInteractionListener();
                if (l != null) {
                    // The reward result comes before onAdClose, so the host knows the outcome when
                    // it handles the close.
                    l.onRewardVerify(isReward, 0, "");
                    l.onAdClose();
                }
                VideoAdLoads.reportClosed(wrapper.getAdInfo());
                SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
            }
        });
        // The load has not started yet: the caller must call loadAD on the returned object.
        return wrapper.gdtInterstitialAd;
    }
}
