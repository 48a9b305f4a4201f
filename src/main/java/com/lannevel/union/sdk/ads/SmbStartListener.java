/*
 * Receives Sigmob's start result and reports it as an init event: 1 with a success message, or 0
 * with the failure message appended.
 */
package com.lannevel.union.sdk.ads;

import com.sigmob.windad.OnStartListener;
import com.lannevel.union.sdk.report.AdEventReporter;

public final class SmbStartListener implements OnStartListener {
    @Override
    public void onStartSuccess() {
        AdEventReporter.reportInit("smb", 1, "Sigmob启动成功");
    }

    @Override
    public void onStartFail(String msg) {
        AdEventReporter.reportInit("smb", 0, "Sigmob启动失败" + msg);
    }
}
