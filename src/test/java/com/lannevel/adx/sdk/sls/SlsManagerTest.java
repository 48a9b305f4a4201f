/*
 * Checks that fetched SLS credentials reach the fetchConfig callback as id, secret and token, and
 * that error reports reach the backend only once ten have been made.
 */
package com.lannevel.adx.sdk.sls;

import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.SdkTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SlsManagerTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{}}}";
    }

    @Test
    public void credentialsReachTheCallbackAndTheTenthErrorIsReported() {
        waitFor(() -> !SlsManager.configRequesting);
        String[] got = new String[1];
        // The callback joins the three values with spaces so that one assertion checks them all.
        SlsManager.fetchConfig(activity, (id, secret, token) -> got[0] = id + " " + secret + " " + token);
        waitFor(() -> got[0] != null);
        assertEquals("standin-key-2 standin-secret-2 standin-token-2", got[0]);
        for (int i = 1; i <= 10; i++) {
            // The check runs before each report, so none of the first nine has reached the
            // backend.
            assertTrue(backend.errorReports.isEmpty());
            SlsManager.reportError(null, "req-" + i, "error " + i);
            waitFor(() -> !SlsManager.configRequesting);
        }
        waitFor(() -> !backend.errorReports.isEmpty());
        // The report that arrives carries the tenth request id.
        assertEquals("req-10", backend.errorReports.get(0).optString("reqId"));
        // only the first report refreshed the token: the others came within 300 s
        String stored = SharedPreferencesHelper.getInstance(activity).getString("report_sdk_sls_config", "");
        assertTrue(stored, stored.contains("standin-key-3"));
    }
}
