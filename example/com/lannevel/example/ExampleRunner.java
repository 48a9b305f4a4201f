package com.lannevel.example;

import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs HostActivity under Robolectric for the kind of ad in -Dexample.kind (all: each in turn), printing after each
 * the events the backend stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        long loaded = AdTool.getLastLoadAdSlotConfigTime();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        if (!pump(() -> AdTool.getLastLoadAdSlotConfigTime() != loaded, 10000)) System.out.println("[host] no slot config");
        printEvents(host, "init", 0);
        String kind = System.getProperty("example.kind", "all");
        for (String k : kind.equals("all") ? HostActivity.KINDS : new String[]{kind}) {
            int from = host.backend.eventLogs.size();
            host.show(k);
            if (!pump(() -> host.done, 20000)) System.out.println("[host] " + k + ": no further callback");
            printEvents(host, k, from);
        }
        host.backend.stop();
    }

    /** Once no event has come for a second, prints those from the index on. */
    private static void printEvents(HostActivity host, String kind, int from) {
        List<JSONObject> events = host.backend.eventLogs;
        for (int n = -1; n != events.size(); pump(() -> false, 1000)) n = events.size();
        System.out.println("[backend] " + kind + ": events received:");
        for (JSONObject e : events.subList(from, events.size())) {
            System.out.println("    " + e.optString("event") + " " + brief(e.optJSONObject("params")));
        }
    }

    /** The params that tell the events apart, else all. */
    private static String brief(JSONObject params) {
        StringBuilder s = new StringBuilder();
        for (String key : new String[]{"slot_id", "source", "unitId", "unitId_list", "cpm", "request_id", "init_success",
                "error_code", "exposure_time"}) {
            if (!params.optString(key).isEmpty()) s.append(key).append('=').append(params.optString(key)).append(' ');
        }
        return s.length() > 0 ? s.toString() : params.toString();
    }

    /** Runs the main looper and its clock (as SdkTestBase.waitFor) until the condition holds or ms have passed. */
    private static boolean pump(BooleanSupplier until, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return until.getAsBoolean();
    }
}
