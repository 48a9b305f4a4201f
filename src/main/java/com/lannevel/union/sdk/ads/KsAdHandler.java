/*
 * Loads each ad kind from the ks SDK and turns each SDK callback into this SDK's own ad objects.
 * Every load first registers the slot for reporting, then in onLoad builds an AdRecord and wraps
 * the ad. Records are priced and reported through NetworkLoads.filled or, for reward and
 * full-screen loads, NetworkLoads.loaded. Every onError goes to NetworkLoads.failed, which either
 * moves an unfinished fallback handler on or answers the listener. The draw, splash, feed and
 * interstitial loads answer the caller's listener directly on success, while the AdRequest loads
 * let NetworkLoads.loaded choose between the request's listener and its fallback handler. The
 * bidding methods take a price from NetworkLoads.bid and pass it to the ks ad's notifyWin or
 * notifyLoss.
 */
package com.lannevel.union.sdk.ads;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadListener;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Kuaishou ("ks") network: loads draw, splash, feed, interstitial, reward and full-screen ads, and sends
 * bidding win and loss notices. Shows are done by the wrappers, which set the SDK's listeners.
 */
public final class KsAdHandler {

    /** Draw videos, one DrawVideoAdImpl per ad, all in one onLoad. */
    public static void load(final UnionAdSlot slot, final AdFallbackHandler fallbackHandler,
                            final UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                            final String origin, final boolean silent) {
        // The slot is registered before the SDK call so that the fill and error reports below can
        // find it, and the SDK is asked for slot.getAdCount() ads.
        AdEventReporter.cacheSlotForUnion(slot, "ks", silent);
        KsDrawAd.load(slot.getUnitId(), slot.getAdCount(), new KsLoadListener<KsDrawAd>() {
            @Override
            public void onLoad(List<KsDrawAd> ads) {
                List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                for (KsDrawAd ad : ads) {
                    // An ad is priced by its own ecpm only when the slot's wf_switch is "2" (see
                    // NetworkLoads.filled); otherwise every ad of the batch carries the slot's
                    // cpm. Each ad is reported as a separate fill, so three ads give three fill
                    // reports.
                    AdRecord adInfo = NetworkLoads.filled(AdRecord.ofKsDraw(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad.getECPM());
                    drawAds.add(new DrawVideoAdImpl(ad, adInfo, slot.getScene(), slot));
                }
                // The whole batch goes to the listener even when a fallback handler was passed;
                // the handler only hears of errors.
                listener.onLoad(drawAds);
            }

            @Override
            public void onError(int code, String msg) {
                // With an unfinished fallback handler, the error moves it to its next network
                // unless the handler takes the error itself. Otherwise NetworkLoads.answer
                // recognizes the draw listener by its type and calls its onError.
                NetworkLoads.failed("ks", slot, fallbackHandler, silent, listener, code, msg);
            }
        });
    }

    /** A splash ad in a SplashAdWrapper, which shows it with its own listener. */
    public static void load(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener,
                            final AdFallbackHandler fallbackHandler, final String origin, final boolean silent) {
        // Unlike the other loads, the splash load registers the slot with reportRealSlot and
        // passes no silent flag.
        AdEventReporter.reportRealSlot(slot, "ks");
        KsSplashScreenAd.load(slot.getUnitId(), new KsLoadListener<KsSplashScreenAd>() {
            @Override
            public void onLoad(List<KsSplashScreenAd> ads) {
                // Only the first ad of the list is used, and the splash load takes no count.
                KsSplashScreenAd ad = ads.get(0);
                AdRecord adInfo = NetworkLoads.filled(AdRecord.ofKsSplash(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad.getECPM());
                listener.onLoad(new SplashAdWrapper(ad, adInfo));
            }

            @Override
            public void onError(int code, String msg) {
                NetworkLoads.failed("ks", slot, fallbackHandler, silent, listener, code, msg);
            }
        });
    }

    /** Feed ads, one FeedAdWrapper per ad, all in one onLoad. */
    public static void loadFeedAd(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdFallbackHandler fallbackHandler, final String origin, final boolean silent) {
        AdEventReporter.cacheSlotForUnion(slot, "ks", silent);
        KsFeedAd.load(slot.getUnitId(), slot.getAdCount(), new KsLoadListener<KsFeedAd>() {
            @Override
            public void onLoad(List<KsFeedAd> ads) {
                List<UnionFeedAd> feedAds = new ArrayList<>();
                for (KsFeedAd ad : ads) {
                    AdRecord adInfo = NetworkLoads.filled(AdRecord.ofKsFeed(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad.getECPM());
                    feedAds.add(new FeedAdWrapper(ad, adInfo, silent, slot));
                }
                listener.onLoad(feedAds);
            }

            @Override
            public void onError(int code, String msg) {
                NetworkLoads.failed("ks", slot, fallbackHandler, silent, listener, code, msg);
            }
        });
    }

    /** An interstitial in a MultiSourceAdWrapper, which shows it with KsInterstitialAdapter. */
    public static void load(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener,
                            final AdFallbackHandler fallbackHandler, final String origin, final boolean silent) {
        AdEventReporter.cacheSlotForUnion(slot, "ks", silent);
        KsInterstitialAd.load(slot.getUnitId(), new KsLoadListener<KsInterstitialAd>() {
            @Override
            public void onLoad(List<KsInterstitialAd> ads) {
                // The wrapper holds no ad from another source (null) and keeps the ks interstitial
                // in its own field, which it later uses to show the ad.
                MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "ks");
                KsInterstitialAd ad = wrapper.ksInterstitialAd = ads.get(0);
                wrapper.setAdInfo(NetworkLoads.filled(AdRecord.ofKsInterstitial(slot.getSlotId(), slot.getUnitId(), ad), slot, origin, ad.getECPM()));
                // A new ArrayList is passed instead of the singleton list itself, as in
                // NetworkLoads.answer, so the receiver can add to it.
                listener.onLoad(new ArrayList<UnionInteractionAd>(Collections.singletonList(wrapper)));
            }

            @Override
            public void onError(int code, String msg) {
                NetworkLoads.failed("ks", slot, fallbackHandler, silent, listener, code, msg);
            }
        });
    }

    /** A reward video in a RewardVideoAdImpl, which shows it with its own listener. */
    public static void loadRewardVideo(final UnionAdSlot slot, final AdRequest request) {
        // The count is forced to 1 before the slot is registered, so the registered slot matches
        // the single ad this load uses.
        slot.setAdCount(1);
        AdEventReporter.cacheSlotForUnion(slot, "ks", request.silent);
        KsRewardVideoAd.load(slot.getUnitId(), new KsLoadListener<KsRewardVideoAd>() {
            @Override
            public void onLoad(List<KsRewardVideoAd> ads) {
                KsRewardVideoAd ad = ads.get(0);
                AdRecord adInfo = AdRecord.ofKsRewardVideo(slot.getSlotId(), slot.getUnitId(), ad);
                // The duplicate check runs on every load, but NetworkLoads.loaded only acts on it
                // for a silent request. There a duplicate is dropped with error 60007 and is not
                // filled.
                NetworkLoads.loaded("ks", slot, request, adInfo, ad.getECPM(),
                        AdCacheHelper.isRewardAdDuplicate(slot.getSlotId(), ad), new RewardVideoAdImpl(ad, adInfo));
            }

            @Override
            public void onError(int code, String msg) {
                // The true flag selects the request's reward listener. A full-screen load's errors
                // come instead from NetworkLoads.Load.onError and go to the full-screen listener.
                NetworkLoads.failed("ks", slot, request, true, code, msg);
            }
        });
    }

    /** A full-screen video. */
    public static void loadFullScreenAd(UnionAdSlot slot, AdRequest request) {
        // Building the FullScreenLoad argument runs its constructor first, so the ad count is set
        // to 1 and the slot is registered before the SDK load starts.
        KsFullScreenVideoAd.load(slot.getUnitId(), new FullScreenLoad<KsFullScreenVideoAd>(slot, request) {
            @Override
            public void onLoad(List<KsFullScreenVideoAd> ads) {
                KsFullScreenVideoAd ad = wrapper.ksFullScreenAd = ads.get(0);
                // No record builder reads this ad type: the record gets its source, type, request id and app flag.
                AdRecord adInfo = new AdRecord(slot.getSlotId(), slot.getUnitId());
                adInfo.adSource = "ks";
                // The isApp flag set below also makes the first click in NetworkLoads.Events
                // report a download start and watch the app's install.
                adInfo.adType = 3;
                adInfo.requestId = ad.getMediaExtraInfo().get("llsid") + "";
                adInfo.isApp = ad.getInteractionType() == 1;
                // The record is set on the wrapper, and the wrapper, not the SDK ad, goes to
                // NetworkLoads.loaded; the SDK ad itself is used only for the duplicate check.
                loaded(ad, adInfo, ad.getECPM());
            }
        });
    }

    /** A template feed ad ("frw"), shown full screen in the feed dialog. */
    public static void loadExpressAd(UnionAdSlot slot, AdRequest request) {
        // Exactly one ad is requested, whatever the slot's count, matching the count of 1 that
        // FullScreenLoad sets.
        KsFeedAd.load(slot.getUnitId(), 1, new FullScreenLoad<KsFeedAd>(slot, request) {
            @Override
            public void onLoad(List<KsFeedAd> ads) {
                KsFeedAd ad = wrapper.ksFeedAd = ads.get(0);
                loaded(ad, AdRecord.ofKsFeed(slot.getSlotId(), slot.getUnitId(), ad), ad.getECPM());
            }
        });
    }

    /** A native ad ("nfrw"), rendered full screen on NativeFeedAdActivity. */
    public static void loadNativeAd(UnionAdSlot slot, AdRequest request) {
        KsNativeAd.load(slot.getUnitId(), 1, new FullScreenLoad<KsNativeAd>(slot, request) {
            @Override
            public void onLoad(List<KsNativeAd> ads) {
                // The native ad is kept on the wrapper's own ks field before the record is built
                // and the load answered.
                KsNativeAd ad = wrapper.ksNativeAd = ads.get(0);
                loaded(ad, AdRecord.ofKsNative(slot.getSlotId(), slot.getUnitId(), ad), ad.getECPM());
            }
        });
    }

    /** A splash ad ("srw"), shown full screen in the feed dialog. */
    public static void loadFullScreenSplash(UnionAdSlot slot, AdRequest request) {
        KsSplashScreenAd.load(slot.getUnitId(), new FullScreenLoad<KsSplashScreenAd>(slot, request) {
            @Override
            public void onLoad(List<KsSplashScreenAd> ads) {
                KsSplashScreenAd ad = wrapper.ksSplashAd = ads.get(0);
                loaded(ad, AdRecord.ofKsSplash(slot.getSlotId(), slot.getUnitId(), ad), ad.getECPM());
            }
        });
    }

    /** A full-screen load: its first ad goes into a MultiSourceAdWrapper; an error goes to the request. */
    private abstract static class FullScreenLoad<T> extends NetworkLoads.Load implements KsLoadListener<T> {
        /**
         * Each load gets its own wrapper. A subclass's onLoad stores the SDK ad on this wrapper's
         * matching ks field before calling loaded.
         */
        final MultiSourceAdWrapper wrapper = new MultiSourceAdWrapper(null, "ks");

        FullScreenLoad(UnionAdSlot slot, AdRequest request) {
            // The error listener is the request's full-screen listener. Load.onError also serves
            // as KsLoadListener.onError, so SDK failures are answered there.
            super("ks", slot, request, request.fullScreenListener);
            slot.setAdCount(1);
            AdEventReporter.cacheSlotForUnion(slot, "ks", request.silent);
        }

        /**
         * This overloads Load.loaded(Object) and does not answer the listener directly. It goes
         * through NetworkLoads.loaded, which handles the duplicate drop, the fill and show
         * reports, and the fallback handler.
         */
        void loaded(Object ad, AdRecord adInfo, int ecpm) {
            wrapper.setAdInfo(adInfo);
            NetworkLoads.loaded("ks", slot, request, adInfo, ecpm,
                    AdCacheHelper.isFullScreenAdDuplicate(slot.getSlotId(), ad), wrapper);
        }
    }

    /** A click that started an app's download: its install is watched. */
    public static void handleAppClick(String packageName, AdRecord adInfo) {
        // This is the same install watch as on the first app click in NetworkLoads.Events, but it
        // sends no download-start report and has no once-only guard.
        AppInstallMonitor.watch(packageName, adInfo);
    }

    /** Tells the own splash or feed ad that it won, with the other ad's price (cents) as second price. */
    public static void reportWin(long slotId, Object ownAd, Object otherAd) {
        // Here the own ad is the winner, so price is the second price from
        // NetworkLoads.secondPrice. The cast to long drops fractions of a cent, e.g. 1234.9
        // becomes 1234. Ads of other kinds, and wrappers without a ks ad, get no notice, but the
        // bidding report is still sent.
        NetworkLoads.bid("ks", slotId, ownAd, otherAd, true, (price, source) -> {
            if (ownAd instanceof UnionSplashAd && ((UnionSplashAd) ownAd).getKsSplashAd() != null) {
                ((UnionSplashAd) ownAd).getKsSplashAd().notifyWin((long) price);
            } else if (ownAd instanceof UnionFeedAd && ((UnionFeedAd) ownAd).getKsFeedAd() != null) {
                ((UnionFeedAd) ownAd).getKsFeedAd().notifyWin((long) price);
            }
        });
    }

    /** Tells the own splash ad (loser) that it lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winnerAd, Object ownAd) {
        // The winner is passed first, so price is the winner's cpm in cents and source is the
        // winner's adSource, or "" when the winner has no known record. Only splash ads receive a
        // loss notice.
        NetworkLoads.bid("ks", slotId, winnerAd, ownAd, false, (price, source) -> {
            if (ownAd instanceof UnionSplashAd && ((UnionSplashAd) ownAd).getKsSplashAd() != null) {
                ((UnionSplashAd) ownAd).getKsSplashAd().notifyLoss((long) price, source);
            }
        });
    }

    /** Tells the served reward ad that it won, with the loser's price as second price. */
    public static void dispatchRewardVideo(long slotId, UnionRewardVideoAd served, UnionRewardVideoAd loser) {
        NetworkLoads.bid("ks", slotId, served, loser, true, (price, source) -> {
            // An exception in this notice, including from the cast, is caught by NetworkLoads.bid
            // and reported as a bidding error. The price comes from rewardPrice, which may also
            // write the bidding report's cpm and source onto the loser's record.
            KsRewardVideoAd ad = ((RewardVideoAdImpl) served).ksAd;
            if (ad != null) ad.notifyWin((long) price);
        });
    }
}
