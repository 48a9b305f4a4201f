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
        return "{\"code\":1,\"data\":{\"as\":{\"bidding_slot_id\":302,\"wf\":["
                + "{\"id\":301,\"st\":1,\"avg_cpm\":1.0,\"so\":[{\"id\":\"gdt\",\"si\":\"w-301\",\"pos\":1,\"cpm\":\"6.0\"}]},"
                + "{\"id\":302,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"w-302\",\"pos\":1,\"cpm\":\"8.0\"}]},"
                + "{\"id\":311,\"st\":1,\"avg_cpm\":2.0,\"bso\":[{\"id\":\"gdt\",\"si\":\"b-311\",\"vt\":600000}]}]}}}";
    }

    private UnionRewardVideoAd load(long slotId) {
        final Object[] answer = new Object[1];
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
        }, null);
        waitFor(() -> answer[0] != null);
        return answer[0] instanceof UnionRewardVideoAd ? (UnionRewardVideoAd) answer[0] : null;
    }

    private static boolean cached(long slotId) {
        List<UnionRewardVideoAd> ads = AdCacheStore.rewardAds.get(slotId);
        return ads != null && !ads.isEmpty();
    }

    @Test
    public void theBiddingSlotsHigherPricedAdBeatsTheWaterfall() {
        AdCacheStore.getInstance().preLoadWfVideoAd(0, new UnionAdSlot.Builder().setSlotId(301).setSlotType(1)
                .setAdCount(1).build(), true);
        AdCacheStore.getInstance().processNextAdLoad();
        waitFor(() -> cached(301) && cached(302));
        UnionRewardVideoAd ad = load(301);
        assertEquals("tt 8.0 302", ad.source() + " " + ad.getCpm() + " " + ad.getAdInfo().slotId);
    }

    @Test
    public void aCachedBidIsServedAndItsNetworkHearsItWon() {
        StandInSettings.set("b-311", true, 900);
        load(311); // nothing cached yet: the bidding source loads into the cache
        waitFor(() -> cached(311));
        UnionRewardVideoAd ad = load(311);
        assertEquals("gdt 9.00", ad.source() + " " + ad.getCpm());
        // No cached ad lost, so the second price is the slot's average cpm.
        assertEquals("[win 200]", ((RewardVideoAdImpl) ad).gdtAd.notices.toString());
    }
}
