/*
 * Checks that the host's install listener hears app events from two networks: a download started
 * through TTAdSdk, and the install of a package named by a clicked ks ad, seen through the
 * system's package-added broadcast. The instance initializer sets installListener when the test
 * object is built, ahead of any @Before step, and records each event as its type and source.
 */
package com.lannevel.union.sdk;

import android.content.Intent;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.report.AdEventReporter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class InstallTrackingTest extends SdkTestBase {
    private final List<String> heard = new ArrayList<>();

    {
        installListener = (type, source, info) -> heard.add(type + " " + source);
    }

    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{}}}";
    }

    @Test
    public void theHostHearsAnAdAppsDownloadAndInstall() {
        TTAdSdk.startDownload("com.example.tt");
        waitFor(() -> !heard.isEmpty());
        AdRecord ad = new AdRecord(401, "ks-2");
        ad.adSource = "ks";
        ad.packageName = "com.example.ks";
        // The click is reported before the broadcast, and its packageName is the one the
        // broadcast's package URI names. The expected second entry, 102 ks, depends on that match.
        AdEventReporter.reportClick(ad);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ks")));
        waitFor(() -> heard.size() > 1);
        assertEquals(Arrays.asList("101 tt", "102 ks"), heard);
    }
}
