/*
 * Matches each newly installed package against the ad that led to it and sends the matching
 * install report. Ads come from two sources: pendingApps, filled by addPendingApp, and
 * PkgInstallUtils. The pendingApps entry is removed once it is used. Nothing is heard until
 * register has been called.
 */
package com.lannevel.union.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.PkgInstallUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hears package installs and hands them to the install reports: the clicked (or shown) ad of the
 * package when there is one, and the plain install callback in any case.
 */
public class InstalledReceiver extends BroadcastReceiver {
    /**
     * Maps a package name to its clicked ad; a second add for the same package replaces the first.
     */
    private static final Map<String, AdRecord> pendingApps = new ConcurrentHashMap<>();

    /** Registered by the SDK's init (a manifest receiver would not hear installs on Android 8+). */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered on the application context so the receiver outlives any one activity. Each
        // call adds another receiver, and each receiver sends its own reports.
        context.getApplicationContext().registerReceiver(new InstalledReceiver(), filter);
    }

    /** The clicked ad of an app not yet installed. */
    public static void addPendingApp(String pkgName, AdRecord feed) {
        if (!TextUtils.isEmpty(pkgName) && feed != null) {
            pendingApps.put(pkgName, feed);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // App updates (EXTRA_REPLACING) and intents without a package URI are skipped.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        // pendingApps takes priority; PkgInstallUtils is consulted only when no clicked ad is
        // waiting.
        AdRecord feed = pendingApps.remove(pkg);
        if (feed == null) {
            feed = PkgInstallUtils.takeAdInfo(pkg);
        }
        if (feed != null) {
            if (PkgInstallUtils.takeDownloaded(pkg)) {
                // 1: the network's downloader fetched it, the receiver saw the install.
                AdEventReporter.reportInstalledBySdk(feed, 1);
            } else {
                AdEventReporter.reportInstalled(feed);
            }
        }
        // Sent for every new install, whether or not an ad was matched.
        AdEventReporter.reportInstalledCallback(pkg);
    }
}
