package com.lannevel.union.sdk;

import android.view.View;
import android.widget.LinearLayout;

import com.lannevel.union.sdk.cache.AdCacheStore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FeedTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":[{\"id\":201,\"st\":1,"
                + "\"so\":[{\"id\":\"tt\",\"si\":\"feed-1\",\"pos\":1,\"cpm\":\"5.0\"}]}]}}}";
    }

    @Test
    public void feedCardShowsInTheHostsListAndClicks() {
        List<UnionFeedAd> loaded = new ArrayList<>();
        List<String> events = new ArrayList<>();
        AdCacheStore.getInstance().loadFeed(new UnionAdSlot.Builder().setSlotId(201).setAdCount(1).build(),
                new UnionFeedAd.UnionFeedAdListener() {
                    public void onLoad(List<UnionFeedAd> ads) { loaded.addAll(ads); }
                    public void onError(int code, String message) { events.add("error " + message); }
                });
        waitFor(() -> !loaded.isEmpty() || !events.isEmpty());
        UnionFeedAd ad = loaded.get(0);
        ad.setInteractionListener(new UnionFeedAd.InteractionListener() {
            public void onAdShow(View view) { events.add("show"); }
            public void onAdClick(View view) { events.add("click"); }
            public void onWatchVideoClick(View view) { }
        });
        View card = ad.getFeedAdView();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        list.addView(card);
        ad.render();
        waitFor(() -> !events.isEmpty());
        card.performClick();
        assertEquals("[show, click]", events.toString());
    }
}
