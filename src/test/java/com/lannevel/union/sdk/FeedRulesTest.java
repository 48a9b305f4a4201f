/*
 * Checks three feed rules against one config: the feed list stage chosen from a stored page count,
 * that two ks ads without package names are both served, and that unit u-1 is replaced by u-2
 * after its drops. Slots 601 and 602 share the smb unit u-1, so errors on the feed slot change
 * what the video slot 602 later asks for. The dri entry ties u-1 to u-2 with dp_cnt 2, and
 * feed_list_cold_max 1 and feed_list_habit_max 2 set the stage bounds the first test reads.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.cache.FeedListPolicy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInSettings;

import static com.lannevel.union.sdk.cache.FeedListPolicy.FeedStage.COLD;
import static com.lannevel.union.sdk.cache.FeedListPolicy.FeedStage.HABIT;
import static com.lannevel.union.sdk.cache.FeedListPolicy.FeedStage.MATURE;
import static org.junit.Assert.assertEquals;

public class FeedRulesTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":["
                + "{\"id\":601,\"st\":1,\"so\":[{\"id\":\"smb\",\"si\":\"u-1\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":602,\"st\":1,\"so\":[{\"id\":\"smb\",\"si\":\"u-1\",\"pos\":1,\"cpm\":\"3.0\"}]},"
                + "{\"id\":603,\"st\":1,\"so\":[{\"id\":\"ks\",\"si\":\"k-1\",\"pos\":1,\"cpm\":\"3.0\"}]}],"
                + "\"drop_switch\":true,\"dri\":[{\"si\":\"u-1\",\"dp_cnt\":2,\"sil\":[\"u-2\"]}],"
                + "\"feed_list_cold_max\":1,\"feed_list_habit_max\":2}}}";
    }

    /** Pages shown so far: within cold_max COLD, then within habit_max HABIT, then MATURE. */
    @Test
    public void feedListStageFollowsThePagesShown() {
        List<FeedListPolicy.FeedStage> stages = new ArrayList<>();
        // The count is written straight into FeedListPolicy's preferences before each stageFor
        // call, so the stage follows the stored count alone: 0 gives COLD, 1 HABIT and 2 MATURE
        // with these bounds, as the assertion below expects.
        for (int shown = 0; shown < 3; shown++) {
            FeedListPolicy.getPreferences().edit().putInt("feed_list_show_count", shown).apply();
            stages.add(FeedListPolicy.stageFor(2, 0));
        }
        assertEquals(Arrays.asList(COLD, HABIT, MATURE), stages);
        // A page of no more cards than the minimum fill is MATURE from the start.
        FeedListPolicy.getPreferences().edit().putInt("feed_list_show_count", 0).apply();
        assertEquals(MATURE, FeedListPolicy.stageFor(2, 2));
    }

    /** Two ks ads without an app package are not taken for duplicates of one app: both are served. */
    @Test
    public void ksAdsWithoutPackageAreNotDuplicates() {
        List<UnionFeedAd> got = new ArrayList<>();
        AdCacheStore.getInstance().loadFeed(new UnionAdSlot.Builder().setSlotId(603).setAdCount(2).build(),
                new UnionFeedAd.UnionFeedAdListener() {
                    // A null marks that the callback has run: onLoad adds the ads and then one
                    // null, while onError adds only the null. A size of 3 therefore means both of
                    // the 2 requested ads arrived.
                    public void onLoad(List<UnionFeedAd> ads) { got.addAll(ads); got.add(null); }
                    public void onError(int code, String message) { got.add(null); }
                });
        waitFor(() -> got.contains(null));
        assertEquals(3, got.size());
    }

    /** smb's load errors drop unit u-1; after dp_cnt drops the video loads ask for u-2 instead. */
    @Test
    public void droppedUnitIsReplacedInLaterLoads() {
        // u-1 is set to give no ad at price 0, so each of the two feed loads below errors and
        // counts one drop against it.
        StandInSettings.set("u-1", false, 0);
        List<String> got = new ArrayList<>();
        // Two loads reach dp_cnt 2. Each one waits for its single answer and clears the list, so
        // the next wait sees only its own answer.
        for (int i = 0; i < 2; i++) {
            AdCacheStore.getInstance().loadFeed(new UnionAdSlot.Builder().setSlotId(601).setAdCount(1).build(),
                    new UnionFeedAd.UnionFeedAdListener() {
                        public void onLoad(List<UnionFeedAd> ads) { got.add("feed"); }
                        public void onError(int code, String message) { got.add("drop"); }
                    });
            waitFor(() -> got.size() == 1);
            got.clear();
        }
        // Slot 602 also names u-1. After the drops the loaded ad's unit must be u-2, and an error
        // would put its message in the list and fail the compare.
        AdCacheStore.getInstance().loadRewardVideo(new UnionAdSlot.Builder().setSlotId(602).setAdCount(1).build(),
                new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    public void onLoad(UnionRewardVideoAd ad) { got.add(ad.getAdInfo().unitId); }
                    public void onError(int code, String message) { got.add(message); }
                }, null);
        waitFor(() -> !got.isEmpty());
        assertEquals("[u-2]", got.toString());
    }
}
