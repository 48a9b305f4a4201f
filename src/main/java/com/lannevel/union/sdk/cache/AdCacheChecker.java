/*
 * Static checks over the AdCacheStore and BannerAdStore maps, keyed by position id. The has
 * methods only ask whether a list exists and is non-empty. The refresh methods prune expired ads
 * in place, so a selection that runs after them never sees them. The slot checks look up the
 * special slot ids from the ADX manager at call time. Reward and feed ads judge their own
 * validity, while the others are judged by cache age. The class also keeps the cpm of the last
 * shown reward ad as static state that the bidding code reads back.
 */
package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.store.BannerAdStore;

import java.util.List;
import java.util.Map;

/**
 * Questions about the caches (has a position ads, is a source slot in play) and the removal of
 * expired ads before a selection.
 */
public final class AdCacheChecker {

    // Marks in AdRecord.price: an ad keeps its place while it holds PRICE_WIN, the default 0.
    public static final int PRICE_WIN = 0;
    public static final int PRICE_LOSS = 1;
    // Given to a cached reward ad as it is served.
    public static int servedPrice = PRICE_LOSS;

    /**
     * Stays 0 until saveLastCpm receives a parsable number.
     */
    private static double lastCpm;

    /**
     * A null map, a missing id and an empty list all count as having no ads.
     */
    private static boolean has(Map<Long, ? extends List<?>> map, long id) {
        List<?> list = map == null ? null : map.get(id);
        return list != null && !list.isEmpty();
    }

    /** Drops the ads of the list that are no longer valid, reporting each as a cache timeout. */
    private static void refresh(Map<Long, ? extends List<?>> map, long id) {
        List<?> list = map == null ? null : map.get(id);
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        // A null list starts the loop at -1, so nothing runs.
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            if (!isValid(list.get(i))) {
                AdEventReporter.reportCacheTimeout(list.get(i));
                list.remove(i);
            }
        }
    }

    /**
     * Ads that are not reward or feed ads are judged only by the age string they report.
     */
    private static boolean isValid(Object ad) {
        if (ad instanceof UnionRewardVideoAd) return ((UnionRewardVideoAd) ad).isValid();
        if (ad instanceof UnionFeedAd) return ((UnionFeedAd) ad).isValid();
        try {
            // The others only tell their age in seconds; they keep 10 minutes unless the record says otherwise.
            AdRecord info;
            String age;
            if (ad instanceof UnionFullScreenVideoAd) {
                info = ((UnionFullScreenVideoAd) ad).getAdInfo();
                age = ((UnionFullScreenVideoAd) ad).getCacheTime();
            } else if (ad instanceof UnionInteractionAd) {
                info = ((UnionInteractionAd) ad).getAdInfo();
                age = ((UnionInteractionAd) ad).getCacheTime();
            } else {
                info = ((UnionBannerAd) ad).getAdInfo();
                age = ((UnionBannerAd) ad).getCacheTime();
            }
            // validTime is in milliseconds and the age is in seconds times 1000. Example with no
            // record: an age of "599" gives 599000 < 600000 and is kept, while "600" gives 600000
            // and is dropped.
            long valid = info != null && info.validTime > 0 ? info.validTime : 10 * 60 * 1000;
            return Long.parseLong(age) * 1000 < valid;
        } catch (Exception e) {
            // An age that is null or not a number, or a getter that throws, keeps the ad instead
            // of dropping it.
            return true;
        }
    }

    public static boolean hasBannerAds(long posId) {
        return has(BannerAdStore.bannerAds, posId);
    }

    public static void refreshBannerAds(long posId) {
        refresh(BannerAdStore.bannerAds, posId);
    }

    public static boolean hasCachedBannerAds(long posId) {
        return has(BannerAdStore.bannerFallbackAds, posId);
    }

    public static boolean hasFeedAds(long posId) {
        return has(AdCacheStore.feedAds, posId);
    }

    public static void refreshFeedAds(long posId) {
        refresh(AdCacheStore.feedAds, posId);
    }

    public static boolean hasFeedFallbackAds(long posId) {
        return has(AdCacheStore.feedFallbackAds, posId);
    }

    public static boolean hasInteractionAds(long posId) {
        return has(AdCacheStore.interactionAds, posId);
    }

    public static void refreshInteractionAds(long posId) {
        refresh(AdCacheStore.interactionAds, posId);
    }

    public static boolean hasInteractionFallbackAds(long posId) {
        return has(AdCacheStore.interactionFallbackAds, posId);
    }

    public static boolean hasSplashAds(long posId) {
        return has(AdCacheStore.splashAds, posId);
    }

    public static boolean hasSplashFallbackAds(long posId) {
        return has(AdCacheStore.splashFallbackAds, posId);
    }

    public static boolean hasFullScreenAds(long posId) {
        return has(AdCacheStore.fullScreenAds, posId);
    }

    public static void refreshFullScreenAds(long posId) {
        refresh(AdCacheStore.fullScreenAds, posId);
    }

    /** New ads of the position, or those merged from it by earlier selections. */
    public static boolean hasRewardAds(long posId) {
        return has(AdCacheStore.rewardAds, posId) || has(AdCacheStore.rewardMergedAds, posId);
    }

    /**
     * Both reward lists are pruned, so neither can pass an expired ad to the selection that
     * follows.
     */
    public static void refreshRewardAds(long posId) {
        refresh(AdCacheStore.rewardAds, posId);
        refresh(AdCacheStore.rewardMergedAds, posId);
    }

    // A source slot takes part when it is configured and holds ads.
    public static boolean isBiddingEnabled() {
        // Checks the full-screen cache at the bidding slot's id, while isBiddingSlotEnabled checks
        // the reward cache at the same id.
        return hasFullScreenAds(AdTool.getAdTool().getAdxManager().getBiddingSlotId());
    }

    public static boolean isBiddingSlotEnabled() {
        return has(AdCacheStore.rewardAds, AdTool.getAdTool().getAdxManager().getBiddingSlotId());
    }

    public static boolean isHighestSlotEnabled() {
        // highestAds is the same map as rewardAds, so this asks whether rewardAds holds ads at the
        // highest slot's id.
        return has(AdCacheStore.highestAds, AdTool.getAdTool().getAdxManager().getHighestSlotId());
    }

    public static boolean isOtherSlotEnabled() {
        return has(AdCacheStore.rewardAds, AdTool.getAdTool().getAdxManager().getOtherAdSlotId());
    }

    public static boolean isFallbackEnabled() {
        // Not keyed by slot, so any ad in the shared fallback list counts.
        return AdCacheStore.fallbackAds != null && !AdCacheStore.fallbackAds.isEmpty();
    }

    /** Index of the waterfall entry at position cacheKey (So.pos), or -1. */
    public static int indexOf(long cacheKey, List waterfall) {
        // Expects So elements. When several entries share a position, the first index is returned.
        for (int i = 0; waterfall != null && i < waterfall.size(); i++) {
            if (((AdSetting.Data.As.Wf.So) waterfall.get(i)).getPos() == cacheKey) return i;
        }
        return -1;
    }

    /** Whether a valid reward ad of the unit is cached. */
    public static boolean hasCache(String unitId) {
        return hasCache(AdCacheStore.rewardAds, unitId) || hasCache(AdCacheStore.rewardMergedAds, unitId);
    }

    private static boolean hasCache(Map<Long, ? extends List<UnionRewardVideoAd>> map, String unitId) {
        // Every slot's list is scanned, because a unit id is not tied to one key. An ad counts
        // only if its record carries the unit id and it is still valid.
        for (List<UnionRewardVideoAd> ads : map.values()) {
            for (int i = 0; ads != null && i < ads.size(); i++) {
                AdRecord info = ads.get(i).getAdInfo();
                // TextUtils.equals accepts null, so a null unitId matches only records whose
                // unitId is also null.
                if (info != null && TextUtils.equals(unitId, info.unitId) && ads.get(i).isValid()) return true;
            }
        }
        return false;
    }

    public static boolean isCached(String unitId) {
        return hasCache(unitId);
    }

    /** The cpm of the best cached feed ad of the feed dialog's slot, or 0. */
    public static double getFeedDialogCpm(long slotId) {
        try {
            // Reads only the head of the list, in the order AdCacheStore.keep sorts it. A missing
            // or empty list, or a null or non-numeric cpm, throws and yields 0.
            return Double.parseDouble(AdCacheStore.feedAds.get(slotId).get(0).getCpm());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The cpm of the last reward ad shown; the base second price of a bidding notice. */
    public static void saveLastCpm(String cpm) {
        try {
            // A null or non-numeric string leaves the previous value in place.
            lastCpm = Double.parseDouble(cpm);
        } catch (Exception e) {
        }
    }

    /**
     * Both getters return the same stored value.
     */
    public static double getBaseCpm() {
        return lastCpm;
    }

    public static double getDefaultCpm() {
        return lastCpm;
    }
}
