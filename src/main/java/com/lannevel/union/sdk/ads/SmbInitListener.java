/*
 * Receives Sigmob's init result. Success sets SmbAdHandler.initialized, which unlocks the gated
 * loads, and reports 1. Failure reports 0 with the message and leaves the flag unchanged.
 */
package com.lannevel.union.sdk.ads;

import com.sigmob.windad.OnInitializationListener;
import com.lannevel.union.sdk.report.AdEventReporter;

public final class SmbInitListener implements OnInitializationListener {
    @Override
    public void onInitializationSuccess() {
        SmbAdHandler.initialized = true;

        AdEventReporter.reportInit("smb", 1, "");
    }

    @Override
    public void onInitializationFail(String msg) {
        AdEventReporter.reportInit("smb", 0, msg);
    }
}
