/*
 * Picks which cached ad to serve for a placement id (posId) across banner, interaction, splash,
 * feed, full-screen and reward formats. Most getters merge the cached list with its fallback list
 * and sort the copy with ComparatorSort; the code treats index 0 as the top candidate and index 1
 * as the runner-up. They then rewrite cache slots through AdCacheWriter.setAd, send win or loss
 * notices to the per-source handlers, and remove used entries from the shared store maps in
 * AdCacheStore and BannerAdStore. The wfSwitch field on each ad's info steers the branches, and
 * with no fallback ads the placement's average cpm decides whether the cached top still wins. Most
 * failures are caught and ignored, so callers get a partial result, null or an empty list instead
 * of an exception.
 */
package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.NoahAdHandler;
import com.lannevel.union.sdk.ads.OpAdHandler;
import com.lannevel.union.sdk.ads.SmbAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.store.BannerAdStore;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All methods are static and change the shared per-posId store lists directly; nothing in this
 * class locks them, so every call works on the live lists.
 */
public final class AdCacheSelector {

    /**
     * Map key under which resolveRewardVideo puts the winning ad; callers should read that map
     * through this field rather than a literal.
     */
    public static String WIN_KEY = "win";
    /**
     * Map key under which resolveRewardVideo puts the losing ad when a cached ad wins.
     */
    public static String LOSS_KEY = "loss";
    // Set while AdKeyUtils weighs the feed ads: loadFeedAds then picks without taking or notifying.
    static boolean dryRun;

    /**
     * Picks the top-ranked banner among the cached and fallback ads for posId and rewrites cache
     * slots to match. Returns null when there is no candidate. It also returns null when, with no
     * fallback ads, the top cached cpm does not beat a positive average cpm. Whenever a wfSwitch
     * "1" ad is returned, the head of the fallback list is dropped.
     */
    public static UnionBannerAd getBannerAd(long posId) {
        // Merged candidate list, filled only in the first try; if that block throws partway, the
        // list keeps what was added before the failure and may be unsorted.
        List<UnionBannerAd> ads = new ArrayList<>();

        try {

            if (AdCacheChecker.hasBannerAds(posId)) {

                // The refresh runs before the copy, so the copy is taken after whatever the
                // refresh changes in the cached list.
                AdCacheChecker.refreshBannerAds(posId);
                // addAll copies references, so the candidates are the same objects held in the
                // store, and later reads of wfSwitch or cpm see the stored objects.
                ads.addAll(BannerAdStore.bannerAds.get(posId));
            }

            if (AdCacheChecker.hasCachedBannerAds(posId)) {

                ads.addAll(BannerAdStore.bannerFallbackAds.get(posId));
            }

            // Only the merged copy is sorted; the store lists keep their own order, so the index 0
            // used below by the store lists is not necessarily the top candidate.
            Collections.sort(ads, new ComparatorSort());

        } catch (Exception e) {

        }

        try {
            if (ads.size() > 0) {
                // ad is the runner-up when two or more candidates exist, otherwise the top itself;
                // it is what slot 0 gets. Example: sorted [A, B, C] gives ad = B, and a single [A]
                // gives ad = A.
                UnionBannerAd ad = ads.get(0);
                if (ads.size() >= 2) {
                    ad = ads.get(1);
                }

                if (BannerAdStore.bannerAds.containsKey(posId)) {

                    if (BannerAdStore.bannerAds.get(posId) != null
                            && BannerAdStore.bannerAds.get(posId).size() > 0) {

                        // Fallback banner ads exist (the same check that added them above), so the
                        // slots are rewritten with no average-cpm check and the top is served.
                        if (AdCacheChecker.hasCachedBannerAds(posId)) {

                            for (int i = 0; i < BannerAdStore.bannerAds.get(posId).size(); i++) {
                                // Slot 0 is rewritten through the two-argument setAd with the
                                // runner-up only when the top is wfSwitch "2". Every other slot
                                // gets the top candidate.
                                if (i == 0 && "2".equals(ads.get(0).getAdInfo().wfSwitch)) {

                                    AdCacheWriter.setAd(posId, ad);

                                } else {
                                    AdCacheWriter.setAd(posId, i, ads.get(0));
                                }
                            }

                        } else {
                            // No fallback ads: the first cached ad's own cpm is compared with the
                            // placement average. Example: cached "6.0" with average 4.0 serves the
                            // top; with average 0.0 or 7.0 every slot gets the first cached ad and
                            // null is returned.
                            double avgCpmTemp = AdTool.getAdTool().getAdxManager().getAvgCpm(posId);

                            // A non-numeric cpm makes parseDouble throw NumberFormatException; the
                            // catch below absorbs it and the tail code then serves the top
                            // candidate.
                            if (Double.parseDouble(BannerAdStore.bannerAds.get(posId).get(0).getCpm()) > avgCpmTemp) {

                                if (avgCpmTemp > 0) {

                                    for (int i = 0; i < BannerAdStore.bannerAds.get(posId).size(); i++) {
                                        if (i == 0) {

                                            // Slot 0 takes the runner-up through the two-argument
                                            // setAd, and the remaining slots take the first cached
                                            // ad.
                                            AdCacheWriter.setAd(posId, ad);

                                        } else {

                                            AdCacheWriter.setAd(posId, i, BannerAdStore.bannerAds.get(posId).get(0));
                                        }
                                    }

                                } else {
                                    // The average is zero or negative, so even a cpm above it does
                                    // not serve: every slot is reset to the first cached ad and
                                    // nothing is returned.
                                    for (int i = 0; i < BannerAdStore.bannerAds.get(posId).size(); i++) {

                                        AdCacheWriter.setAd(posId, i, BannerAdStore.bannerAds.get(posId).get(0));
                                    }
                                    return null;
                                }

                            } else {

                                for (int i = 0; i < BannerAdStore.bannerAds.get(posId).size(); i++) {

                                    AdCacheWriter.setAd(posId, i, BannerAdStore.bannerAds.get(posId).get(0));
                                }
                                return null;
                            }
                        }


                        // Only paths that serve an ad reach this. Index 0 is removed, not the
                        // served ad itself, so the fallback head goes whichever list the top came
                        // from.
                        if ("1".equals(ads.get(0).getAdInfo().wfSwitch)) {

                            if (BannerAdStore.bannerFallbackAds.containsKey(posId)) {
                                if (BannerAdStore.bannerFallbackAds.get(posId) != null
                                        && BannerAdStore.bannerFallbackAds.get(posId).size() > 0) {

                                    BannerAdStore.bannerFallbackAds.get(posId).remove(0);
                                }
                            }
                        }

                        // The returned object is the store's own instance.
                        return ads.get(0);

                    }
                }

            }

        } catch (Exception e) {


        }
        // Reached when posId has no cached list or the block above throws. The top candidate is
        // still returned, and a wfSwitch "1" top still consumes the fallback head.
        if (ads.size() > 0) {

            if ("1".equals(ads.get(0).getAdInfo().wfSwitch)) {
                if (BannerAdStore.bannerFallbackAds.containsKey(posId)) {
                    if (BannerAdStore.bannerFallbackAds.get(posId) != null
                            && BannerAdStore.bannerFallbackAds.get(posId).size() > 0) {

                        BannerAdStore.bannerFallbackAds.get(posId).remove(0);
                    }
                }
            }
        }
        // These reads sit outside both try blocks, so an exception thrown here reaches the caller.
        if (ads.size() > 0) {
            return ads.get(0);
        }
        return null;
    }

    /**
     * Rewrites every slot of the cached feed list for posId with the top of the merged cached and
     * fallback feed ads. Nothing is returned or removed here. Does nothing when posId has no
     * cached feed list or there are no candidates. Exceptions are ignored.
     */
    public static void applyTopFeedAd(long posId) {
        List<UnionFeedAd> listAds = new ArrayList<>();

        try {

            if (AdCacheChecker.hasFeedAds(posId)) {

                AdCacheChecker.refreshFeedAds(posId);
                listAds.addAll(AdCacheStore.feedAds.get(posId));
            }

            if (AdCacheChecker.hasFeedFallbackAds(posId)) {

                listAds.addAll(AdCacheStore.feedFallbackAds.get(posId));
            }

            Collections.sort(listAds, new ComparatorSort());

            if (listAds.size() > 0 && AdCacheStore.feedAds.containsKey(posId)
                    && AdCacheStore.feedAds.get(posId) != null
                    && AdCacheStore.feedAds.get(posId).size() > 0) {

                for (int i = 0; i < AdCacheStore.feedAds.get(posId).size(); i++) {
                    String unitId = listAds.get(0).getAdInfo().unitId;
                    // Each pass writes index i with the same top candidate; the loop bound
                    // re-reads the store size on every pass.
                    AdCacheWriter.setAd(posId, i, listAds.get(0));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same selection as getBannerAd but over AdCacheStore.interactionAds and
     * interactionFallbackAds: it rewrites slots and may return null after the average-cpm check
     * when there are no fallback ads. It drops the fallback head when the served top is wfSwitch
     * "1".
     */
    public static UnionInteractionAd getInteractionAd(long posId) {
        List<UnionInteractionAd> ads = new ArrayList<>();

        try {

            if (AdCacheChecker.hasInteractionAds(posId)) {

                AdCacheChecker.refreshInteractionAds(posId);
                ads.addAll(AdCacheStore.interactionAds.get(posId));
            }

            if (AdCacheChecker.hasInteractionFallbackAds(posId)) {

                ads.addAll(AdCacheStore.interactionFallbackAds.get(posId));
            }

            Collections.sort(ads, new ComparatorSort());
        } catch (Exception e) {

        }
        try {
            if (ads.size() > 0) {
                UnionInteractionAd ad = ads.get(0);
                if (ads.size() >= 2) {
                    ad = ads.get(1);
                }
                if (AdCacheStore.interactionAds.containsKey(posId)) {

                    if (AdCacheStore.interactionAds.get(posId) != null
                            && AdCacheStore.interactionAds.get(posId).size() > 0) {

                        // Fallback interaction ads present: slot 0 gets the runner-up through the
                        // two-argument setAd only when the top is wfSwitch "2"; every other slot
                        // gets the top.
                        if (AdCacheChecker.hasInteractionFallbackAds(posId)) {

                            for (int i = 0; i < AdCacheStore.interactionAds.get(posId).size(); i++) {
                                if (i == 0 && "2".equals(ads.get(0).getAdInfo().wfSwitch)) {

                                    AdCacheWriter.setAd(posId, ad);

                                } else {
                                    AdCacheWriter.setAd(posId, i, ads.get(0));
                                }
                            }
                        } else {
                            // Example: first cached cpm "3.5" with average 2.0 gives slot 0 the
                            // runner-up and the other slots the first cached ad, then serves; with
                            // average 0.0 or 4.0 the slots are reset and null is returned.
                            double avgCpmTemp = AdTool.getAdTool().getAdxManager().getAvgCpm(posId);

                            if (Double.parseDouble(AdCacheStore.interactionAds.get(posId).get(0).getCpm()) > avgCpmTemp) {

                                if (avgCpmTemp > 0) {

                                    for (int i = 0; i < AdCacheStore.interactionAds.get(posId).size(); i++) {
                                        if (i == 0) {

                                            AdCacheWriter.setAd(posId, ad);

                                        } else {

                                            AdCacheWriter.setAd(posId, i, AdCacheStore.interactionAds.get(posId).get(0));

                                        }
                                    }
                                } else {
                                    for (int i = 0; i < AdCacheStore.interactionAds.get(posId).size(); i++) {

                                        AdCacheWriter.setAd(posId, i, AdCacheStore.interactionAds.get(posId).get(0));
                                    }
                                    return null;
                                }

                            } else {
                                for (int i = 0; i < AdCacheStore.interactionAds.get(posId).size(); i++) {

                                    AdCacheWriter.setAd(posId, i, AdCacheStore.interactionAds.get(posId).get(0));

                                }
                                return null;
                            }
                        }


                        // The head of the fallback list is dropped for any served wfSwitch "1"
                        // top, even one that came from interactionAds.
                        if ("1".equals(ads.get(0).getAdInfo().wfSwitch)) {

                            if (AdCacheStore.interactionFallbackAds.containsKey(posId)) {

                                if (AdCacheStore.interactionFallbackAds.get(posId) != null
                                        && AdCacheStore.interactionFallbackAds.get(posId).size() > 0) {

                                    AdCacheStore.interactionFallbackAds.get(posId).remove(0);

                                }
                            }
                        }

                        // Nothing in this method removes the served ad from interactionAds.
                        return ads.get(0);

                    }
                }
            }
        } catch (Exception e) {

        }
        // Reached when posId has no cached interaction list or the block above throws; the top
        // candidate is still served.
        if (ads.size() > 0) {

            if ("1".equals(ads.get(0).getAdInfo().wfSwitch)) {

                if (AdCacheStore.interactionFallbackAds.containsKey(posId)) {

                    if (AdCacheStore.interactionFallbackAds.get(posId) != null
                            && AdCacheStore.interactionFallbackAds.get(posId).size() > 0) {

                        AdCacheStore.interactionFallbackAds.get(posId).remove(0);
                    }
                }
            }
        }
        if (ads.size() > 0) {
            return ads.get(0);
        }
        return null;
    }

    /**
     * With report set, sends a loss notice for every cached splash ad against the top candidate
     * and always returns null. Without it, reports a win or loss per cached slot, empties the
     * cached splash list for posId and returns the top candidate. If that candidate is wfSwitch
     * "1", the fallback head is dropped as well. Returns null when there is no candidate.
     */
    public static UnionSplashAd getSplashAd(long posId, boolean report) {
        List<UnionSplashAd> ads = new ArrayList<>();

        try {

            if (AdCacheChecker.hasSplashAds(posId)) {

                // Unlike banner, interaction and feed, splash does no refresh: the cached list is
                // copied as it stands.
                ads.addAll(AdCacheStore.splashAds.get(posId));

            }

            if (AdCacheChecker.hasSplashFallbackAds(posId)) {

                ads.addAll(AdCacheStore.splashFallbackAds.get(posId));

            }

            Collections.sort(ads, new ComparatorSort());
        } catch (Exception e) {

        }

        try {

            // On this path an empty candidate list makes ads.get(0) throw; the catch absorbs it
            // and the method returns null.
            if (report) {
                UnionSplashAd ad = ads.get(0);
                // A single candidate is reported with a raised price
                if (ads.size() == 1) {
                    // The cpm string is changed on the stored ad itself, so the raised value stays
                    // for later reads. Example: "2.0" becomes "2.6". The single candidate may be a
                    // fallback ad.
                    ad.getAdInfo().cpm = "" + Double.parseDouble(ad.getAdInfo().cpm) * 1.3d;
                }
                // Each cached splash slot gets a loss notice with the top as winner, even the slot
                // that holds the top. Sources not listed get nothing. With no cached list for
                // posId this throws, and the method returns null.
                for (int i = 0; i < AdCacheStore.splashAds.get(posId).size(); i++) {
                    if ("gdt".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        GdtAdHandler.reportLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));

                    } else if ("tt".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        TtAdHandler.reportLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));

                    } else if ("ks".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        KsAdHandler.reportLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));

                    } else if ("ssp".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        SspAdHandler.reportLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));

                    } else if ("op".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        OpAdHandler.reportLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));

                    } else if ("noah".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        NoahAdHandler.reportLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));

                    } else if ("smb".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        // The smb and mep handlers use their own notice names, but the arguments
                        // come in the same order: posId, winner, loser.
                        SmbAdHandler.reportBiddingLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));
                    } else if ("mep".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                        MepAdManager.reportBidLoss(posId, ad, AdCacheStore.splashAds.get(posId).get(i));
                    }
                }

                return null;
            }

            if (ads.size() > 0) {
                UnionSplashAd ad = ads.get(0);
                if (ads.size() >= 2) {
                    ad = ads.get(1);
                }

                // hasSplashAds is checked again on every pass, so the loop stops as soon as the
                // cached list no longer qualifies.
                for (int i = 0; AdCacheChecker.hasSplashAds(posId) && i < AdCacheStore.splashAds.get(posId).size(); i++) {

                    // Only slot 0 gets a win notice, and only when the top candidate is wfSwitch
                    // "2". The runner-up is passed as the second-price ad.
                    if (i == 0 && "2".equals(ads.get(0).getAdInfo().wfSwitch)) {

                        if ("gdt".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            // Win notices take posId, the cached ad and the runner-up, while the
                            // loss notices below take posId, the top candidate and the cached ad.
                            GdtAdHandler.reportWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);


                        } else if ("tt".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            TtAdHandler.reportWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);


                        } else if ("ks".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            KsAdHandler.reportWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);


                        } else if ("ssp".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            SspAdHandler.reportWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);


                        } else if ("op".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            OpAdHandler.reportWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);

                        } else if ("noah".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            NoahAdHandler.reportWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);

                        } else if ("smb".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            SmbAdHandler.reportBiddingWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);
                        } else if ("mep".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            MepAdManager.reportBidWin(posId, AdCacheStore.splashAds.get(posId).get(i), ad);
                        }

                    } else {

                        // Every other slot, and slot 0 when the top is not wfSwitch "2", is told
                        // it lost to the top candidate, even if that slot holds the top itself.
                        if ("gdt".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            GdtAdHandler.reportLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));

                        } else if ("tt".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            TtAdHandler.reportLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));

                        } else if ("ks".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            KsAdHandler.reportLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));
                        } else if ("ssp".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            SspAdHandler.reportLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));
                        } else if ("op".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            OpAdHandler.reportLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));
                        } else if ("noah".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            NoahAdHandler.reportLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));
                        } else if ("smb".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            SmbAdHandler.reportBiddingLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));
                        } else if ("mep".equals(AdCacheStore.splashAds.get(posId).get(i).getAdInfo().adSource)) {

                            MepAdManager.reportBidLoss(posId, ads.get(0), AdCacheStore.splashAds.get(posId).get(i));
                        }
                    }
                }


                if (AdCacheStore.splashAds.containsKey(posId)) {
                    // After the notices the whole cached list is emptied, whichever candidate is
                    // served, so the next call sees only fallback ads unless something adds to
                    // splashAds.
                    AdCacheStore.splashAds.get(posId).clear();
                }

                if ("1".equals(ads.get(0).getAdInfo().wfSwitch)) {

                    if (AdCacheStore.splashFallbackAds.containsKey(posId)) {

                        if (AdCacheStore.splashFallbackAds.get(posId) != null
                                && AdCacheStore.splashFallbackAds.get(posId).size() > 0) {

                            AdCacheStore.splashFallbackAds.get(posId).remove(0);

                        }
                    }
                }

                return ads.get(0);

            }

        } catch (Exception e) {

        }
        // Reached after a caught exception: a non-report call still serves the top candidate, and
        // a report call returns null.
        if (ads.size() > 0) {

            if (!report) {
                return ads.get(0);
            }
        }
        return null;
    }

    /**
     * Returns up to num feed ads (at least 1) with distinct dedup keys, taken from the top of the
     * merged cached and fallback lists. It rewrites slots and then removes used entries through
     * trimConsumedAds. With no fallback ads, the first cached cpm must beat a positive average, or
     * the slots are reset and an empty list is returned. Any exception gives an empty list.
     */
    public static List<UnionFeedAd> getFeedAds(long posId, int num) {

        List<UnionFeedAd> listAds = new ArrayList<>();

        try {

            if (AdCacheChecker.hasFeedAds(posId)) {

                AdCacheChecker.refreshFeedAds(posId);
                listAds.addAll(AdCacheStore.feedAds.get(posId));
            }

            if (AdCacheChecker.hasFeedFallbackAds(posId)) {

                listAds.addAll(AdCacheStore.feedFallbackAds.get(posId));

            }

            Collections.sort(listAds, new ComparatorSort());

            if (listAds != null && listAds.size() > 0) {

                List<UnionFeedAd> uniqueAds = new ArrayList<>();
                List<UnionFeedAd> duplicateAds = new ArrayList<>();
                Set<String> seenUniqueKeys = new HashSet<>();
                // The walk follows sorted order, so the first ad with a key is kept and later ones
                // go to duplicateAds; keyless ads are never duplicates. Example: keys [p, q, p,
                // null, null] keep indexes 0, 1, 3 and 4, and index 2 becomes a duplicate.
                for (UnionFeedAd ad : listAds) {
                    String key = getDedupKey(ad);
                    if (key != null && seenUniqueKeys.contains(key)) {
                        duplicateAds.add(ad);
                        continue;
                    }
                    if (key != null) {
                        seenUniqueKeys.add(key);
                    }
                    uniqueAds.add(ad);
                }

                // The default replacement is the second unique ad when there are two or more,
                // otherwise the first.
                UnionFeedAd ad = uniqueAds.get(0);
                if (uniqueAds.size() >= 2) {
                    ad = uniqueAds.get(1);
                }
                // Example: num 0 or -3 asks for 1 ad, and num 5 with 3 unique ads gives replaceNum
                // 3.
                int targetLoad = num <= 0 ? 1 : num;
                int replaceNum = Math.min(targetLoad, uniqueAds.size());
                // Each selected bidding ad is paired with the next ad in line
                Map<UnionFeedAd, UnionFeedAd> replaceFeedAds = new HashMap<>();
                for (int idx = 0; idx < replaceNum; idx++) {
                    UnionFeedAd replacedAd = uniqueAds.get(idx);
                    // wfSwitch "1" ads get no replacement pair, so their slots fall through to the
                    // else branches below.
                    if (!"1".equals(replacedAd.getAdInfo().wfSwitch)) {
                        UnionFeedAd replaceAd = replacedAd;
                        // Example: with unique [A, B, C] and replaceNum 2, A is paired with B and
                        // B with C; the last unique ad is paired with itself when nothing follows
                        // it.
                        if (idx + 1 < uniqueAds.size()) {
                            replaceAd = uniqueAds.get(idx + 1);
                        }
                        // HashMap lookups rely on the ads' equals and hashCode; the lookups below
                        // pass the stored objects themselves.
                        replaceFeedAds.put(replacedAd, replaceAd);
                    }
                }
                // This may be null, and then the average-cpm branch below is taken.
                List<UnionFeedAd> fallbackAds = AdCacheStore.feedFallbackAds.get(posId);

                if (AdCacheStore.feedAds.containsKey(posId)) {

                    if (AdCacheStore.feedAds.get(posId) != null
                            && AdCacheStore.feedAds.get(posId).size() > 0) {

                        if (fallbackAds != null && fallbackAds.size() != 0) {
                            // When the top candidate's source is "noah", every cached slot goes
                            // through the two-argument setAd, using its paired ad if it has one
                            // and the default ad otherwise.
                            boolean replaceAll = "noah".equals(listAds.get(0).getAdInfo().adSource);

                            String cpm;

                            for (int j = 0; j < AdCacheStore.feedAds.get(posId).size(); j++) {
                                UnionFeedAd adValue = AdCacheStore.feedAds.get(posId).get(j);
                                // A slot holding a selected non-"1" ad gets its paired next ad;
                                // any other slot gets the top candidate.
                                if (replaceFeedAds.containsKey(adValue) || replaceAll) {
                                    UnionFeedAd replaceAd = replaceFeedAds.getOrDefault(adValue, ad);
                                    cpm = replaceAd.getAdInfo().cpm;
                                    AdCacheWriter.setAd(posId, replaceAd);
                                } else {
                                    AdCacheWriter.setAd(posId, j, listAds.get(0));
                                }
                            }

                        } else {
                            // No fallback ads: the same average-cpm gate as the other formats.
                            // Example: first cached "5" with average 3 goes on; with average 0 or
                            // 6 the slots get the first cached ad and an empty list returns
                            // without removing anything.
                            double avgCpmTemp = AdTool.getAdTool().getAdxManager().getAvgCpm(posId);

                            if (Double.parseDouble(AdCacheStore.feedAds.get(posId).get(0).getCpm()) > avgCpmTemp) {

                                if (avgCpmTemp > 0) {
                                    String cpm;

                                    for (int j = 0; j < AdCacheStore.feedAds.get(posId).size(); j++) {
                                        UnionFeedAd adValue = AdCacheStore.feedAds.get(posId).get(j);
                                        // replaceAll does not apply here, and unpaired slots get
                                        // the first cached ad rather than the top candidate.
                                        if (replaceFeedAds.containsKey(adValue)) {
                                            UnionFeedAd replaceAd = replaceFeedAds.get(adValue);
                                            cpm = replaceAd.getAdInfo().cpm;
                                            AdCacheWriter.setAd(posId, replaceAd);
                                        } else {
                                            AdCacheWriter.setAd(posId, j, AdCacheStore.feedAds.get(posId).get(0));
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < AdCacheStore.feedAds.get(posId).size(); j++) {

                                        AdCacheWriter.setAd(posId, j, AdCacheStore.feedAds.get(posId).get(0));
                                    }
                                    return new ArrayList<>();
                                }

                            } else {

                                for (int j = 0; j < AdCacheStore.feedAds.get(posId).size(); j++) {

                                    AdCacheWriter.setAd(posId, j, AdCacheStore.feedAds.get(posId).get(0));
                                }
                                return new ArrayList<>();
                            }
                        }
                        // Both this return and the one after it remove used entries; the later one
                        // runs when posId has no non-empty cached feed list, so only fallback
                        // entries can be taken.
                        return trimConsumedAds(uniqueAds, duplicateAds, posId, replaceNum);
                    }
                }
                return trimConsumedAds(uniqueAds, duplicateAds, posId, replaceNum);
            }

        } catch (Exception e) {

        }

        return new ArrayList<>();
    }

    /**
     * Returns the input list itself when empty, otherwise a new list of at most maxCount ads with
     * distinct dedup keys in input order; maxCount of zero or less means no limit. Keyless ads are
     * always kept. Example: keys [a, a, b, c] with maxCount 2 give the first a and b. A null list
     * throws NullPointerException.
     */
    public static List<UnionFeedAd> limitDistinctAds(List<UnionFeedAd> listAds, int maxCount) {
        if (listAds.isEmpty()) {
            return listAds;
        }

        int limit = maxCount > 0 ? maxCount : listAds.size();
        List<UnionFeedAd> uniqueAds = new ArrayList<>();
        Set<String> selectedKeys = new HashSet<>();
        for (UnionFeedAd ad : listAds) {
            String key = getDedupKey(ad);
            if (key != null && selectedKeys.contains(key)) {
                continue;
            }
            if (key != null) {
                selectedKeys.add(key);
            }
            uniqueAds.add(ad);
            if (uniqueAds.size() >= limit) {
                break;
            }
        }

        return uniqueAds;
    }

    /**
     * Picks one feed ad per entry in posIds, sharing usedKeys across entries so that any candidate
     * sharing a key with an earlier pick is skipped later. The result has the same length as
     * posIds, with null for a null or non-positive id and for an entry with no usable ad.
     */
    public static List<UnionFeedAd> loadFeedAds(List<Long> posIds, String scene) {
        List<UnionFeedAd> result = new ArrayList<>();
        if (posIds == null || posIds.isEmpty()) {
            return result;
        }
        Set<String> usedKeys = new HashSet<>();
        for (int i = 0; i < posIds.size(); i++) {
            Long posId = posIds.get(i);
            UnionFeedAd selectedAd = null;
            if (posId != null && posId > 0) {
                // i is the entry's index in posIds and is passed down to removeUnusedAds.
                selectedAd = pickUniqueFeedAd(posId, i, usedKeys, scene);
            }
            result.add(selectedAd);
        }
        return result;
    }

    /**
     * Compares the loaded ad with the cached full-screen ads for posId. When a cached ad wins, the
     * map holds "win" and "loss", and the cached winner is marked wfSwitch "2" and copied into
     * slots 1 onward. Otherwise "win" maps to the given ad, which may be null.
     */
    public static Map<String, UnionFullScreenVideoAd> resolveFullScreenVideo(long posId, UnionFullScreenVideoAd ad) {
        Map<String, UnionFullScreenVideoAd> reportMap = new HashMap<>();
        try {

            if (AdCacheChecker.hasFullScreenAds(posId)) {
                // No sort happens here, so index 0 is whatever the refreshed store list holds
                // first.
                AdCacheChecker.refreshFullScreenAds(posId);
                // Example: cached top "8" against loaded "5" takes the cache-wins path. A
                // non-numeric cpm throws, and the method returns with only "win" mapped to ad and
                // no slots rewritten.
                if (ad != null && AdCacheStore.fullScreenAds.get(posId).get(0) != null
                        && Double.parseDouble(AdCacheStore.fullScreenAds.get(posId).get(0).getAdInfo().cpm) > Double.parseDouble(ad.getAdInfo().cpm)) {

                    double lossCpm = Double.parseDouble(ad.getAdInfo().cpm);
                    UnionFullScreenVideoAd lossAd = ad;
                    // The loss ad is the cached runner-up when it beats the loaded ad, otherwise
                    // the loaded ad. Example: cached [8, 6] against loaded 5 gives the cached 6;
                    // cached [8, 4] gives the loaded ad.
                    if (AdCacheStore.fullScreenAds.get(posId).size() >= 2) {
                        if (lossCpm < Double.parseDouble(AdCacheStore.fullScreenAds.get(posId).get(1).getAdInfo().cpm)) {
                            lossAd = AdCacheStore.fullScreenAds.get(posId).get(1);
                        }
                    }

                    if (AdCacheStore.fullScreenAds.get(posId).get(0).getAdInfo() != null) {
                        for (int i = 0; i < AdCacheStore.fullScreenAds.get(posId).size(); i++) {

                            if (i != 0) {
                                AdCacheWriter.setAd(posId, i, AdCacheStore.fullScreenAds.get(posId).get(0));
                            }
                        }
                    }


                    // This sets wfSwitch on the stored ad, so later selections see it as "2".
                    AdCacheStore.fullScreenAds.get(posId).get(0).getAdInfo().wfSwitch = "2";

                    // These literal keys equal the initial values of WIN_KEY and LOSS_KEY.
                    // Reassigning those fields changes the keys of resolveRewardVideo but not
                    // these.
                    reportMap.put("win", AdCacheStore.fullScreenAds.get(posId).get(0));
                    reportMap.put("loss", lossAd);
                    return reportMap;
                }

                // Reached when ad is null or is not beaten by the cached top.
                double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(posId);

                String cpm = AdCacheStore.fullScreenAds.get(posId).get(0).getAdInfo().cpm;
                // Only a missing loaded ad can lose to the average check: the cached top wins when
                // its cpm is above a positive average. Example: no ad and cached 5 against average
                // 3 wins; average 0 never does.
                if (ad == null && AdCacheStore.fullScreenAds.get(posId).get(0) != null
                        && Double.parseDouble(AdCacheStore.fullScreenAds.get(posId).get(0).getAdInfo().cpm) > avgCpm
                        && avgCpm > 0) {

                    // lossAd starts as null here and becomes the cached runner-up only when that
                    // runner-up beats the average.
                    UnionFullScreenVideoAd lossAd = ad;
                    if (AdCacheStore.fullScreenAds.get(posId).size() >= 2) {

                        if (avgCpm < Double.parseDouble(AdCacheStore.fullScreenAds.get(posId).get(1).getAdInfo().cpm)) {
                            lossAd = AdCacheStore.fullScreenAds.get(posId).get(1);
                        }
                    }

                    for (int i = 0; i < AdCacheStore.fullScreenAds.get(posId).size(); i++) {

                        if (i != 0) {
                            AdCacheWriter.setAd(posId, i, AdCacheStore.fullScreenAds.get(posId).get(0));
                        }
                    }

                    AdCacheStore.fullScreenAds.get(posId).get(0).getAdInfo().wfSwitch = "2";

                    reportMap.put("win", AdCacheStore.fullScreenAds.get(posId).get(0));
                    reportMap.put("loss", lossAd);
                    return reportMap;

                } else {


                    // Otherwise every slot gets the loaded ad, which is null when no ad was
                    // loaded.
                    for (int i = 0; i < AdCacheStore.fullScreenAds.get(posId).size(); i++) {

                        AdCacheWriter.setAd(posId, i, ad);

                    }
                }
            }

        } catch (Exception e) {

        }
        // Reached after the overwrite branch, when posId has no cached full-screen ads, or after
        // an exception; only "win" is set.
        reportMap.put("win", ad);
        return reportMap;
    }

    /**
     * Moves all ads of rewardAds for posId into rewardMergedAds, which keeps growing across calls,
     * and sorts it. It then compares the top merged ad with the loaded ad the same way
     * resolveFullScreenVideo does. Result keys come from WIN_KEY and LOSS_KEY.
     */
    public static Map<String, UnionRewardVideoAd> resolveRewardVideo(long posId, UnionRewardVideoAd ad) {
        Map<String, UnionRewardVideoAd> reportMap = new HashMap<>();
        try {

            if (AdCacheChecker.hasRewardAds(posId)) {

                if (AdCacheStore.rewardAds.containsKey(posId)) {
                    if (AdCacheStore.rewardAds.get(posId) != null
                            && AdCacheStore.rewardAds.get(posId).size() > 0) {

                        // A copy is taken before clearing, so the merged list keeps these ads
                        // after rewardAds is emptied.
                        List<UnionRewardVideoAd> rewardAdsTemp = new ArrayList<>(AdCacheStore.rewardAds.get(posId));
                        if (AdCacheStore.rewardMergedAds.containsKey(posId) && AdCacheStore.rewardMergedAds.get(posId) != null) {

                            AdCacheStore.rewardMergedAds.get(posId).addAll(rewardAdsTemp);
                        } else {
                            AdCacheStore.rewardMergedAds.put(posId, rewardAdsTemp);
                        }

                        // The merged list is sorted in place, so ads merged by earlier calls
                        // compete with the new ones.
                        Collections.sort(AdCacheStore.rewardMergedAds.get(posId), new ComparatorSort());

                        // Emptying the live list keeps the same ads from being merged twice on the
                        // next call.
                        AdCacheStore.rewardAds.get(posId).clear();
                    }
                }

                AdCacheChecker.refreshRewardAds(posId);

                // A merged list that is missing or empty throws here; the catch then leads to
                // returning ad under WIN_KEY. Note the cached side reads getCpm() while the loaded
                // side reads the info cpm field.
                if (ad != null && AdCacheStore.rewardMergedAds.get(posId).get(0) != null
                        && Double.parseDouble(AdCacheStore.rewardMergedAds.get(posId).get(0).getCpm())
                        > Double.parseDouble(ad.getAdInfo().cpm)) {

                    double lossCpm = Double.parseDouble(ad.getAdInfo().cpm);

                    // An ad priced "1" only loses to the cache when the top cached ad beats the lowest configured cpm
                    boolean revenueFlag = true;
                    // Example: loaded cpm "1", lowest cpm 3 and cached top 5: the cache wins and
                    // the runner-up is tested against 3. With lowest cpm 1, or a cached top of 3,
                    // the cache does not win and every merged slot gets the loaded ad.
                    if ("1".equals(ad.getCpm())) {
                        int leastCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(posId);
                        if (leastCpm > 1) {
                            double rewardCpm = Double.parseDouble(AdCacheStore.rewardMergedAds.get(posId).get(0).getCpm());
                            if (rewardCpm > leastCpm) {
                                lossCpm = leastCpm;
                            } else {
                                revenueFlag = false;
                            }
                        } else {
                            revenueFlag = false;
                        }
                    }

                    UnionRewardVideoAd lossAd = ad;
                    if (AdCacheStore.rewardMergedAds.get(posId).size() >= 2) {
                        if (lossCpm < Double.parseDouble(AdCacheStore.rewardMergedAds.get(posId).get(1).getAdInfo().cpm)) {
                            lossAd = AdCacheStore.rewardMergedAds.get(posId).get(1);
                        }
                    }


                    if (revenueFlag) {

                        if (AdCacheStore.rewardMergedAds.get(posId).get(0).getAdInfo() != null) {

                            // isTop and originSlotId are written on the stored winner itself.
                            AdCacheStore.rewardMergedAds.get(posId).get(0).getAdInfo().isTop = true;
                            AdCacheStore.rewardMergedAds.get(posId).get(0).getAdInfo().originSlotId = posId;

                            for (int i = 0; i < AdCacheStore.rewardMergedAds.get(posId).size(); i++) {

                                if (i != 0) {

                                    AdCacheWriter.setAd(posId, i, AdCacheStore.rewardMergedAds.get(posId).get(0));

                                }
                            }
                        }


                        AdCacheStore.rewardMergedAds.get(posId).get(0).getAdInfo().wfSwitch = "2";

                        reportMap.put(WIN_KEY, AdCacheStore.rewardMergedAds.get(posId).get(0));
                        reportMap.put(LOSS_KEY, lossAd);
                        return reportMap;

                    } else {

                        // The revenue check failed: the slots get the loaded ad and the method
                        // falls through to return it under WIN_KEY.
                        for (int i = 0; i < AdCacheStore.rewardMergedAds.get(posId).size(); i++) {

                            AdCacheWriter.setAd(posId, i, ad);
                        }
                    }

                } else {
                    // Reached when ad is null or its cpm is not beaten by the merged top.
                    boolean beatsAvgCpm = false;

                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(posId);
                    if (ad == null && AdCacheStore.rewardMergedAds.get(posId).get(0) != null
                            && Double.parseDouble(AdCacheStore.rewardMergedAds.get(posId).get(0).getCpm()) > avgCpm
                            && avgCpm > 0) {

                        beatsAvgCpm = true;

                    }

                    if (beatsAvgCpm) {


                        for (int i = 0; i < AdCacheStore.rewardMergedAds.get(posId).size(); i++) {

                            if (i != 0) {

                                AdCacheWriter.setAd(posId, i, AdCacheStore.rewardMergedAds.get(posId).get(0));
                            }
                        }


                        AdCacheStore.rewardMergedAds.get(posId).get(0).getAdInfo().wfSwitch = "2";

                        reportMap.put(WIN_KEY, AdCacheStore.rewardMergedAds.get(posId).get(0));

                        // The loss entry is ad, which is always null on this path because
                        // beatsAvgCpm needs ad == null.
                        reportMap.put(LOSS_KEY, ad);
                        return reportMap;

                    } else {

                        // The slots get the loaded ad, or null when none was loaded.
                        for (int i = 0; i < AdCacheStore.rewardMergedAds.get(posId).size(); i++) {

                            AdCacheWriter.setAd(posId, i, ad);

                        }
                    }

                }
            }
        } catch (Exception e) {
        }

        reportMap.put(WIN_KEY, ad);
        return reportMap;
    }

    /**
     * Picks the best sorted feed ad for posId whose keys are not yet in usedKeys and records its
     * keys. Unless dryRun is set, it also trims the cached list, may send a win notice and removes
     * the pick from the store. Returns null when there are no candidates, every candidate clashes,
     * or anything throws.
     */
    private static UnionFeedAd pickUniqueFeedAd(long posId, int index, Set<String> usedKeys, String scene) {
        try {
            boolean hasAds = AdCacheChecker.hasFeedAds(posId);
            if (hasAds) {
                AdCacheChecker.refreshFeedAds(posId);
            }
            boolean hasFallbackAds = AdCacheChecker.hasFeedFallbackAds(posId);
            // Neither check passed, so there is nothing to pick.
            if (!hasAds && !hasFallbackAds) {

                return null;
            }

            List<UnionFeedAd> fallbackAds = AdCacheStore.feedFallbackAds.get(posId);
            List<UnionFeedAd> listAds = AdCacheStore.feedAds.get(posId);

            List<UnionFeedAd> candidateAds = new ArrayList<>();
            if (listAds != null) {
                candidateAds.addAll(listAds);
            }
            if (fallbackAds != null) {
                candidateAds.addAll(fallbackAds);
            }
            if (candidateAds.isEmpty()) {
                return null;
            }
            Collections.sort(candidateAds, new ComparatorSort());

            UnionFeedAd ad = null;
            UnionFeedAd backupAd = null;
            Set<UnionFeedAd> duplicateAds = new HashSet<>();
            // Take the first ad whose keys were not used by earlier positions
            for (int idx = 0; idx < candidateAds.size(); idx++) {
                UnionFeedAd candidate = candidateAds.get(idx);
                // Example: if usedKeys holds a key picked for position 0, any candidate sharing
                // any one of its keys is set aside as a duplicate, and the first candidate sharing
                // none is taken.
                List<String> keys = AdKeyUtils.buildKeys(candidate);
                if (AdKeyUtils.containsAnyKey(keys, usedKeys)) {
                    duplicateAds.add(candidate);

                    continue;
                }
                ad = candidate;
                // backupAd is the next sorted candidate after the pick, whether or not it clashes,
                // or the pick itself when it is last; it becomes the second-price ad in the win
                // notice.
                backupAd = ad;
                if (idx + 1 < candidateAds.size()) {
                    backupAd = candidateAds.get(idx + 1);
                }
                // Keys are recorded only for the pick; candidates that clashed add nothing to
                // usedKeys.
                usedKeys.addAll(keys);
                break;
            }

            if (ad == null) {

                return null;
            }
            String cpm = ad.getAdInfo().cpm;
            // dryRun returns after usedKeys was updated, so a dry run still reserves the pick's
            // keys in the caller's set.
            if (dryRun) return ad;
            // This runs before the removals below and rewrites the feedAds slots of the other
            // cached ads.
            removeUnusedAds(posId, ad, duplicateAds, scene, index);

            // Only ads not flagged wfSwitch "1" get a win report. wfSwitch "1" ads go straight to
            // removal from the fallback list.
            boolean notLoss = isNotLossFeedAd(ad);
            if (notLoss) {

                if (ad != null && ad.getAdInfo() != null) {

                    String source = ad.getAdInfo().adSource;
                    try {

                        // The price is written on the stored ad before the notice; removeUnusedAds
                        // reads this field when deciding what to delete.
                        ad.getAdInfo().price = AdCacheChecker.PRICE_LOSS;

                        // Only five sources get a win notice here: gdt, tt, ks, ssp and noah. Any
                        // other source is picked with no notice.
                        if ("gdt".equals(source)) {
                            GdtAdHandler.reportWin(posId, ad, backupAd);
                        } else if ("tt".equals(source)) {
                            TtAdHandler.reportWin(posId, ad, backupAd);
                        } else if ("ks".equals(source)) {
                            KsAdHandler.reportWin(posId, ad, backupAd);
                        } else if ("ssp".equals(source)) {
                            SspAdHandler.reportWin(posId, ad, backupAd);
                        } else if ("noah".equals(source)) {
                            NoahAdHandler.reportWin(posId, ad, backupAd);
                        }
                    } catch (Throwable t) {

                    }
                }
            }

            // Non-wfSwitch-"1" picks leave feedAds; wfSwitch "1" picks leave the fallback list.
            // List.remove(Object) matches by equals and removes the first match only.
            if (notLoss) {
                if (listAds != null) {
                    listAds.remove(ad);
                }
            } else if (fallbackAds != null) {
                fallbackAds.remove(ad);
            }
            return ad;
        } catch (Exception e) {

            // Any failure gives null for this entry, though usedKeys may already hold the pick's
            // keys.
            return null;
        }
    }

    /**
     * Returns the first resultSize unique ads and consumes as many cached entries as were used.
     * wfSwitch "1" ads count against the head of the fallback list, all others against the head of
     * feedAds. Duplicates are consumed too, so they do not come back on the next call. resultSize
     * must not exceed uniqueAds.size(); getFeedAds keeps it within range through Math.min.
     */
    private static List<UnionFeedAd> trimConsumedAds(List<UnionFeedAd> uniqueAds, List<UnionFeedAd> duplicateAds, long posId, int resultSize) {
        // A new list is built so the returned result does not share storage with uniqueAds.
        List<UnionFeedAd> result = new ArrayList<>(uniqueAds.subList(0, resultSize));
        List<UnionFeedAd> consumedAds = new ArrayList<>(result);
        consumedAds.addAll(duplicateAds);
        int fallbackConsume = 0;
        int listConsume = 0;
        // Example: the result holds two wfSwitch "1" ads and one wfSwitch "2" ad, plus one wfSwitch
        // "2" duplicate. Two entries then leave the fallback head and two leave the feedAds head.
        for (UnionFeedAd ad : consumedAds) {
            if ("1".equals(ad.getAdInfo().wfSwitch)) {
                fallbackConsume++;
            } else {
                listConsume++;
            }
        }
        if (fallbackConsume > 0 && AdCacheStore.feedFallbackAds.containsKey(posId) && AdCacheStore.feedFallbackAds.get(posId) != null) {
            List<UnionFeedAd> fallbackAds = AdCacheStore.feedFallbackAds.get(posId);
            // Entries are removed from the head, not by identity, so the ones removed are the
            // first in the list and need not be the ads returned.
            for (int i = 0; i < fallbackConsume && !fallbackAds.isEmpty(); i++) {
                fallbackAds.remove(0);
            }
        }
        if (listConsume > 0 && AdCacheStore.feedAds.containsKey(posId) && AdCacheStore.feedAds.get(posId) != null) {
            List<UnionFeedAd> listAds = AdCacheStore.feedAds.get(posId);
            // The loop stops early when the list runs out, so a count larger than the list just
            // empties it.
            for (int i = 0; i < listConsume && !listAds.isEmpty(); i++) {
                listAds.remove(0);
            }
        }

        return result;
    }

    // First non-empty of package name, app name, icon url and title
    private static String getDedupKey(UnionFeedAd ad) {
        // A null ad or missing info gives null, which every dedup loop here treats as never a
        // duplicate.
        if (ad == null || ad.getAdInfo() == null) {
            return null;
        }

        // Example: an empty packageName with appName "X" gives "X"; if all four fields are empty
        // the result is null.
        String packageName = ad.getAdInfo().packageName;
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        String appName = ad.getAdInfo().appName;
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }

        String iconUrl = ad.getAdInfo().iconUrl;
        if (!TextUtils.isEmpty(iconUrl)) {
            return iconUrl;
        }

        String title = ad.getAdInfo().title;
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        return null;
    }

    /**
     * True for any wfSwitch other than "1", including a null wfSwitch. False for a null ad or
     * missing info.
     */
    private static boolean isNotLossFeedAd(UnionFeedAd ad) {
        return ad != null
                && ad.getAdInfo() != null
                && !"1".equals(ad.getAdInfo().wfSwitch);
    }

    /**
     * Walks the cached feed list for posId from the end. Each slot that holds neither the used ad
     * nor a duplicate is rewritten with keepAd, then deleted unless its price equals PRICE_WIN. An
     * empty or missing list ends the call at once.
     */
    private static void removeUnusedAds(long posId, UnionFeedAd usedAd, Set<UnionFeedAd> duplicateAds, String scene, int index) {
        List<UnionFeedAd> listAds = AdCacheStore.feedAds.get(posId);
        if (listAds == null || listAds.isEmpty()) {
            return;
        }

        UnionFeedAd keepAd = usedAd;
        // A wfSwitch "1" pick does not come from the cached list, so the first cached ad fills the
        // rewritten slots instead.
        if (keepAd == null || !isNotLossFeedAd(keepAd)) {
            keepAd = listAds.get(0);
        }
        // Walking backwards means remove(i) does not shift the positions still to be visited.
        for (int i = listAds.size() - 1; i >= 0; i--) {
            UnionFeedAd removeAd = listAds.get(i);
            // The used ad is matched by identity, while duplicates are matched through the
            // HashSet, so equals and hashCode apply to them.
            if (removeAd == usedAd || duplicateAds.contains(removeAd)) {
                continue;
            }
            try {
                // The slot is rewritten before the removal decision; a failed write is ignored and
                // the step goes on.
                AdCacheWriter.setAd(posId, i, keepAd);
            } catch (Throwable t) {
            }
            // An ad with no info counts as PRICE_LOSS, so it is removed whenever that value
            // differs from PRICE_WIN.
            double removePrice = removeAd.getAdInfo() != null
                    ? removeAd.getAdInfo().price
                    : AdCacheChecker.PRICE_LOSS;
            // The check compares doubles exactly: only an ad whose price is exactly PRICE_WIN
            // stays in the list.
            if (removePrice != AdCacheChecker.PRICE_WIN) {

                listAds.remove(i);

            }
        }
    }
}
