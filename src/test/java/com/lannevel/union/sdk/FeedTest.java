/*
 * Drives feed ads from load to the host's view: a tt card shown in the host's layout and clicked,
 * the ad_impress and ad_click events sent for it, a Baidu card wrapped directly in FeedAdWrapper
 * whose dislike is passed on, and a gdt bidding source that replaces the tt waterfall ad once its
 * pricier ad is cached. Every load goes through loadFeed, which asks for one ad and fails the test
 * on any error.
 */
package com.lannevel.union.sdk;

import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.lannevel.union.sdk.cache.AdCacheStore;
import com.lannevel.union.sdk.feed.FeedAdWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FeedTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":[{\"id\":201,\"st\":1,"
                + "\"so\":[{\"id\":\"tt\",\"si\":\"feed-1\",\"pos\":1,\"cpm\":\"5.0\"}]},"
                + "{\"id\":202,\"st\":1,\"so\":[{\"id\":\"tt\",\"si\":\"feed-2\",\"pos\":1,\"cpm\":\"3.0\"}],"
                + "\"bso\":[{\"id\":\"gdt\",\"si\":\"feed-bid\",\"vt\":600000}]}]}}}";
    }

    @Test
    public void feedCardShowsInTheHostsListAndClicks() {
        List<String> events = new ArrayList<>();
        UnionFeedAd ad = loadFeed(201).get(0);
        ad.setInteractionListener(new UnionFeedAd.InteractionListener() {
            public void onAdShow(View view) { events.add("show"); }
            public void onAdClick(View view) { events.add("click"); }
            public void onWatchVideoClick(View view) { }
        });
        // The card view is fetched and placed in the activity's content before render is called.
        // The test waits for the show callback before clicking, so the events read show, then
        // click.
        View card = ad.getFeedAdView();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        list.addView(card);
        ad.render();
        waitFor(() -> !events.isEmpty());
        card.performClick();
        assertEquals("[show, click]", events.toString());
    }

    /** A card the host shows and taps reaches the backend as one ad_impress and one ad_click. */
    @Test
    public void aHostShownCardsShowAndTapAreReportedOnce() {
        UnionFeedAd ad = loadFeed(201).get(0);
        View card = ad.getFeedAdView();
        activity.setContentView(card);
        ad.render();
        // The test waits for the first impression and then clicks. The impression count is checked
        // again afterwards, so the click must not have sent a second ad_impress.
        waitFor(() -> count("ad_impress") == 1);
        card.performClick();
        waitFor(() -> count("ad_click") == 1);
        assertEquals(1, count("ad_impress"));
    }

    /** A Baidu template card (slot type 0) keeps its view, and its dislike reaches the host's callback. */
    @Test
    public void aBaiduTemplateCardIsKeptAndItsDislikeReachesTheHost() {
        List<String> events = new ArrayList<>();
        XAdNativeResponse.AdDislikeListener[] dislike = new XAdNativeResponse.AdDislikeListener[1];
        // The anonymous response subclass keeps the listener the wrapper registers on it, so the
        // test can fire the dislike itself. The remaining constructor arguments are passed as they
        // stand.
        UnionFeedAd ad = new FeedAdWrapper(new XAdNativeResponse("feed-bd") {
            @Override
            public void setAdDislikeListener(AdDislikeListener listener) { dislike[0] = listener; }
        }, null, false, new UnionAdSlot.Builder().setSlotId(201).build());
        ad.setDislikeCallback(new UnionFeedAd.DislikeCallback() {
            public void onShow() { }
            public void onSelected(int position, String value, boolean enforce) { events.add(value); }
            public void onCancel() { }
        });
        // getFeedAdView and render come before the dislike fires. The listener must already be
        // registered when they return, or dislike[0] is null and the call throws.
        ad.getFeedAdView();
        ad.render();
        dislike[0].onDislikeClick();
        assertEquals("[用户反馈]", events.toString());
    }

    /**
     * Counts the events of one name that the test backend has logged so far.
     */
    private long count(String event) {
        return backend.eventLogs.stream().filter(e -> e.optString("event").equals(event)).count();
    }

    /** The slot's bidding source loads beside the waterfall; the next call serves its pricier ad first. */
    @Test
    public void aPricierBiddingFeedAdIsServedOnTheNextCall() {
        // feed-bid fills at 900, above the tt unit's 3.0 (MicroRewardFeedTest reads 1234 back as
        // cpm 12.34). The first call still serves tt, because the bidding source only loads beside
        // the waterfall. The wait for feedAds to hold slot 202 marks the bid's ad being cached,
        // and the second call then serves it.
        standin.StandInSettings.set("feed-bid", true, 900);
        assertEquals("tt", loadFeed(202).get(0).getAdInfo().adSource);
        waitFor(() -> AdCacheStore.feedAds.containsKey(202L));
        assertEquals("gdt", loadFeed(202).get(0).getAdInfo().adSource);
    }

    /**
     * Loads one ad for the slot and waits for either answer. Errors are kept as text, so the
     * assertEquals fails with the network's message.
     */
    private List<UnionFeedAd> loadFeed(long slotId) {
        List<UnionFeedAd> loaded = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        AdCacheStore.getInstance().loadFeed(new UnionAdSlot.Builder().setSlotId(slotId).setAdCount(1).build(),
                new UnionFeedAd.UnionFeedAdListener() {
                    public void onLoad(List<UnionFeedAd> ads) { loaded.addAll(ads); }
                    public void onError(int code, String message) { errors.add("error " + message); }
                });
        waitFor(() -> !loaded.isEmpty() || !errors.isEmpty());
        assertEquals("[]", errors.toString());
        return loaded;
    }
}
