/*
 * Hands a package name and its ad record to the install receiver, so that a later install of that
 * package can be traced back to the ad.
 */
package com.lannevel.union.sdk.ads;

import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.receiver.InstalledReceiver;

/**
 * Watches the install of an app whose download an ad click started: the install receiver puts the install
 * down to the ad, and its install reports reach the host's install listener.
 */
public final class AppInstallMonitor {

    public static void watch(String packageName, AdRecord adInfo) {
        // Only registers the package as pending; this class does no watching of its own.
        InstalledReceiver.addPendingApp(packageName, adInfo);
    }
}
