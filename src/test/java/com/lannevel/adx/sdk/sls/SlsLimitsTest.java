/*
 * Drives SlsManager against the test backend and a local HTTP server to check two limits. An
 * expired token is refreshed once for a burst of events. A failing config fetch stops after six
 * tries until fetchConfig is called again.
 */
package com.lannevel.adx.sdk.sls;

import com.lannevel.adx.sdk.base.HttpHelper;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.SdkTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

public class SlsLimitsTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{}}}";
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndFailedFetchesStopAfterSixTriesUntilTheNextFetch() throws Exception {
        waitFor(() -> !SlsManager.configRequesting);
        SlsManager.tokenExpireTime -= 7200; // the token's hour has passed
        // Each event is sent, then the loop waits for any config request it set off to end.
        for (int i = 0; i < 5; i++) {
            ReportHandler.onEvent("event_" + i, null);
            waitFor(() -> !SlsManager.configRequesting);
        }
        waitFor(() -> tokenOf("event_4") != null);
        // The first event still carried the first token and the fifth carried the second, so the
        // burst refreshed only once.
        assertEquals("standin-token-1", tokenOf("event_0"));
        assertEquals("standin-token-2", tokenOf("event_4"));

        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free port; only /sls/config requests are counted, and
        // every request gets a 500 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/sls/config")) tries.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        HttpHelper.baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
        SlsManager.fetchConfig(activity, null);
        waitFor(() -> tries.get() >= 6 && !SlsManager.configRequesting);
        // The pause gives a seventh try time to arrive before exactly six are asserted.
        Thread.sleep(500);
        failing.stop(0);
        assertEquals(6, tries.get());
        // Once the backend is back, the next fetch is made again.
        HttpHelper.baseUrl = backend.getBaseUrl();
        // A one-element array lets the lambda store the token.
        String[] got = new String[1];
        SlsManager.fetchConfig(activity, (id, secret, token) -> got[0] = token);
        waitFor(() -> got[0] != null);
    }

    private String tokenOf(String event) {
        return backend.eventLogs.stream().filter(e -> e.optString("event").equals(event))
                .map(e -> e.optString("token")).findFirst().orElse(null);
    }
}
