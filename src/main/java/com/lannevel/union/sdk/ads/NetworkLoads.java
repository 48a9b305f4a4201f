package com.lannevel.union.sdk.ads;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.cache.BiddingReportBuilder;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * The steps that the GDT and Kuaishou handlers share: the record from the slot, the answer to a
 * load through the listener or the fallback handler, and the prices of bidding notices.
 */
final class NetworkLoads {

    private NetworkLoads() {
    }

    /**
     * The slot's waterfall settings on a new record, with the load time; with wf_switch "2" the
     * price is the ad's own ecpm (cents), e.g. 1234 gives cpm "12.34". The fill is reported.
     */
    static AdRecord filled(AdRecord adInfo, UnionAdSlot slot, String origin, int ecpm) {
        adInfo.origin = origin;
        adInfo.appInfo = slot.getAppInfo();
        adInfo.webInfo = slot.getWebInfo();
        adInfo.cpm = slot.getCpm();
        if ("2".equals(slot.getWf_switch())) {
            adInfo.ecpm = ecpm;
            adInfo.cpm = String.format("%.2f", ecpm / 100.0F).replace(",", ".");
        }
        adInfo.revenue = slot.getWf_switch();
        adInfo.wfSort = slot.getWf_sort();
        adInfo.validTime = slot.getValid_time();
        adInfo.errorCode = slot.getRty_cn();
        adInfo.pageIndex = slot.getReq_count();
        adInfo.isVideo = slot.isIs_force();
        adInfo.extraInfo = slot.getAd_online_staus();
        // The load time goes with the fill only.
        adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
        AdEventReporter.reportFill(adInfo);
        adInfo.startTime = 0;
        return adInfo;
    }

    /**
     * A failed load of an adapter (draw, splash, interaction) or of the cache manager: reported
     * unless silent, then the fallback handler loads its next network while it is not finished.
     * True when the caller's listener is to hear the error.
     */
    static boolean failed(String source, UnionAdSlot slot, AdFallbackHandler fallbackHandler, boolean silent,
                          int code, String msg) {
        if (!silent) {
            AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + msg);
        }
        if (fallbackHandler != null && !fallbackHandler.isFinished()) {
            fallbackHandler.onLoadFailed(source);
            return false;
        }
        return true;
    }

    /**
     * A failed reward or full-screen load: the request's fallback handler hears it and loads its
     * next network unless it takes the error; without one, the request's listener gets it.
     */
    static void failed(String source, UnionAdSlot slot, AdRequest request, boolean reward, int code, String msg) {
        if (!request.silent) {
            AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + msg);
        }
        if (request.fallbackHandler != null) {
            if (!request.fallbackHandler.onError(code, msg)) request.fallbackHandler.onLoadFailed(source);
        } else if (reward) {
            if (request.rewardListener != null) request.rewardListener.onError(code, msg);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onError(code, msg);
        }
    }

    /**
     * A loaded reward (a UnionRewardVideoAd) or full-screen ad. A silent load drops a duplicate of
     * an ad already cached (60007 to the fallback handler) and hands the ad to the fallback handler;
     * otherwise the ad is shown to the slot and goes to the request's listener.
     */
    static void loaded(String source, UnionAdSlot slot, AdRequest request, AdRecord adInfo, int ecpm,
                       boolean duplicate, Object ad) {
        boolean reward = ad instanceof UnionRewardVideoAd;
        if (request.silent && duplicate) {
            AdEventReporter.reportFillSame(adInfo);
            failed(source, slot, request, reward, 60007, source + " ad already cached");
            return;
        }
        filled(adInfo, slot, request.origin, ecpm);
        if (!request.silent) {
            AdEventReporter.reportShow(adInfo);
        }
        if (request.fallbackHandler != null && request.silent) {
            request.fallbackHandler.onAdLoaded(ad);
        } else if (reward) {
            if (request.rewardListener != null) request.rewardListener.onLoad((UnionRewardVideoAd) ad);
        } else if (request.fullScreenListener != null) {
            request.fullScreenListener.onLoad((UnionFullScreenVideoAd) ad);
        }
    }

    static AdRecord infoOf(Object ad) {
        if (ad instanceof UnionSplashAd) return ((UnionSplashAd) ad).getAdInfo();
        if (ad instanceof UnionFeedAd) return ((UnionFeedAd) ad).getAdInfo();
        if (ad instanceof UnionRewardVideoAd) return ((UnionRewardVideoAd) ad).getAdInfo();
        return null;
    }

    /** The other ad's price in cents: its cpm, else the base cpm, else the slot's average cpm. */
    static double priceOf(long slotId, AdRecord other) {
        double price = other != null ? Double.parseDouble(other.cpm) * 100 : AdCacheChecker.getBaseCpm() * 100;
        return price > 0 ? price : AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
    }

    /**
     * The second price (cents) of a served reward ad: the loser's cpm times 100 (its slot's lowest
     * cpm when the cpm is "1"), or the bidding report's when that names a source, which is also
     * written onto the loser; with no loser, the slot's average cpm.
     */
    static double rewardPrice(String source, long slotId, UnionRewardVideoAd served, UnionRewardVideoAd loser) {
        if (loser == null || loser.getAdInfo() == null) {
            return AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
        }
        AdRecord lost = loser.getAdInfo();
        double price = Double.parseDouble("1".equals(lost.cpm)
                ? String.valueOf(AdTool.getAdTool().getAdxManager().getLowestCpm(lost.slotId)) : lost.cpm) * 100;
        BiddingReportData report = BiddingReportBuilder.buildWinReport(source, served, loser);
        if (!TextUtils.isEmpty(report.getSource())) {
            price = report.getReportCpm() * 100;
            lost.floorPrice = price / 100 + "";
            lost.costPrice = report.getSource();
        }
        return price;
    }
}
