/*
 * Every builder ignores its source and returns the price data of the other ad in the pair, all
 * through of.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;

/**
 * The price a network's reward bidding notice names, with the network it came from: a win names
 * the loser's price, a loss the winner's. An ad at the placeholder cpm "1" names none.
 */
public final class BiddingReportBuilder {

    public static BiddingReportData buildWinReport(String source, UnionRewardVideoAd own, UnionRewardVideoAd competitor) {
        return of(competitor);
    }

    public static BiddingReportData buildLossReport(String source, UnionRewardVideoAd winner, UnionRewardVideoAd loser) {
        return of(winner);
    }

    public static BiddingReportData buildForWin(String source, UnionRewardVideoAd winAd, UnionRewardVideoAd lossAd) {
        return of(lossAd);
    }

    public static BiddingReportData buildForLoss(String source, UnionRewardVideoAd winAd, RewardVideoAdImpl lossAd) {
        return of(winAd);
    }

    private static BiddingReportData of(UnionRewardVideoAd ad) {
        try {
            // A cpm of "1", or any failure to read or parse it (null ad, null info, null or
            // non-numeric text), falls through to an empty source with price 0; a cpm of "12.5"
            // gives the ad's adSource with 12.5.
            if (!"1".equals(ad.getAdInfo().cpm)) {
                return new BiddingReportData(ad.getAdInfo().adSource, Double.parseDouble(ad.getAdInfo().cpm));
            }
        } catch (Exception e) {
        }
        return new BiddingReportData("", 0);
    }
}
