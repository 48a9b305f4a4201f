/*
 * Tests three rules for reward ads: how long a full-screen ad must play before it earns the
 * reward, when a network ad's request id counts as a duplicate, and how an op ad's record is
 * filled from its content JSON. The config sets full_ad_reward_time to 15000 and gives three
 * waterfall slots, each with one source: gdt on 501 with a vt of 1000 (the others have 600000), tt
 * on 502, and ssp on 503. The duplicate tests take the network object out of the cached wrapper
 * and ask the helper about it by slot id.
 */
package com.lannevel.union.sdk;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RewardRulesTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"full_ad_reward_time\":15000,\"wf\":["
                + "{\"id\":501,\"st\":1,\"so\":[{\"id\":\"gdt\",\"si\":\"d-501\",\"pos\":1,\"vt\":1000,\"cpm\":\"5.0\"}]},"
                + "{\"id\":502,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"d-502\",\"pos\":1,\"vt\":600000,\"cpm\":\"5.0\"}]},"
                + "{\"id\":503,\"st\":1,\"so\":[{\"id\":\"ssp\",\"si\":\"d-503\",\"pos\":1,\"vt\":600000,\"cpm\":\"5.0\"}]}]}}}";
    }

    /**
     * Builds a bare record with only its video duration set, in the same unit as the played time
     * the helper compares it with.
     */
    private static AdRecord record(double videoDuration) {
        AdRecord r = new AdRecord();
        r.videoDuration = videoDuration;
        return r;
    }

    @Test
    public void aFullScreenAdEarnsTheRewardAfterTheShorterOfItsVideoAndTheConfiguredTime() {
        // For a 30000 video the configured 15000 is the shorter time, so 14999 misses and 15000
        // reaches it; the bound is inclusive.
        assertFalse(AdCacheHelper.isRewardTimeReached(record(30000), 14999));
        assertTrue(AdCacheHelper.isRewardTimeReached(record(30000), 15000));
        // An 8000 video is shorter than 15000, so the video's own length becomes the threshold.
        assertFalse(AdCacheHelper.isRewardTimeReached(record(8000), 7999));
        assertTrue(AdCacheHelper.isRewardTimeReached(record(8000), 8000));
        // No known duration: 5000 ms, whatever the configured time.
        assertFalse(AdCacheHelper.isRewardTimeReached(record(0), 4999));
        assertTrue(AdCacheHelper.isRewardTimeReached(record(0), 5000));
        // A null record counts as reached even at 0.
        assertTrue(AdCacheHelper.isRewardTimeReached(null, 0));
    }

    @Test
    public void aSeenRequestIdIsADuplicateWhileItsAdIsCachedOrWasShown() throws InterruptedException {
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(501).setSlotType(1).setAdCount(1).build();
        AdCacheStore.getInstance().preLoadWfVideoAd(0, slot, true);
        waitFor(() -> AdCacheStore.rewardAds.get(501L) != null && !AdCacheStore.rewardAds.get(501L).isEmpty());
        // gdtAd is the gdt network object inside the cached wrapper; the helper judges that
        // object's request id.
        Object gdt = ((RewardVideoAdImpl) AdCacheStore.rewardAds.get(501L).get(0)).gdtAd;
        // The load itself marks the id as seen, so the ad still sitting in the cache already
        // counts as a duplicate.
        assertTrue("seen at its load", AdCacheHelper.isRewardAdDuplicate(501, gdt));
        AdCacheHelper.clearRequestIds();
        // Clearing the seen ids does not free this ad while it is still in the cache.
        assertTrue("still cached", AdCacheHelper.isRewardAdDuplicate(501, gdt));
        AdCacheHelper.clearRequestIds();
        Thread.sleep(1000); // the ads' age is wall-clock time
        // The test relies on the cached ad aging out within the one-second sleep. With the seen
        // ids cleared and no cached ad left, the check answers false, and by then 501's cache list
        // is empty.
        assertFalse("expired", AdCacheHelper.isRewardAdDuplicate(501, gdt));
        assertEquals(0, AdCacheStore.rewardAds.get(501L).size());
        // No clear has happened since the previous check, which recorded the id, so the same
        // object now counts as seen.
        assertTrue("seen since the last close", AdCacheHelper.isRewardAdDuplicate(501, gdt));

        // A shown tt ad's id stays a duplicate after the close has cleared the seen ids.
        final UnionRewardVideoAd[] ad = new UnionRewardVideoAd[1];
        final boolean[] closed = new boolean[1];
        // The same slot object is reused, so its id is changed in place to 502 before the second
        // load.
        slot.setSlotId(502);
        AdCacheStore.getInstance().loadRewardVideo(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd a) {
                ad[0] = a;
            }

            @Override
            public void onError(int code, String message) {
            }
        }, null);
        waitFor(() -> ad[0] != null);
        ad[0].setUnionRewardAdInteractionListener(new UnionRewardVideoAd.UnionRewardAdInteractionListener() {
            public void onAdShow() {}
            public void onAdVideoBarClick() {}
            public void onAdClose() { closed[0] = true; }
            public void onVideoComplete() {}
            public void onVideoError() {}
            public void onSkippedVideo() {}
            public void onRewardVerify(boolean verify, int index, int amount, String name) {}
        });
        Object tt = ((RewardVideoAdImpl) ad[0]).ttAd; // the show lets go of it
        ad[0].showRewardVideoAd(activity);
        waitFor(() -> closed[0]);
        // The close has cleared the seen ids, so this true can only come from the ad having been
        // shown.
        assertTrue("shown", AdCacheHelper.isRewardAdDuplicate(502, tt));
    }

    /** A Baidu preload goes through the duplicate check: its id is seen at the load, as the other networks' are. */
    @Test
    public void aBaiduPreloadsIdIsSeenAtItsLoad() {
        AdCacheStore.getInstance().preLoadWfVideoAd(0,
                new UnionAdSlot.Builder().setSlotId(503).setSlotType(1).setAdCount(1).build(), true);
        waitFor(() -> AdCacheStore.rewardAds.get(503L) != null && !AdCacheStore.rewardAds.get(503L).isEmpty());
        // remove takes the ad out of the cache, so the true below cannot come from the
        // still-cached rule; it shows the id was recorded when the ad loaded.
        Object ssp = ((RewardVideoAdImpl) AdCacheStore.rewardAds.get(503L).remove(0)).sspAd;
        assertTrue(AdCacheHelper.isRewardAdDuplicate(503, ssp));
    }

    /** Where an op ad keeps its content JSON, as the record reads it. */
    static class Json { JSONObject L; }
    static class Node extends Json { Object b, o; }

    /** An op reward ad's content JSON fills its record: the text, and the download link from ext. */
    @Test
    public void anOpRewardAdsRecordTakesItsContentJson() throws Exception {
        // The chain impl.b → holder.o → content.L ends in the content JSON, which is handed to the
        // ad through the field mRewardVideoAdImpl below.
        Node content = new Node();
        content.L = new JSONObject("{\"desc\":\"Play\",\"ext\":{\"pkg_name\":\"com.game\",\"pkgurl\":\"https://d/g.apk\"}}");
        Node holder = new Node();
        holder.o = content;
        Node impl = new Node();
        impl.b = holder;
        AdRecord r = AdRecord.ofOpRewardVideo(504, "op-504", new RewardVideoAd("op-504", null) {
            final Node mRewardVideoAdImpl = impl;
        });
        // The title comes from desc and the link from ext's pkgurl; pkg_name appears in neither.
        assertEquals("Play https://d/g.apk", r.title + " " + r.link);
    }
}
