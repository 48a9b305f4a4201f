/*
 * Loads a reward feed ad through MicroRewardFeedAdUtils for unit micro-1, which is set to fill at
 * 1234, and shows it. The test waits for both the holder and isReady, reads the price back as cpm
 * "12.34", and then expects show, a reward carrying 1234 as supplementEcpm, and close, in that
 * order.
 */
package com.lannevel.union.sdk;

import android.os.Bundle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class MicroRewardFeedTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{}}}";
    }

    @Test
    public void loadsAndShowsTheRewardFeedAd() {
        StandInSettings.set("micro-1", true, 1234);
        MicroRewardFeedAdUtils.MicroAdHolder[] loaded = new MicroRewardFeedAdUtils.MicroAdHolder[1];
        MicroRewardFeedAdUtils.loadRewardFeedAd(201, "micro-1", 10, 0, null, new MicroRewardFeedAdUtils.LoadCallback() {
            @Override
            public void onError(int errCode, String message) {
                fail(message);
            }

            @Override
            public void onLoad(MicroRewardFeedAdUtils.MicroAdHolder ad) {
                loaded[0] = ad;
            }
        });
        // show is called only once isReady holds, not merely once the holder has arrived.
        waitFor(() -> loaded[0] != null && loaded[0].isReady());
        // The set value 1234 comes back as "12.34", that is, divided by 100 with two decimals.
        assertEquals("12.34", loaded[0].getCpm());
        List<String> calls = new ArrayList<>();
        loaded[0].setInteractionListener(new MicroRewardFeedAdUtils.InteractionCallback() {
            public void onAdClick() {
                calls.add("click");
            }

            public void onAdShow() {
                calls.add("show");
            }

            public void onAdClose() {
                calls.add("close");
            }

            // Nothing is recorded here, so the expected list does not depend on whether feed
            // completion fires.
            public void onFeedComplete() {
            }

            public void onFeedError() {
                calls.add("error");
            }

            public void onRewardArrived(boolean isVideo, int videoDuration, long supplementEcpm, long count,
                                        String taskId, Bundle data) {
                calls.add("reward " + supplementEcpm);
            }
        });
        loaded[0].show();
        waitFor(() -> calls.contains("close"));
        assertEquals(Arrays.asList("show", "reward 1234", "close"), calls);
    }
}
