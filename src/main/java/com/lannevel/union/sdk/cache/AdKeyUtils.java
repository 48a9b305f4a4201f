/*
 * Builds deduplication key strings from an ad's network-specific fields, and decides whether
 * cached feed ads can be delivered as a reward video in place of a live ad. isCacheSufficient
 * dry-runs AdCacheSelector.loadFeedAds over the configured slot ids, weights each cached ad's cpm
 * by its position's impression rate and packs the figures into a SlotResult. deliverIfEnough then
 * compares the weighted value with the live eCPM times a coefficient; on success it repeats the
 * load without dryRun under the same trace id, stamps the cached ads and hands a FeedListRewardAd
 * to listener.onLoad. containsAnyKey tests a key list from buildKeys against a set of known keys.
 */
package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.FeedListRewardAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 去重键生成 + 缓存广告加权 eCPM 选取的工具，用于激励视频的缓存发射。
 */
public final class AdKeyUtils {

    /**
     * Gives 0 for null, empty or unparseable text, so a bad cpm adds nothing to the sums.
     */
    private static double parseDoubleOrZero(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0d;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ignore) {
            return 0d;
        }
    }

    /**
     * 为广告返回一组逻辑键，支持 TT/GDT/SSP 的特征和存量 AdInfo 字段
     */
    public static List<String> buildKeys(UnionFeedAd ad) {
        // Each key carries a source-and-field prefix so equal text from different fields never
        // collides; keys are not deduplicated, and the generic title and the AdInfo title share
        // the title:: prefix, so one title can appear twice.
        List<String> keys = new ArrayList<>();
        if (ad == null) {
            return keys;
        }
        // Each network block sits in its own try, so a getter that throws drops only the rest of
        // that block's keys while the other blocks still run.
        try {
            TTFeedAd tt = ad.getTTFeedAd();
            if (tt != null) {
                if (!TextUtils.isEmpty(tt.getTitle())) {
                    keys.add("tt_title::" + tt.getTitle().trim());
                }
                if (!TextUtils.isEmpty(tt.getDescription())) {
                    keys.add("tt_desc::" + tt.getDescription().trim());
                }
                if (!TextUtils.isEmpty(tt.getSource())) {
                    keys.add("tt_src::" + tt.getSource().trim());
                }
                List<TTImage> il = tt.getImageList();
                // Only the first image of the list is keyed.
                if (il != null && !il.isEmpty() && il.get(0) != null) {
                    if (!TextUtils.isEmpty(il.get(0).getImageUrl())) {
                        keys.add("tt_img::" + il.get(0).getImageUrl().trim());
                    }
                }
                TTImage v = tt.getVideoCoverImage();
                if (v != null && !TextUtils.isEmpty(v.getImageUrl())) {
                    keys.add("tt_vcover::" + v.getImageUrl().trim());
                }
            }
        } catch (Throwable ignore) {
        }
        try {
            NativeUnifiedADData g = ad.getGdtFeedAd();
            if (g != null) {
                if (!TextUtils.isEmpty(g.getTitle())) {
                    keys.add("gdt_title::" + g.getTitle().trim());
                }
                if (!TextUtils.isEmpty(g.getDesc())) {
                    keys.add("gdt_desc::" + g.getDesc().trim());
                }
                if (!TextUtils.isEmpty(g.getImgUrl())) {
                    keys.add("gdt_img::" + g.getImgUrl().trim());
                }
                if (!TextUtils.isEmpty(g.getIconUrl())) {
                    keys.add("gdt_icon::" + g.getIconUrl().trim());
                }
            }
        } catch (Throwable ignore) {
        }
        try {
            NativeResponse ssp = ad.getSspFeedAd();
            if (ssp != null) {
                if (!TextUtils.isEmpty(ssp.getTitle())) {
                    keys.add("ssp_title::" + ssp.getTitle().trim());
                }
                if (!TextUtils.isEmpty(ssp.getDesc())) {
                    keys.add("ssp_desc::" + ssp.getDesc().trim());
                }
                if (!TextUtils.isEmpty(ssp.getImageUrl())) {
                    keys.add("ssp_img::" + ssp.getImageUrl().trim());
                }
                if (!TextUtils.isEmpty(ssp.getIconUrl())) {
                    keys.add("ssp_icon::" + ssp.getIconUrl().trim());
                }
                String vurl = ssp.getVideoUrl();
                if (!TextUtils.isEmpty(vurl)) {
                    keys.add("ssp_video::" + vurl.trim());
                }
            }
        } catch (Throwable ignore) {
        }
        try {
            String generic = ad.getTitle();
            if (!TextUtils.isEmpty(generic)) {
                keys.add("title::" + generic.trim());
            }
        } catch (Throwable ignore) {
        }
        // 也可能包含 AdInfo 字段
        if (ad.getAdInfo() != null) {
            // AdInfo keys are added alongside any network keys, so package, app, icon, request id
            // and media can each produce a match.
            AdRecord ai = ad.getAdInfo();
            if (!TextUtils.isEmpty(ai.packageName)) {
                keys.add("pkg::" + ai.packageName.trim());
            }
            if (!TextUtils.isEmpty(ai.appName)) {
                keys.add("app::" + ai.appName.trim());
            }
            if (!TextUtils.isEmpty(ai.iconUrl)) {
                keys.add("icon::" + ai.iconUrl.trim());
            }
            if (!TextUtils.isEmpty(ai.title)) {
                keys.add("title::" + ai.title.trim());
            }
            if (!TextUtils.isEmpty(ai.requestId)) {
                keys.add("req::" + ai.requestId.trim());
            }
            if (!TextUtils.isEmpty(ai.img)) {
                keys.add("img::" + ai.img.trim());
            }
            if (!TextUtils.isEmpty(ai.video)) {
                keys.add("vid::" + ai.video.trim());
            }
        }
        // 兜底
        if (keys.isEmpty()) {
            // With no usable field the key combines the source with the object's identity hash,
            // tying it to this instance rather than its content.
            keys.add("fallback::" + (ad.getSource() != null ? ad.getSource() : "") + "::" + System.identityHashCode(ad));
        }
        return keys;
    }

    /**
     * 缓存广告的选取结果：slot、广告列表、非空广告数、最小填充数、阶段名、加权 eCPM、eCPM 总和与追踪 ID。
     */
    public static final class SlotResult {
        final UnionAdSlot slot;
        final List<UnionFeedAd> ads;
        final int adCount;
        final int minFillCount;
        final String stageName;
        final double weightedEcpm;
        final double ecpmSum;
        final String requestId;

        SlotResult(UnionAdSlot slot, List<UnionFeedAd> ads, int adCount, int minFillCount,
                   String stageName, double weightedEcpm, double ecpmSum, String requestId) {
            this.slot = slot;
            this.ads = ads;
            this.adCount = adCount;
            this.minFillCount = minFillCount;
            this.stageName = stageName;
            this.weightedEcpm = weightedEcpm;
            this.ecpmSum = ecpmSum;
            this.requestId = requestId;
        }

        /**
         * isCacheSufficient builds a result only when the non-null count is above zero, so a
         * result built there is never exhausted.
         */
        public boolean isExhausted() {
            return ads == null || adCount <= 0;
        }
    }

    /**
     * 当缓存加权 eCPM >= 当前实时 eCPM * 系数时，通过 onLoad 发射缓存激励视频并返回 true。
     * 无缓存、无 listener、不足或 onLoad 抛异常时返回 false。
     */
    private static boolean deliverIfEnough(SlotResult r, double currentEcpm, double coefficient,
                                           UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        if (r == null || r.isExhausted()) return false;
        if (listener == null) {
            return false;
        }
        // A coefficient of 0 or below counts as 1.0. Example: live eCPM 50 with coefficient 1.2
        // needs a weighted value of 60, so 58 is refused before anything is loaded or changed.
        double coef = coefficient > 0 ? coefficient : 1.0d;
        double required = currentEcpm * coef;
        boolean enough = r.weightedEcpm >= required;
        if (!enough) return false; // below required -> not delivered
        // Now the picks are taken from the caches and their networks told they won.
        AdCacheSelector.loadFeedAds(AdTool.getAdTool().getAdxManager().getFeedListSlotIds(), r.requestId);
        // discount = cached eCPM sum - current eCPM
        double refreshedDiscount = r.ecpmSum - currentEcpm;
        // Every ad gets the full difference, not a share: a cached sum of 90 against a live 50
        // stamps 40 on each; the ads stamped and delivered are the dry-run list, and the return
        // value of the second load is not used.
        for (UnionFeedAd ad : r.ads) {
            if (ad == null || ad.getAdInfo() == null) continue;
            ad.getAdInfo().isReady = true;
            ad.getAdInfo().discount = refreshedDiscount;
            ad.getAdInfo().originSlotId = r.slot.getSlotId();
        }
        // The bridge receives both the weighted cached eCPM and the live eCPM, along with slot,
        // ads, counts and stage.
        FeedListRewardAd bridge = new FeedListRewardAd(
                r.slot, r.ads, r.adCount, r.minFillCount, r.stageName, r.weightedEcpm, currentEcpm);
        // If onLoad throws the result is false, though the second load and the stamps on the ads
        // have already happened.
        try {
            listener.onLoad(bridge);
        } catch (Throwable t) {
            return false; // onLoad 失败，视为未发射
        }
        return true;
    }

    /**
     * 从配置的缓存 slotId 中取缓存广告，按曝光率加权计算 eCPM，然后条件发射激励视频。
     * @param currentAdSlot   当前 slot，用于构造发射的激励视频广告
     * @param currentAd       当前实时广告，取其 eCPM 做比较
     * @param coefficient     eCPM 比较系数，<= 0 时按 1.0
     * @param listener        激励视频监听器
     * @return                成功发射时返回 true；否则 false
     */
    public static boolean isCacheSufficient(UnionAdSlot currentAdSlot,
                                             AdRecord currentAd,
                                             double coefficient,
                                             UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        SlotResult r;
        if (currentAdSlot != null) {
            try {
                // The nanoTime hex string labels this dry run and is stored as requestId, so
                // deliverIfEnough repeats the load under the same id.
                String traceId = Long.toHexString(System.nanoTime());
                List<Long> slotIds = AdTool.getAdTool().getAdxManager().getFeedListSlotIds();
                List<Double> impRates = AdTool.getAdTool().getAdxManager().getFeedListImpRates();
                int minFill = AdTool.getAdTool().getAdxManager().getFeedListMinFillCount();
                if (slotIds != null && !slotIds.isEmpty()) {
                    // dryRun is raised for this one call and lowered right after; the same slot
                    // ids are loaded again without it in deliverIfEnough once the check passes.
                    AdCacheSelector.dryRun = true;
                    List<UnionFeedAd> ads = AdCacheSelector.loadFeedAds(slotIds, traceId);
                    AdCacheSelector.dryRun = false;
                    // Null entries are left out of the count but keep their index, so the weights
                    // below still follow list position.
                    int count = 0;
                    for (UnionFeedAd a : ads) {
                        if (a != null) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        double weightedEcpm = 0d;
                        for (int i = 0; i < ads.size(); i++) {
                            UnionFeedAd a = ads.get(i);
                            double cpmPer;
                            if (a != null && a.getAdInfo() != null) {
                                cpmPer = parseDoubleOrZero(a.getAdInfo().cpm);
                            } else {
                                cpmPer = 0d;
                            }
                            // The weight for a position is the configured impression rate when
                            // positive, else the fixed table 1.0, 0.95, 0.8, 0.6, 0.4 and 0 from
                            // index 5 on. Example with cpms 40, 30, 20 and no rates: 40 + 28.5 +
                            // 16 = 84.5.
                            Double impRate = impRates != null && i < impRates.size() ? impRates.get(i) : null;
                            double popularity;
                            if (impRate != null && impRate > 0d) {
                                popularity = impRate;
                            } else {
                                // 未配置曝光率时按位置取默认值
                                switch (i) {
                                    case 0:
                                        popularity = 1.0d;
                                        break;
                                    case 1:
                                        popularity = 0.95d;
                                        break;
                                    case 2:
                                        popularity = 0.8d;
                                        break;
                                    case 3:
                                        popularity = 0.6d;
                                        break;
                                    case 4:
                                        popularity = 0.4d;
                                        break;
                                    default:
                                        popularity = 0d;
                                        break;
                                }
                            }
                            double weighted = cpmPer * popularity;
                            weightedEcpm += weighted;
                        }
                        // The unweighted sum feeds the discount in deliverIfEnough; for the
                        // example above it is 90.
                        double ecpmSum = 0d;
                        for (UnionFeedAd a : ads) {
                            if (a != null && a.getAdInfo() != null) {
                                ecpmSum += parseDoubleOrZero(a.getAdInfo().cpm);
                            }
                        }
                        // The stage name comes from the non-null count measured against the
                        // configured minimum fill.
                        String stageName = FeedListPolicy.stageFor(count, minFill).name();
                        r = new SlotResult(currentAdSlot, ads, count, minFill, stageName, weightedEcpm, ecpmSum,
                                traceId);
                    } else {
                        r = null;
                    }
                } else {
                    r = null;
                }
            } catch (Throwable t) {
                return false;
            }
        } else {
            r = null;
        }
        try {
            if (r != null && !r.isExhausted()) {
                // Without a live ad the live eCPM is 0, so the required value is 0 and any
                // weighted eCPM of at least 0 is enough.
                double curEcpm = currentAd != null ? parseDoubleOrZero(currentAd.cpm) : 0d;
                return deliverIfEnough(r, curEcpm, coefficient, listener);
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether any key of the list is contained in the set. */
    public static boolean containsAnyKey(List<String> keys, Set<String> set) {
        // Null or empty inputs give false; otherwise the first key found in the set ends the scan.
        if (keys == null || keys.isEmpty() || set == null || set.isEmpty()) {
            return false;
        }
        for (String s : keys) {
            if (set.contains(s)) {
                return true;
            }
        }
        return false;
    }
}
