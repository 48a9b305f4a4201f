/*
 * Picks which cached full-screen or reward video ad to serve for a slot, and checks newly loaded
 * ads from several ad networks for a repeated request id before they are cached. When a load is
 * served, it fills the slot's metadata, reports the show, calls the listener and then removes the
 * served ad from its cache. All state is static and shared: the per-source request id sets here,
 * plus the maps and lists in AdCacheStore, which the duplicate checks read and prune and the
 * select and load methods read and remove from. Each duplicate check runs three levels in order:
 * the per-source set, then the slot's own caches, then, for "tt" ads only, the recentRequestIds
 * list fed by recordRecentRequestId. onRewardAdLoaded can hand the load to onFullScreenAdLoaded
 * when a full-screen candidate outbids the weighted reward price.
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.AdCacheSelector.LOSS_KEY;
import static com.lannevel.union.sdk.cache.AdCacheSelector.WIN_KEY;

import android.text.TextUtils;

import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.NoahAdHandler;
import com.lannevel.union.sdk.ads.OpAdHandler;
import com.lannevel.union.sdk.ads.SmbAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TpoAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.ptg.adsdk.lib.interf.PtgInteractionAd;
import com.ptg.adsdk.lib.interf.PtgRewardVideoAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Has no instance state. Every method reads or changes static caches, either the set map below or
 * the collections in AdCacheStore, so results depend on earlier calls.
 */
public final class AdCacheHelper {

    // 各 SSP 渠道自身的 requestId 全局去重集合
    // key: adSource 标识（如 "tt", "ks", "gdt", "ssp"）
    // value: Set<String> requestId 集合
    private static final ConcurrentHashMap<String, Set<String>> requestIdSets = new ConcurrentHashMap<>();

    /**
     * Returns the head of the slot's full-screen cache as the normal pick. Only when bidding is
     * enabled and the waterfall of this slot is a bidding one, it compares that pick against the
     * head of the bidding slot's list and serves whichever has the strictly higher cpm. For
     * example, a normal ad at "12.5" against a bidding ad at "15" returns the bidding ad marked
     * isTop. The result may be null when neither cache has an ad.
     */
    public static UnionFullScreenVideoAd selectFullScreenAd(long slotId) {
        UnionFullScreenVideoAd fullScreenVideoAd = null;
        // Any exception below lands in the empty catch and falls through to the normal pick. This
        // includes a missing or empty bidding list (from get(biddingSlotId).get(0)) and a cpm that
        // does not parse.
        try {
            // 普通缓存广告（兜底）, when the slot has one cached
            if (AdCacheChecker.hasFullScreenAds(slotId)) fullScreenVideoAd = AdCacheStore.fullScreenAds.get(slotId).get(0);
            // wfIsBd is read even when bidding is disabled. It only matters in the condition that
            // follows.
            boolean isBd = AdTool.getAdTool().getAdxManager().wfIsBd(slotId);

            if (AdCacheChecker.isBiddingEnabled() && isBd) {
                // 竞价缓存获取
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                // Taken as the list head without a presence check. A slot with no bidding list
                // throws, and the method then returns the normal pick.
                UnionFullScreenVideoAd video = AdCacheStore.fullScreenAds.get(biddingSlotId).get(0);
                if (fullScreenVideoAd == null && video != null) {
                    // 兜底广告为null，直接返回竞价广告
                    if (video.getAdInfo() != null) {
                        // Marks the bidding ad as the top pick and stores the requested slot id in
                        // originSlotId.
                        video.getAdInfo().isTop = true;
                        video.getAdInfo().originSlotId = slotId;
                    }
                    // The normal cache was empty, so the bidding ad is served without any price
                    // comparison.
                    return video;
                } else if (video != null && Double.parseDouble(video.getCpm()) > Double.parseDouble(fullScreenVideoAd.getCpm())) {
                    // 竞价广告出价更高时返回竞价广告
                    if (video.getAdInfo() != null) {
                        video.getAdInfo().isTop = true;
                        video.getAdInfo().originSlotId = slotId;
                    }
                    return video;
                } else {
                    // 填充普通缓存广告
                    // A tie or a lower bid keeps the normal cached ad.
                    return fullScreenVideoAd;
                }
            } else {
                // With bidding off, or with a slot that is not a bidding waterfall, only the
                // normal cache counts, and its head may be null.
                return fullScreenVideoAd;
            }
        } catch (Exception e) {
        }
        // An unparsable cpm lands here with the normal cached ad.
        return fullScreenVideoAd;
    }

    /**
     * Returns true when the reward ad's request id has already been seen, so the caller can drop
     * it. The id is read from the SDK object by its runtime type, and each type also sets the
     * source key for the first dedup level. Unknown types, empty ids and any exception all count
     * as "not a duplicate".
     */
    public static boolean isRewardAdDuplicate(long slotId, Object ad) {
        try {
            String requestId;
            // Stays empty for sources that set no key here. An empty key skips the per-source set
            // and the "tt" recent-id check, which leaves only the cache scans.
            String adSource = "";
            if (ad instanceof TTRewardVideoAd) {
                requestId = (String) ((TTRewardVideoAd) ad).getMediaExtraInfo().get("request_id");
                adSource = "tt";
            } else if (ad instanceof KsRewardVideoAd) {
                // The llsid value is joined with "" rather than cast. A missing llsid therefore
                // becomes the text "null", which is not empty and goes through the checks like any
                // other id.
                requestId = ((KsRewardVideoAd) ad).getMediaExtraInfo().get("llsid") + "";
                adSource = "ks";
            } else if (ad instanceof RewardVideoAD) {
                requestId = (String) ((RewardVideoAD) ad).getExtraInfo().get("request_id");
                adSource = "gdt";
            } else if (ad instanceof RewardVideoAd) {
                requestId = (String) ((RewardVideoAd) ad).getAdDataForKey("request_id");
                adSource = "ssp";
            } else if (ad instanceof ATRewardVideoAd) {
                // No adSource is set for this type, so its ids never enter requestIdSets.
                requestId = ((ATRewardVideoAd) ad).checkAdStatus().getATTopAdInfo().getRequestId();
            } else if (ad instanceof PtgRewardVideoAd) {
                requestId = ((PtgRewardVideoAd) ad).getAdId();
                adSource = "mep";
            } else {
                return false;
            }
            // An ad with no request id cannot be matched against anything, so it is let through.
            if (TextUtils.isEmpty(requestId)) {
                return false;
            }
            // First level. Adding the id also records it, so the same id from the same source is a
            // duplicate on every later call, including from isFeedAdDuplicate or
            // isFullScreenAdDuplicate, because all three share requestIdSets keyed by source.
            if (addRequestIdIfAbsent(adSource, requestId)) return true;
            boolean isRequestIdDuplicate = false;
            boolean isOtherCacheDup = false;
            // Second level, the slot's reward cache. The loop walks from the end so that remove(i)
            // only shifts entries it has already visited.
            if (AdCacheStore.rewardAds != null && AdCacheStore.rewardAds.size() > 0 && AdCacheStore.rewardAds.containsKey(slotId) && AdCacheStore.rewardAds.get(slotId) != null && AdCacheStore.rewardAds.get(slotId).size() > 0) {
                isRequestIdDuplicate = false;
                for (int i = AdCacheStore.rewardAds.get(slotId).size() - 1; i >= 0; i--) {
                    if (requestId.equals(AdCacheStore.rewardAds.get(slotId).get(i).getAdInfo().requestId)) {
                        // A matching cached ad that is still valid makes the new one a duplicate.
                        // An expired match is reported as a cache timeout and removed, and alone
                        // it does not block the new ad.
                        if (AdCacheStore.rewardAds.get(slotId).get(i).isValid()) {
                            isRequestIdDuplicate = true;
                        } else {
                            AdEventReporter.reportCacheTimeout(AdCacheStore.rewardAds.get(slotId).get(i));
                            AdCacheStore.rewardAds.get(slotId).remove(i);
                        }
                    }
                }
            }
            // The network and pending caches are scanned only when removing duplicates is not
            // switched off by the ADX manager config.
            if (!AdTool.getAdTool().getAdxManager().isNotRemoveDuplicates()) {
                if (AdCacheStore.networkAds != null && AdCacheStore.networkAds.size() > 0 && AdCacheStore.networkAds.containsKey(slotId) && AdCacheStore.networkAds.get(slotId) != null && AdCacheStore.networkAds.get(slotId).size() > 0) {
                    for (int i = 0; i < AdCacheStore.networkAds.get(slotId).size(); i++) {
                        if (requestId.equals(AdCacheStore.networkAds.get(slotId).get(i).getAdInfo().requestId)) {
                            isOtherCacheDup = true;
                        }
                    }
                }
                if (AdCacheStore.pendingAds != null && AdCacheStore.pendingAds.size() > 0 && AdCacheStore.pendingAds.containsKey(slotId) && AdCacheStore.pendingAds.get(slotId) != null && AdCacheStore.pendingAds.get(slotId).size() > 0) {
                    for (int i = 0; i < AdCacheStore.pendingAds.get(slotId).size(); i++) {
                        if (requestId.equals(AdCacheStore.pendingAds.get(slotId).get(i).getAdInfo().requestId)) {
                            isOtherCacheDup = true;
                        }
                    }
                }
            }
            // 三级去重
            boolean isSspDup = isRequestIdDuplicate || isOtherCacheDup;
            // No cache matched. Only "tt" ads get the third check against the recent-id list.
            // Every other source, including an empty source, is allowed.
            if (!isSspDup) {
                if ("tt".equals(adSource)) {
                    // 穿透风险，TT 渠道下用 recentRequestIds 兜底
                    if (isRecentRequestId(requestId)) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    // KS、GDT、SSP 等渠道：SSP 内部没拦住就不管，直接允许穿透
                    return false;
                }
            }
            // Matched in at least one slot cache at the second level.
            return true;
        } catch (Exception error) {
            // Any error while reading SDK data or caches is treated as no duplicate.
            return false;
        }
    }

    /**
     * Third level. The id is a duplicate only if it is still in the bounded recentRequestIds list,
     * and each hit is reported before the answer is returned.
     */
    private static boolean isRecentRequestId(String requestUid) {
        boolean isDup = AdCacheStore.recentRequestIds.contains(requestUid);
        if (isDup) {
            AdEventReporter.reportSameRequestId(requestUid);
        }
        return isDup;
    }

    /**
     * 创建 SSP Set（用于 computeIfAbsent）
     */
    private static Set<String> createRequestIdSet(String adSource) {
        // The adSource argument is not used. computeIfAbsent calls this at most once per key, so
        // each source gets its own concurrent set.
        return ConcurrentHashMap.newKeySet();
    }

    /**
     * Same three-level check as isRewardAdDuplicate, for feed ads from "tt" and "gdt". The second
     * level scans feedAds and feedBackupAds for the slot. Nothing is pruned here, and the scan has
     * no validity check.
     */
    public static boolean isFeedAdDuplicate(long slotId, Object ad) {
        try {
            String requestId;
            String adSource = "";
            if (ad instanceof TTFeedAd) {
                requestId = (String) ((TTFeedAd) ad).getMediaExtraInfo().get("request_id");
                adSource = "tt";
            } else if (ad instanceof NativeUnifiedADData) {
                requestId = (String) ((NativeUnifiedADData) ad).getExtraInfo().get("request_id");
                adSource = "gdt";
            } else {
                return false;
            }
            // An empty id is let through, as in the other checks.
            if (TextUtils.isEmpty(requestId)) {
                return false;
            }
            // Shares the per-source sets with the reward and full-screen checks, so a "tt" id
            // first seen on any format is a duplicate here.
            if (addRequestIdIfAbsent(adSource, requestId)) return true;
            boolean isRequestIdDuplicate = false;
            boolean isOtherCacheDup = false;
            if (AdCacheStore.feedAds != null && AdCacheStore.feedAds.size() > 0 && AdCacheStore.feedAds.containsKey(slotId) && AdCacheStore.feedAds.get(slotId) != null && AdCacheStore.feedAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheStore.feedAds.get(slotId).size(); i++) {
                    if (requestId.equals(AdCacheStore.feedAds.get(slotId).get(i).getAdInfo().requestId)) {
                        isRequestIdDuplicate = true;
                    }
                }
            }
            if (AdCacheStore.feedBackupAds != null && AdCacheStore.feedBackupAds.size() > 0 && AdCacheStore.feedBackupAds.containsKey(slotId) && AdCacheStore.feedBackupAds.get(slotId) != null && AdCacheStore.feedBackupAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheStore.feedBackupAds.get(slotId).size(); i++) {
                    if (requestId.equals(AdCacheStore.feedBackupAds.get(slotId).get(i).getAdInfo().requestId)) {
                        isOtherCacheDup = true;
                    }
                }
            }
            // 三级去重
            boolean isSspDup = isRequestIdDuplicate || isOtherCacheDup;
            // Neither feed cache matched. Only "tt" falls back to the recent-id list.
            if (!isSspDup) {
                if ("tt".equals(adSource)) {
                    // 穿透风险，TT 渠道下用 recentRequestIds 兜底
                    if (isRecentRequestId(requestId)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // KS、GDT、SSP 等渠道：SSP 内部没拦住就不管，直接允许穿透
                    return false;
                }
            }

            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Builds a candidate list from up to five caches: the slot's own reward head, the bidding slot
     * head, the highest-price head, the other-slot head and the local fallback head. It sorts the
     * list with ComparatorSort and serves element 0. If anything throws, it returns the slot's own
     * head when one was found, otherwise null.
     */
    public static UnionRewardVideoAd selectRewardAd(long slotId) {
        UnionRewardVideoAd resultVideoAd = null;
        try {
            // rewardCandidates is a shared static list. Clearing it first means it holds only this
            // call's candidates.
            AdCacheStore.rewardCandidates.clear();
            // 普通缓存取本地物料保底广告
            if (AdCacheStore.rewardAds.containsKey(slotId) && AdCacheStore.rewardAds.get(slotId).size() > 0) {
                // 兜底激励广告
                resultVideoAd = AdCacheStore.rewardAds.get(slotId).get(0);
                // 添加激励广告候选
                AdCacheStore.rewardCandidates.add(resultVideoAd);
            }
            // 判断是否启用物料竞价
            if (AdCacheChecker.isBiddingSlotEnabled()) {
                // 物料竞价激励广告
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                // Each source below is enabled only while its cache holds an ad (AdCacheChecker).
                UnionRewardVideoAd biddingVideoAd = AdCacheStore.rewardAds.get(biddingSlotId).get(0);
                // 添加物料竞价激励广告候选
                AdCacheStore.rewardCandidates.add(biddingVideoAd);
            }
            // 最高价渠道激励广告
            if (AdCacheChecker.isHighestSlotEnabled()) {
                // Reads the head without a size check. If the enabled flag and the cache disagree,
                // the throw ends selection with the normal pick.
                long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                // 添加最高价激励广告候选
                AdCacheStore.rewardCandidates.add(AdCacheStore.highestAds.get(highestSlotId).get(0));
            }
            // 其他广告位激励广告
            if (AdCacheChecker.isOtherSlotEnabled()) {
                // Same head lookup for the other ad slot's reward list.
                long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                // 添加其他广告位激励广告候选
                AdCacheStore.rewardCandidates.add(AdCacheStore.rewardAds.get(otherSlotId).get(0));
            }
            // 启用本地兜底物料
            if (AdCacheChecker.isFallbackEnabled()) {
                // 添加本地兜底广告候选
                AdCacheStore.rewardCandidates.add(AdCacheStore.fallbackAds.get(0));
            }
            // 列表排序
            Collections.sort(AdCacheStore.rewardCandidates, new ComparatorSort());
            // 读取排序结果
            for (int i = 0; i < AdCacheStore.rewardCandidates.size(); i++) {
                long slotIdTest = AdCacheStore.rewardCandidates.get(i).getAdInfo().slotId;
            }
            // 竞价广告位id
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            // These ids are read after sorting, so they identify where the winner came from.
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            // 首选激励广告slotId
            if (AdCacheStore.rewardCandidates.get(0).getAdInfo().slotId == biddingSlotId) {
                // 竞价广告位返回为第一广告
                AdCacheStore.rewardCandidates.get(0).getAdInfo().isTop = true;
                // The requested slot id is stored in originSlotId whenever the winner comes from the
                // bidding or the other-slot cache.
                AdCacheStore.rewardCandidates.get(0).getAdInfo().originSlotId = slotId;
            } else if (AdCacheStore.rewardCandidates.get(0).getAdInfo().slotId == otherAdSlotId) {
                // 其他广告渠道返回为第一广告
                AdCacheStore.rewardCandidates.get(0).getAdInfo().hasCover = true;
                // A winner from the other slot is flagged hasCover instead of isTop. A winner from
                // any other source is returned unmarked.
                AdCacheStore.rewardCandidates.get(0).getAdInfo().originSlotId = slotId;
            }
            // If no source added a candidate, get(0) throws, and the catch returns the still-null
            // result.
            resultVideoAd = AdCacheStore.rewardCandidates.get(0);
        } catch (Exception e) {
        }
        return resultVideoAd;
    }

    /**
     * 全局 requestId 去重清理方法
     */
    public static void clearRequestIds() {
        // Empties every per-source set, so request ids seen before pass the first level again. The
        // slot-cache scans and recentRequestIds are not touched.
        requestIdSets.clear();
    }

    /**
     * Finishes a full-screen load from the selector's result map. WIN_KEY must hold a non-null ad,
     * because nothing here catches the exception otherwise. A placeholder may be recorded for the
     * loser, the slot gets the winner's settings, the show is reported and the listener is called.
     * The served ad is removed from its cache only after that.
     */
    public static void onFullScreenAdLoaded(UnionAdSlot adSlot, Map<String, UnionFullScreenVideoAd> resultMap, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener callback) {
        // 胜出广告
        UnionFullScreenVideoAd resultVideoAd = resultMap.get(WIN_KEY);
        // 落败广告
        UnionFullScreenVideoAd lossVideoAd = resultMap.get(LOSS_KEY);

        // Defaults used when the winner has no adInfo: switch "1" with an empty source, which
        // never triggers the placeholder below.
        String wl = "", ssp = "";
        // Without adInfo the waterfall switch defaults to "1" and the source stays empty, so no
        // placeholder is recorded.
        if (resultVideoAd.getAdInfo() != null) {
            wl = resultVideoAd.getAdInfo().wfSwitch;
            ssp = resultVideoAd.getAdInfo().adSource;
        } else {
            wl = "1";
        }
        // The placeholder is recorded for switch "2", or for switch "1" from noah in any letter
        // case. For example, wfSwitch "1" with adSource "NOAH" records the loss ad.
        if ("2".equals(wl) || ("1".equals(wl) && "noah".equalsIgnoreCase(ssp))) {
            // 记录占位缓存
            PlaceholderRecorder.recordLossAd(adSlot.getSlotId(), lossVideoAd);
        }
        // Every slot field comes from the winner, and the count is fixed to one ad per load.
        adSlot.setCache_time(resultVideoAd.getCacheTime());
        adSlot.setWf_switch(wl);
        adSlot.setWf_sort(resultVideoAd.getWfSort());
        adSlot.setCpm(resultVideoAd.getCpm());
        adSlot.setAdCount(1);
        if (resultVideoAd.getAdInfo() != null) {
            // cacheCount is read while the served ad may still sit in the slot's list, because
            // removal happens only after the callback.
            resultVideoAd.getAdInfo().isForce = adSlot.isIs_force();
            // 显示队列中剩余广告数量
            if (AdCacheStore.fullScreenAds.containsKey(adSlot.getSlotId()) && AdCacheStore.fullScreenAds.get(adSlot.getSlotId()) != null && AdCacheStore.fullScreenAds.get(adSlot.getSlotId()).size() > 0) {
                // cacheCount receives the number of ads still queued for this slot, and is set only when
                // that queue is non-empty.
                resultVideoAd.getAdInfo().cacheCount = AdCacheStore.fullScreenAds.get(adSlot.getSlotId()).size();
            }
        }
        // The show is reported before the listener runs, and the adInfo may be null here.
        AdEventReporter.reportShow(resultVideoAd.getAdInfo());
        // 广告加载成功
        callback.onLoad(resultVideoAd);
        // Removal comes after onLoad, so the listener still sees the ad's cached state.
        ServedAdCleanup.removeFullScreenAd(resultVideoAd);
    }

    /**
     * Serves a reward load. If a full-screen bidding slot is configured, it first looks for the
     * best full-screen ad across the full-screen, feed and splash bidding slots and serves that
     * one instead when its weighted cpm is higher. Otherwise it sends win notices to the network
     * source, fills the slot, reports, calls the reward listener, and in a second step removes the
     * served ad from its cache.
     */
    public static void onRewardAdLoaded(UnionAdSlot adSlot, Map<String, UnionRewardVideoAd> resultMap, UnionRewardVideoAd.UnionRewardVideoAdListener callback, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenVideoAdListener) {
        UnionRewardVideoAd resultVideoAd;
        try {
            // 胜出广告
            resultVideoAd = resultMap.get(WIN_KEY);
            // 落败广告
            UnionRewardVideoAd lossVideoAd = resultMap.get(LOSS_KEY);

            // 获取插屏竞价广告位id
            long fullScreenSlotId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
            // 获取插屏竞价系数
            double fbsid_xs = AdTool.getAdTool().getAdxManager().getFbsid_xs();
            // A positive full-screen bidding slot id turns on the whole cross-format comparison.
            // The feed and splash slots are only considered inside this block.
            if (fullScreenSlotId > 0) {
                // 如果全屏广告缓存满足竞价条件，获取全屏胜者广告
                UnionFullScreenVideoAd fullScreenVideo = selectFullScreenAd(fullScreenSlotId);
                // selectFullScreenAd picks the candidate, and the selector turns it into a win and
                // loss map. Only the win entry is compared here.
                Map<String, UnionFullScreenVideoAd> fullScreenResult = AdCacheSelector.resolveFullScreenVideo(fullScreenSlotId, fullScreenVideo);
                UnionFullScreenVideoAd fullScreenWinner = fullScreenResult.get(WIN_KEY);

                // 获取feed位的唯一广告位id
                long fullScreenFeedSlotId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
                // 是否是feed竞价胜者
                boolean isFeedBiddingWinner = false;
                if (fullScreenFeedSlotId > 0) {
                    // 如果feed缓存满足竞价条件，获取feed胜者广告
                    UnionFullScreenVideoAd feedVideo = selectFullScreenAd(fullScreenFeedSlotId);
                    Map<String, UnionFullScreenVideoAd> feedResult = AdCacheSelector.resolveFullScreenVideo(fullScreenFeedSlotId, feedVideo);
                    // 比较三个渠道的全屏中，最高的广告
                    UnionFullScreenVideoAd feedWinner = feedResult.get(WIN_KEY);
                    // 比较feed和其他种类的全屏最高的出价
                    if (feedWinner != null && feedWinner.getAdInfo() != null && fullScreenWinner != null && fullScreenWinner.getAdInfo() != null && Double.parseDouble(feedWinner.getAdInfo().cpm) > Double.parseDouble(fullScreenWinner.getAdInfo().cpm)) {
                        // Feed replaces the full-screen winner only on a strictly higher cpm. For
                        // example, feed "20" against full-screen "18" makes feed the winner and
                        // switches the result map used later.
                        isFeedBiddingWinner = true;
                        fullScreenWinner = feedWinner;
                        fullScreenResult = feedResult;
                    }
                    // 全屏竞价缓存中没有符合的广告时取feed胜者
                    if (fullScreenWinner == null && feedWinner != null) {
                        // Feed also wins by default when the full-screen slot produced no winner
                        // at all.
                        isFeedBiddingWinner = true;
                        fullScreenWinner = feedWinner;
                        fullScreenResult = feedResult;
                    }
                }
                // 获取开屏全屏的唯一广告位id，
                long splashFullScreenSlotId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
                // 是否是开屏竞价胜者
                boolean isSplashBiddingWinner = false;
                if (splashFullScreenSlotId > 0) {
                    // 如果SPLASH缓存满足竞价条件，获取SPLASH胜者广告
                    UnionFullScreenVideoAd splashVideo = selectFullScreenAd(splashFullScreenSlotId);
                    Map<String, UnionFullScreenVideoAd> splashResult = AdCacheSelector.resolveFullScreenVideo(splashFullScreenSlotId, splashVideo);
                    // 比较三个渠道的全屏中，最高的广告
                    UnionFullScreenVideoAd splashWinner = splashResult.get(WIN_KEY);
                    // 比较SPLASH和其他种类的全屏最高的出价
                    if (splashWinner != null && splashWinner.getAdInfo() != null && fullScreenWinner != null && fullScreenWinner.getAdInfo() != null && Double.parseDouble(splashWinner.getAdInfo().cpm) > Double.parseDouble(fullScreenWinner.getAdInfo().cpm)) {
                        // Splash is compared against whichever winner stands so far, feed
                        // included. When splash wins, the feed flag is cleared so that the
                        // coefficient and slot id below follow splash.
                        isSplashBiddingWinner = true;
                        isFeedBiddingWinner = false;
                        fullScreenWinner = splashWinner;
                        fullScreenResult = splashResult;
                    }
                    // 全屏竞价缓存中没有符合的广告时取开屏胜者
                    if (fullScreenWinner == null && splashWinner != null) {
                        // Splash wins by default only when neither earlier slot produced a winner.
                        isSplashBiddingWinner = true;
                        fullScreenWinner = splashWinner;
                        fullScreenResult = splashResult;
                    }
                }
                // 最后，比较全屏最高的价格和激励的cpm乘上加权系数的比较
                if (fullScreenWinner != null && resultVideoAd != null && fullScreenWinner.getAdInfo() != null && resultVideoAd.getAdInfo() != null && Double.parseDouble(fullScreenWinner.getAdInfo().cpm) * fbsid_xs > Double.parseDouble(resultVideoAd.getAdInfo().cpm)) {
                    // 按胜出来源选取价格系数
                    double fullScreenK;

                    // The switch itself uses only fbsid_xs. For example, full-screen cpm 30 times
                    // 0.8 gives 24, which beats a reward cpm of 20. fullScreenK then multiplies in
                    // a factor chosen by the winning source, and only the cache-sufficiency check
                    // uses it.
                    if (isFeedBiddingWinner) {
                        fullScreenK = fbsid_xs * AdTool.getAdTool().getAdxManager().getNfpNbsidXs();
                    } else if (isSplashBiddingWinner) {
                        fullScreenK = fbsid_xs * AdTool.getAdTool().getAdxManager().getFeedListK();
                    } else {
                        fullScreenK = fbsid_xs * AdTool.getAdTool().getAdxManager().getNfpFbsidXs();
                    }
                    // 如果缓存足够，直接返回
                    if (AdKeyUtils.isCacheSufficient(adSlot, fullScreenWinner.getAdInfo(), fullScreenK, callback)) {
                        // When isCacheSufficient answers true, this method does nothing more, and
                        // the reward callback has been handed to that check.
                        return;
                    }
                    // discount is the raw cpm gap, without weighting. For example, 30 - 20 gives
                    // 10.
                    fullScreenWinner.getAdInfo().discount = Double.parseDouble(fullScreenWinner.getAdInfo().cpm) - Double.parseDouble(resultVideoAd.getAdInfo().cpm);
                    fullScreenWinner.getAdInfo().isReady = true;
                    // The requested slot id must be saved before setSlotId overwrites it below.
                    fullScreenWinner.getAdInfo().originSlotId = adSlot.getSlotId();
                    if (isFeedBiddingWinner) {
                        adSlot.setSlotId(fullScreenFeedSlotId);
                    } else if (isSplashBiddingWinner) {
                        adSlot.setSlotId(splashFullScreenSlotId);
                    } else {
                        adSlot.setSlotId(fullScreenSlotId);
                    }
                    // The load goes to the full-screen listener with the winning map. The reward
                    // listener is not called and the reward caches are not cleaned.
                    onFullScreenAdLoaded(adSlot, fullScreenResult, fullScreenVideoAdListener);
                    return;
                }

            }
            // 检查缓存是否足够
            UnionRewardVideoAd rewardWinner = resultMap.get(WIN_KEY);
            // 激励广告价格系数
            double priceK = AdTool.getAdTool().getAdxManager().getFeedListK();
            // The reward path uses getFeedListK as its price coefficient. A null winner skips this
            // check and then throws on the next condition, which ends in the outer catch as a
            // waterfall error.
            if (rewardWinner != null && AdKeyUtils.isCacheSufficient(adSlot, rewardWinner.getAdInfo(), priceK, callback)) {
                String cpm = rewardWinner.getAdInfo().cpm;
                return;
            }
            // For wfSwitch "2", or "1" from noah, the head of networkAds gets servedPrice and is
            // dispatched to its source's handler together with the loser.
            if ("2".equals(rewardWinner.getAdInfo().wfSwitch) || ("1".equals(rewardWinner.getAdInfo().wfSwitch) && "noah".equalsIgnoreCase(rewardWinner.getAdInfo().adSource))) {
                // Win notices are best-effort. The inner catch keeps a missing or empty networkAds
                // list from stopping the load.
                try {
                    long slotId = adSlot.getSlotId();
                    // The head of the slot's networkAds list gets the served price before
                    // dispatch. Each handler receives that head, not the reward winner itself.
                    AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().price = AdCacheChecker.servedPrice;
                    // 计算cpm差价
                    if ("gdt".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // 腾讯广告的计算差价的cpm数值判断
                        GdtAdHandler.dispatchRewardVideo(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("tt".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // 头条广告的计算差价的cpm数值判断
                        TtAdHandler.dispatchRewardVideo(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("ks".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // 快手广告的计算差价的cpm数值判断
                        KsAdHandler.dispatchRewardVideo(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("ssp".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // 百度广告的计算差价的cpm数值判断
                        SspAdHandler.dispatchRewardVideo(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("op".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // Dispatch is chosen by exact source text. A source not listed here,
                        // including a different letter case of "noah", sends no notice.
                        OpAdHandler.dispatchRewardVideo(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("noah".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // 诺亚广告的计算差价的cpm数值判断
                        NoahAdHandler.dispatchRewardVideo(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("smb".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // SMB广告的计算差价的cpm数值判断
                        SmbAdHandler.reportBiddingWin(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("tpo".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // Sources use different handler entry points, but each gets the same slot
                        // id, network head and loser.
                        TpoAdHandler.sendWinNotification(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    } else if ("mep".equals(AdCacheStore.networkAds.get(slotId).get(0).getAdInfo().adSource)) {
                        // mep广告的计算差价的cpm数值判断
                        MepAdManager.reportBidWin(slotId, AdCacheStore.networkAds.get(slotId).get(0), lossVideoAd);
                    }
                } catch (Exception E) {
                    // 计算出错
                }
            }

            // Slot settings always come from the winner, for every source.
            adSlot.setCache_time(resultMap.get(WIN_KEY).getCacheTime());
            adSlot.setWf_switch(resultMap.get(WIN_KEY).getAdInfo().wfSwitch);
            adSlot.setWf_sort(resultMap.get(WIN_KEY).getWfSort());
            adSlot.setCpm(resultMap.get(WIN_KEY).getCpm());
            adSlot.setAdCount(1);
            // Ads from "adx" or "ctest" skip the adInfo updates and the show report, but still
            // reach the callback.
            if (!"adx".equals(resultMap.get(WIN_KEY).source()) && !"ctest".equals(resultMap.get(WIN_KEY).source())) {
                if (resultMap.get(WIN_KEY).getAdInfo() != null) {
                    resultMap.get(WIN_KEY).getAdInfo().isForce = adSlot.isIs_force();
                    resultMap.get(WIN_KEY).getAdInfo().sceneType = adSlot.getAdWatchAgain();
                    // 显示队列中剩余广告数量
                    long currentLevelSlotId = adSlot.getSlotId();
                    long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                    long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                    // 最高价渠道
                    if (AdCacheStore.highestAds.containsKey(highestSlotId) && AdCacheStore.highestAds.get(highestSlotId) != null && AdCacheStore.highestAds.get(highestSlotId).size() > 0) {
                        // rank holds how many ads remain in the highest-price cache. It is left
                        // unchanged when that cache is empty.
                        resultMap.get(WIN_KEY).getAdInfo().rank = AdCacheStore.highestAds.get(highestSlotId).size();
                    }
                    // reward竞价
                    if (AdCacheStore.rewardAds.containsKey(biddingSlotId) && AdCacheStore.rewardAds.get(biddingSlotId) != null && AdCacheStore.rewardAds.get(biddingSlotId).size() > 0) {
                        // level is written twice. When both the bidding and the other-slot lists
                        // are non-empty, the other-slot count set next is the one kept.
                        resultMap.get(WIN_KEY).getAdInfo().level = AdCacheStore.rewardAds.get(biddingSlotId).size();
                    }
                    // 其他渠道
                    if (AdCacheStore.rewardAds.containsKey(otherSlotId) && AdCacheStore.rewardAds.get(otherSlotId) != null && AdCacheStore.rewardAds.get(otherSlotId).size() > 0) {
                        resultMap.get(WIN_KEY).getAdInfo().level = AdCacheStore.rewardAds.get(otherSlotId).size();
                    }
                    // 当前渠道
                    if (AdCacheStore.rewardAds.containsKey(currentLevelSlotId) && AdCacheStore.rewardAds.get(currentLevelSlotId) != null && AdCacheStore.rewardAds.get(currentLevelSlotId).size() > 0) {
                        // showCount counts the reward ads still queued for the slot the request
                        // currently names.
                        resultMap.get(WIN_KEY).getAdInfo().showCount = AdCacheStore.rewardAds.get(currentLevelSlotId).size();
                    }
                }
                // 激励视频点成功
                AdEventReporter.reportShow(resultMap.get(WIN_KEY).getAdInfo());
            }
            // 广告加载成功
            callback.onLoad(resultMap.get(WIN_KEY));
        } catch (Exception e) {
            // Any failure before the callback is reported with the exception message and ends the
            // method, so the listener is not called and no cleanup runs.
            AdEventReporter.reportWaterfallError("onBackRewardWindAd" + e.getMessage());
            return;
        }
        // Cleanup runs only after a successful callback, and its own errors are ignored.
        try {
            // 删除已经使用的广告
            long realSlotId = resultMap.get(WIN_KEY).getAdInfo().slotId;
            // Cleanup runs after the callback, and its errors are ignored. wfSwitch "2" removes
            // nothing from networkAds and only refreshes the reward cache.
            if ("2".equals(resultMap.get(WIN_KEY).getAdInfo().wfSwitch)) {
                for (int i = 0; i < AdCacheStore.networkAds.get(resultMap.get(WIN_KEY).getAdInfo().slotId).size(); i++) {
                    String cpm = AdCacheStore.networkAds.get(realSlotId).get(i).getCpm();
                }
                // Switch "2" ads come from networkAds, and the reward cache is refreshed for the
                // winner's slot.
                ServedAdCleanup.refreshRewardAds(resultMap.get(WIN_KEY).getAdInfo().slotId);
            } else if ("3".equals(resultMap.get(WIN_KEY).getAdInfo().wfSwitch)) {
                // Switch "3" serves from the local fallback list, so that list's head is dropped.
                AdCacheStore.fallbackAds.remove(0);
            } else {
                // 删除自身渠道广告
                if (AdCacheStore.rewardAds.containsKey(resultMap.get(WIN_KEY).getAdInfo().slotId)) {
                    for (int i = 0; i < AdCacheStore.rewardAds.get(resultMap.get(WIN_KEY).getAdInfo().slotId).size(); i++) {
                        String cpm = AdCacheStore.rewardAds.get(realSlotId).get(i).getCpm();
                    }
                }
                // 删除最高价自身渠道广告
                long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                // A winner from the highest-price slot takes its ad from that list's head and
                // returns early, so its own reward list is not touched.
                if (AdCacheStore.highestAds.containsKey(highestSlotId) && AdCacheStore.highestAds.get(highestSlotId).size() > 0) {
                    // 是否最高价渠道
                    if (resultMap.get(WIN_KEY).getAdInfo().slotId == highestSlotId) {
                        for (int i = 0; i < AdCacheStore.highestAds.get(highestSlotId).size(); i++) {
                            String cpm = AdCacheStore.highestAds.get(highestSlotId).get(i).getCpm();
                        }
                        // 删除最高价竞价广告渠道
                        AdCacheStore.highestAds.get(highestSlotId).remove(0);
                        return;
                    }
                }
                // 删除竞价自身渠道广告
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                if (AdCacheStore.rewardAds.containsKey(biddingSlotId) && AdCacheStore.rewardAds.get(biddingSlotId).size() > 0) {
                    for (int i = 0; i < AdCacheStore.rewardAds.get(biddingSlotId).size(); i++) {
                        String cpm = AdCacheStore.rewardAds.get(biddingSlotId).get(i).getCpm();
                    }
                }
                // Otherwise the head of the winner's own slot list is dropped, to match the get(0)
                // heads used when picking. A missing list throws into the ignored catch.
                AdCacheStore.rewardAds.get(resultMap.get(WIN_KEY).getAdInfo().slotId).remove(0);
            }
        } catch (Exception error) {
        }
    }

    /**
     * Adds an id to the bounded recent list used by the "tt" third-level check. Empty ids and ids
     * already present are skipped, and when 10 or more ids are held, the oldest is dropped first.
     * For example, with ids 1 to 10 held, adding 11 removes 1.
     */
    public static void recordRecentRequestId(String requestId) {
        if (TextUtils.isEmpty(requestId)) return;
        if (AdCacheStore.recentRequestIds.contains(requestId)) return;
        if (AdCacheStore.recentRequestIds.size() >= 10) {
            AdCacheStore.recentRequestIds.remove(0);
        }
        AdCacheStore.recentRequestIds.add(requestId);
    }

    /**
     * Same three-level check for full-screen style ads: full-screen video, interstitial, express,
     * splash and feed objects from "tt", "ks", "gdt" and "mep". The second level scans
     * fullScreenAds and secondaryFullScreenAds for the slot without pruning or validity checks.
     * All four "tt" types share the single "tt" set.
     */
    public static boolean isFullScreenAdDuplicate(long slotId, Object ad) {
        try {
            String requestId;
            String adSource = "";
            if (ad instanceof TTFullScreenVideoAd) {
                requestId = (String) ((TTFullScreenVideoAd) ad).getMediaExtraInfo().get("request_id");
                adSource = "tt";
            } else if (ad instanceof TTNativeExpressAd) {
                requestId = (String) ((TTNativeExpressAd) ad).getMediaExtraInfo().get("request_id");
                adSource = "tt";
            } else if (ad instanceof CSJSplashAd) {
                requestId = (String) ((CSJSplashAd) ad).getMediaExtraInfo().get("request_id");
                adSource = "tt";
            } else if (ad instanceof TTFeedAd) {
                requestId = (String) ((TTFeedAd) ad).getMediaExtraInfo().get("request_id");
                adSource = "tt";
            } else if (ad instanceof KsFullScreenVideoAd) {
                // As in the reward check, a missing llsid turns into the text "null" rather than
                // an empty id.
                requestId = ((KsFullScreenVideoAd) ad).getMediaExtraInfo().get("llsid") + "";
                adSource = "ks";
            } else if (ad instanceof KsInterstitialAd) {
                requestId = ((KsInterstitialAd) ad).getMediaExtraInfo().get("llsid") + "";
                adSource = "ks";
            } else if (ad instanceof UnifiedInterstitialAD) {
                requestId = (String) ((UnifiedInterstitialAD) ad).getExtraInfo().get("request_id");
                adSource = "gdt";
            } else if (ad instanceof NativeExpressADView) {
                requestId = (String) ((NativeExpressADView) ad).getExtraInfo().get("request_id");
                adSource = "gdt";
            } else if (ad instanceof SplashAD) {
                requestId = (String) ((SplashAD) ad).getExtraInfo().get("request_id");
                adSource = "gdt";
            } else if (ad instanceof NativeUnifiedADData) {
                requestId = (String) ((NativeUnifiedADData) ad).getExtraInfo().get("request_id");
                adSource = "gdt";
            } else if (ad instanceof ATInterstitial) {
                // This type leaves adSource empty, so only the cache scans can flag it.
                requestId = ((ATInterstitial) ad).checkAdStatus().getATTopAdInfo().getRequestId();
            } else if (ad instanceof PtgInteractionAd) {
                requestId = ((PtgInteractionAd) ad).getAdId();
                adSource = "mep";
            } else {
                return false;
            }
            if (TextUtils.isEmpty(requestId)) {
                return false;
            }
            // A hit in the shared per-source set ends the check as a duplicate before any cache is
            // scanned.
            if (addRequestIdIfAbsent(adSource, requestId)) return true;

            boolean isRequestIdDuplicate = false;
            boolean isOtherCacheDup = false;
            if (AdCacheStore.fullScreenAds != null && AdCacheStore.fullScreenAds.size() > 0 && AdCacheStore.fullScreenAds.containsKey(slotId) && AdCacheStore.fullScreenAds.get(slotId) != null && AdCacheStore.fullScreenAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheStore.fullScreenAds.get(slotId).size(); i++) {
                    if (requestId.equals(AdCacheStore.fullScreenAds.get(slotId).get(i).getAdInfo().requestId)) {
                        isRequestIdDuplicate = true;
                    }
                }
            }
            if (AdCacheStore.secondaryFullScreenAds != null && AdCacheStore.secondaryFullScreenAds.size() > 0 && AdCacheStore.secondaryFullScreenAds.containsKey(slotId) && AdCacheStore.secondaryFullScreenAds.get(slotId) != null && AdCacheStore.secondaryFullScreenAds.get(slotId).size() > 0) {
                for (int i = 0; i < AdCacheStore.secondaryFullScreenAds.get(slotId).size(); i++) {
                    if (requestId.equals(AdCacheStore.secondaryFullScreenAds.get(slotId).get(i).getAdInfo().requestId)) {
                        isOtherCacheDup = true;
                    }
                }
            }
            // 三级去重
            boolean isSspDup = isRequestIdDuplicate || isOtherCacheDup;
            // No cache matched. As in the other checks, only "tt" uses the recent-id list.
            if (!isSspDup) {
                if ("tt".equals(adSource)) {
                    // 穿透风险，TT 渠道下用 recentRequestIds 兜底
                    if (isRecentRequestId(requestId)) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    // KS、GDT 等渠道：SSP 内部没拦住就不管，直接允许穿透
                    return false;
                }
            }

            return true;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * 判断激励时长是否达标
     */
    public static boolean isRewardTimeReached(AdRecord adRecord,
                                              long totalPlayTime) {
        // Decides whether playback earned the reward. The target is the ad's video duration capped
        // at the configured maximum, or 5000 when no duration was given. For example, a duration
        // of 30000 with a maximum of 15000 needs 15000, and a play time of 16000 passes. A
        // duration of 0 or less needs 5000. A null record always passes.
        long maxTime = AdTool.getAdTool().getAdxManager().getFullAdRewardTime();
        if (adRecord != null) {
            double cappedTime = adRecord.videoDuration > maxTime ?
                    maxTime : adRecord.videoDuration;
            // 判断下发时长，未下发时按 5000 计
            double standardTime = adRecord.videoDuration > 0
                    ? cappedTime : 5000.0;
            // The comparison is inclusive, so a play time exactly equal to the target counts as
            // reached.
            return totalPlayTime >= standardTime;
        }
        return true;
    }

    /**
     * SSP 层级的 requestId 全局去重（第一级）
     */
    private static boolean addRequestIdIfAbsent(String adSource, String requestId) {
        // Set.add returns false when the id is already present, so this method answers true only
        // for an id already seen from the same source. A new id is recorded in the same step. An
        // empty source is neither checked nor recorded, and any error counts as new.
        try {
            if (TextUtils.isEmpty(adSource))
                return false;
            // computeIfAbsent creates each source's set once and then reuses it. Because the sets
            // are concurrent, adds from different threads do not corrupt them.
            Set<String> set = requestIdSets.computeIfAbsent(adSource, AdCacheHelper::createRequestIdSet);
            return !set.add(requestId);
        } catch (Exception e) {
            return false;
        }
    }
}
