/*
 * Loads splash, native feed and rewarded video ads from the noah SDK and passes them into the
 * shared NetworkLoads flow. Each load builds a Load for the slot and stops if start() refuses it.
 * The SDK ad is turned into an AdRecord, and the result goes either to load.loaded or to
 * NetworkLoads.loaded. Show, click and close callbacks go to an Events bound to the same wrapper
 * that is delivered, so later events reach that wrapper. The reward dispatch, win and loss notices
 * all go through NetworkLoads.bid, which gives the price to a per-type lambda.
 */
package com.lannevel.union.sdk.ads;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.ads.NetworkLoads.Events;
import com.lannevel.union.sdk.ads.NetworkLoads.Load;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.FeedAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.noah.api.NativeAd;
import com.noah.api.RewardedVideoAd;
import com.noah.api.SplashAd;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Noah ("noah") network handler: splash, feed and reward loads, and the win and loss notices.
 * Loads and show events go through NetworkLoads' Load and Events.
 */
public final class NoahAdHandler {

    /**
     * Loads a noah splash for the slot's unit id. The ad reaches the caller as a SplashAdWrapper
     * through load.loaded. Its show, click and close go through an Events on that same wrapper.
     */
    public static void load(final UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler handler,
                            String origin, long timeout, boolean silent) {
        final Load load = new Load("noah", slot, listener, handler, origin, silent);
        // When start() returns false the SDK is never called, and no callback of this method
        // fires.
        if (!load.start()) return;
        final SplashAdWrapper wrapper = new SplashAdWrapper("noah");
        // Events is bound to the wrapper before the SDK request, so every callback below reaches
        // the same object that is later delivered.
        final Events events = new Events(wrapper);
        SplashAd.load(slot.getUnitId(), new SplashAd.SplashAdListener() {
            @Override
            public void onAdLoaded(SplashAd ad) {
                // The SDK ad is stored on the wrapper before fill and loaded, so reportWin and
                // reportLoss can later reach it through getNoahSplashAd.
                wrapper.setNoahSplashAd(ad);
                // The record built from the ad goes through load.fill with the SDK price, and the
                // record that fill returns becomes the wrapper's ad info.
                wrapper.setAdInfo(load.fill(AdRecord.ofNoahSplash(slot.getSlotId(), slot.getUnitId(), ad), ad.getPrice()));
                load.loaded(wrapper);
            }

            @Override
            public void onAdError(String error) {
                // The noah error callback carries no code, so every failure is passed on as -1
                // with the SDK's message.
                load.onError(-1, error);
            }

            @Override
            public void onAdShown() {
                events.show();
            }

            @Override
            public void onAdClicked() {
                events.click();
            }

            @Override
            public void onAdClosed() {
                events.close();
            }
        });
    }

    /** A native feed ad as a FeedAdWrapper, alone in the list; its show and click reach the wrapper's listener. */
    public static void loadFeedAd(final UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdFallbackHandler handler,
                                  String origin, final boolean silent) {
        final Load load = new Load("noah", slot, listener, handler, origin, silent);
        if (!load.start()) return;
        NativeAd.load(slot.getUnitId(), new NativeAd.NativeAdListener() {
            // Set only in onAdLoaded. The show and click callbacks read it to reach the
            // interaction listener attached to the delivered wrapper.
            FeedAdWrapper wrapper;

            @Override
            public void onAdLoaded(NativeAd ad) {
                AdRecord r = AdRecord.ofNoahNative(slot.getSlotId(), slot.getUnitId(), ad);
                r.adType = 0;
                wrapper = new FeedAdWrapper(ad, load.fill(r, ad.getPrice()), silent, slot);
                // The single wrapper is delivered in an ArrayList, so the list the caller receives
                // is mutable, unlike a bare Collections.singletonList.
                load.loaded(new ArrayList<>(Collections.singletonList((UnionFeedAd) wrapper)));
            }

            @Override
            public void onAdError(String error) {
                load.onError(-1, error);
            }

            @Override
            public void onAdShown() {
                // The interaction listener is told only when the caller has attached one, and
                // onAdShow receives null as its argument.
                if (wrapper.getInteractionListener() != null) wrapper.getInteractionListener().onAdShow(null);
            }

            @Override
            public void onAdClicked() {
                if (wrapper.getInteractionListener() != null) wrapper.getInteractionListener().onAdClick(null);
            }
        });
    }

    /** A reward video; RewardVideoAdImpl shows it, and its events come to the listener set here. */
    public static void loadRewardVideo(final UnionAdSlot slot, AdRequest request) {
        // The reward path builds its Load from the request and its reward listener instead of from
        // a listener and fallback handler pair.
        final Load load = new Load("noah", slot, request, request.rewardListener);
        if (!load.start()) return;
        // videoAd exists before the SDK request so Events can wrap it. Its noahAd is filled in
        // only when the ad loads.
        final RewardVideoAdImpl videoAd = new RewardVideoAdImpl(null, "noah");
        final Events events = new Events(videoAd);
        RewardedVideoAd.load(slot.getUnitId(), new RewardedVideoAd.RewardedVideoAdListener() {
            @Override
            public void onAdLoaded(RewardedVideoAd ad) {
                videoAd.noahAd = ad;
                videoAd.setAdInfo(AdRecord.ofNoahRewardVideo(slot.getSlotId(), slot.getUnitId(), ad));
                // Unlike splash and feed, delivery goes through NetworkLoads.loaded. It receives
                // the SDK price, a duplicate flag from AdCacheHelper.isRewardAdDuplicate for this
                // slot, and videoAd as the ad.
                NetworkLoads.loaded("noah", slot, request, videoAd.getAdInfo(), ad.getPrice(),
                        AdCacheHelper.isRewardAdDuplicate(slot.getSlotId(), ad), videoAd);
            }

            @Override
            public void onAdError(String error) {
                load.onError(-1, error);
            }

            @Override
            public void onAdShown() {
                events.show();
            }

            @Override
            public void onVideoEnd() {
                events.complete();
            }

            @Override
            public void onRewarded() {
                // The noah reward callback has no verify flag, so the reward is always passed on
                // as verified.
                events.reward(true);
            }

            @Override
            public void onAdClosed() {
                events.close();
            }
        });
    }

    /** The reward win that AdCacheHelper sends. */
    public static void dispatchRewardVideo(long slotId, Object winner, Object loser) {
        // A reward win follows the same path as any other noah win.
        reportWin(slotId, winner, loser);
    }

    /** Win notice to the noah ad that won (splash, reward or feed), with the runner-up's price (cents) as the second price. */
    public static void reportWin(long slotId, Object winner, Object loser) {
        // A winner with no ad info from NetworkLoads.infoOf gets neither a bid call nor an SDK
        // notice.
        if (NetworkLoads.infoOf(winner) == null) return;
        // The lambda receives the price that NetworkLoads.bid settles on and casts it to int for
        // the SDK. A winner of none of the three types, or one whose SDK ad is null, is not
        // notified.
        NetworkLoads.bid("noah", slotId, winner, loser, true, (price, source) -> {
            if (winner instanceof SplashAdWrapper && ((SplashAdWrapper) winner).getNoahSplashAd() != null) {
                ((SplashAdWrapper) winner).getNoahSplashAd().notifyWin((int) price);
            } else if (winner instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) winner).noahAd != null) {
                ((RewardVideoAdImpl) winner).noahAd.notifyWin((int) price);
            } else if (winner instanceof FeedAdWrapper && ((FeedAdWrapper) winner).getNoahFeedAd() != null) {
                ((FeedAdWrapper) winner).getNoahFeedAd().notifyWin((int) price);
            }
        });
    }

    /** Loss notice to the noah splash that lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winner, Object loser) {
        // No infoOf check happens on this path. Only a noah splash loser is told, so a losing feed
        // or reward ad gets no SDK notice.
        NetworkLoads.bid("noah", slotId, winner, loser, false, (price, source) -> {
            if (loser instanceof SplashAdWrapper && ((SplashAdWrapper) loser).getNoahSplashAd() != null) {
                ((SplashAdWrapper) loser).getNoahSplashAd().notifyLoss((int) price, source);
            }
        });
    }
}
