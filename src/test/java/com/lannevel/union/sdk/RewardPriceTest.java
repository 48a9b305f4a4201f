/*
 * Checks which ad a reward-video call serves when several prices compete: the slot's own
 * waterfall, bids held in the reward cache, the bidding slot 302, and the full-screen bidding slot
 * 321 scaled by fbsid_xs. config() gives each slot its sources and waterfall prices. Before each
 * call, StandInSettings sets each bidding unit's fill and its price in cents. The load helper
 * drives the main looper until one of the listeners answers, so every step runs in a fixed order
 * against caches that earlier steps filled.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;

import org.junit.Test;

import java.util.List;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;

/** The winner of a reward call between the slot's waterfall, its cached bidding sources and the bidding slot. */
public class RewardPriceTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"bidding_slot_id\":302,\"full_bidding_slot_id\":321,\"fbsid_xs\":1.5,\"wf\":["
                + "{\"id\":301,\"st\":1,\"avg_cpm\":1.0,\"so\":[{\"id\":\"gdt\",\"si\":\"w-301\",\"pos\":1,\"cpm\":\"6.0\"}]},"
                + "{\"id\":302,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"w-302\",\"pos\":1,\"cpm\":\"8.0\"}]},"
                + "{\"id\":311,\"st\":1,\"avg_cpm\":2.0,\"bso\":[{\"id\":\"gdt\",\"si\":\"b-311\",\"vt\":600000}]},"
                + "{\"id\":321,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"r-321\",\"vt\":600000},"
                + "{\"id\":\"gdt\",\"si\":\"n-321\",\"vt\":600000,\"vat\":\"nfrw\"}]},"
                + "{\"id\":331,\"st\":1,\"bso\":[{\"id\":\"tpo\",\"si\":\"t-331\",\"vt\":600000}]}]}}}";
    }

    /**
     * Holds the last call's answer: a reward ad, a full-screen ad, or the error message. Null
     * means there is no answer yet, which is why load resets it before each call.
     */
    private final Object[] answer = new Object[1];

    /**
     * Asks the cache store for a reward ad of the slot and blocks until one of the four callbacks
     * fills answer. It returns the reward ad, or null when the answer was a full-screen ad or an
     * error, so a caller expecting a full-screen winner must read answer directly.
     */
    private UnionRewardVideoAd load(long slotId) {
        answer[0] = null;
        AdCacheStore.getInstance().loadRewardVideo(new UnionAdSlot.Builder().setSlotId(slotId).setSlotType(1)
                .setAdCount(1).build(), new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                answer[0] = ad;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = message;
            }
        }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onLoad(UnionFullScreenVideoAd ad) {
                answer[0] = ad;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = message;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0] instanceof UnionRewardVideoAd ? (UnionRewardVideoAd) answer[0] : null;
    }

    /**
     * True once the store's reward cache holds at least one ad for the slot; a missing list and an
     * empty one both count as not cached.
     */
    private static boolean cached(long slotId) {
        List<UnionRewardVideoAd> ads = AdCacheStore.rewardAds.get(slotId);
        return ads != null && !ads.isEmpty();
    }

    /** One method: the slots share the bidding slot, whose ads outlive a test. */
    @Test
    public void theHighestBidWinsAcrossTheWaterfallTheCacheTheBiddingSlotAndFullScreen() {
        // The bidding slot's 8.0 beats the slot's own waterfall at 6.0.
        AdCacheStore.getInstance().preLoadWfVideoAd(0, new UnionAdSlot.Builder().setSlotId(301).setSlotType(1)
                .setAdCount(1).build(), true);
        // Runs the store's next load step, then waits until both 301 and the bidding slot 302 hold
        // a cached ad, so the call below sees both prices.
        AdCacheStore.getInstance().processNextAdLoad();
        waitFor(() -> cached(301) && cached(302));
        UnionRewardVideoAd ad = load(301);
        // The winner is tt's 8.0 from slot 302, so the ad's info names the bidding slot, not the
        // requested 301.
        assertEquals("tt 8.0 302", ad.source() + " " + ad.getCpm() + " " + ad.getAdInfo().slotId);

        // A cached bid (9.00) is served and its network hears it won; with no cached ad lost, at the slot's average cpm.
        StandInSettings.set("b-311", true, 900);
        load(311); // nothing cached yet: the bidding source loads into the cache
        waitFor(() -> cached(311));
        // The second call finds the bid in the cache; the 900 given to StandInSettings is in cents
        // and shows as 9.00.
        ad = load(311);
        assertEquals("gdt 9.00", ad.source() + " " + ad.getCpm());
        // gdtAd is the served wrapper's gdt object; its win notice carries 200, which is slot
        // 311's avg_cpm of 2.0 in cents.
        assertEquals("[win 200]", ((RewardVideoAdImpl) ad).gdtAd.notices.toString());

        // A full-screen bid of 6.00 x fbsid_xs 1.5 beats the best reward bid (7.00, or the bidding slot's 8.0).
        StandInSettings.set("r-321", true, 700);
        StandInSettings.set("n-321", true, 600);
        // This first call of 321 fills the reward and full-screen caches; its own answer is not
        // checked.
        load(321);
        waitFor(() -> cached(321) && AdCacheStore.fullScreenAds.get(321L) != null);
        load(321);
        // Scaled, 6.00 × 1.5 = 9.00, which beats both 7.00 and 8.0, so the full-screen listener
        // answered and load returned null; the assert therefore reads answer directly.
        assertEquals("6.00", ((UnionFullScreenVideoAd) answer[0]).getCpm());

        // A tpo bid's ecpm (sent and reported as its price) is its cpm in cents: 12.34 yuan gives 1234.
        StandInSettings.set("t-331", true, 1234);
        load(331);
        waitFor(() -> cached(331));
        ad = load(331);
        assertEquals("tpo 12.34 1234", ad.source() + " " + ad.getCpm() + " " + ad.getAdInfo().ecpm);
    }
}
