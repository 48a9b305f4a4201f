/*
 * First calls the full-screen slot 521 so its own cache holds a bid. It then asks for reward slot
 * 501 with a null full-screen listener, and checks both the answer and the slot object afterwards.
 * The cached full-screen bid is worth 6.00 × 1.5 = 9.00 against the reward bid's 3.00.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.cache.AdCacheStore;

import org.junit.Test;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;

/** A reward call whose cached full-screen bid outbids the reward winner, from a host with no full-screen listener. */
public class RewardWithoutFullScreenListenerTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"full_bidding_slot_id\":521,\"fbsid_xs\":1.5,\"wf\":["
                + "{\"id\":501,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"r-501\",\"vt\":600000}]},"
                + "{\"id\":521,\"st\":1,\"bso\":[{\"id\":\"gdt\",\"si\":\"n-521\",\"vt\":600000,\"vat\":\"nfrw\"}]}]}}}";
    }

    /**
     * Holds the last answer: "ad" for a reward ad, or the error message. It is null until the call
     * is answered.
     */
    private final String[] answer = new String[1];

    /**
     * Asks for a reward ad of the slot with no full-screen listener, and blocks until the reward
     * listener answers.
     */
    private void load(UnionAdSlot slot) {
        answer[0] = null;
        AdCacheStore.getInstance().loadRewardVideo(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            public void onLoad(UnionRewardVideoAd ad) { answer[0] = "ad"; }
            public void onError(int code, String message) { answer[0] = message; }
        }, null);
        waitFor(() -> answer[0] != null);
    }

    @Test
    public void theCallEndsInAnErrorAndTheHostSlotKeepsItsId() {
        StandInSettings.set("r-501", true, 300);
        StandInSettings.set("n-521", true, 600);
        // The full-screen slot's call fills its cache; the reward slot's call is answered when its bidding source ends.
        load(new UnionAdSlot.Builder().setSlotId(521).build());
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(501).build();
        load(slot);
        // The reward ad has been outbid and no full-screen listener exists, so the host only hears
        // the error "no ad".
        assertEquals("no ad", answer[0]);
        // The slot object passed in still carries 501 afterwards; it was not changed to the
        // full-screen slot's id.
        assertEquals(501, slot.getSlotId());
    }
}
