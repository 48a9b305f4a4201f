/*
 * Checks that events reach the test backend's event log carrying the SLS token, both the init
 * event the SDK sends and one the host sends through ReportHandler.
 */
package com.lannevel.union.sdk;

import com.lannevel.adx.sdk.tracker.ReportHandler;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;

public class EventDeliveryTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{}}}";
    }

    @Test
    public void eventsReachTheBackendWithTheSlsToken() {
        // sent by init before the credentials came
        JSONObject init = awaitEvent(e -> e.optString("event").equals("ad_init")
                && e.optJSONObject("params").optString("source").equals("wbl"));
        assertEquals("standin-token-1", init.optString("token"));
        // The singleton map's entry is expected under the event's params.
        ReportHandler.onEvent("host_event", Collections.singletonMap("key", "value"));
        JSONObject event = awaitEvent(e -> e.optString("event").equals("host_event"));
        assertEquals("value", event.optJSONObject("params").optString("key"));
        assertEquals("standin-token-1", event.optString("token"));
    }

    private JSONObject awaitEvent(Predicate<JSONObject> match) {
        waitFor(() -> backend.eventLogs.stream().anyMatch(match));
        // Returns the first log entry that matches, after waiting until one exists.
        return backend.eventLogs.stream().filter(match).findFirst().get();
    }
}
