/*
 * Turns Bytedance download progress into event reports for the wrapper's ad. The first active
 * callback reports a download start, and the first finished callback reports an install start and,
 * when ad info exists, a download finish with the package name. Failure, pause, idle and installed
 * callbacks report nothing.
 */
package com.lannevel.union.sdk.feed;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * Download listener whose flags limit the start report and the finish report to once each per
 * instance, however often the callbacks arrive.
 */
public final class TtExpressDownloadAdapter implements TTAppDownloadListener {
    private boolean activeReported;
    private boolean finishedReported;
    final MultiSourceAdWrapper wrapper;

    public TtExpressDownloadAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }


    @Override
    public final void onDownloadActive(long total, long current, String fileName, String appName) {
        if (activeReported == false) {
            AdEventReporter.reportDownloadStart(wrapper.adInfo);
            // Set after the report, so if reportDownloadStart throws, the flag stays false and the
            // next active callback tries again.
            activeReported = true;
        }
    }

    @Override
    public final void onDownloadFailed(long total, long current, String fileName, String appName) {
    }

    @Override
    public final void onDownloadFinished(long total, String fileName, String appName) {
        if (finishedReported == false) {
            AdEventReporter.reportInstallStart(wrapper.adInfo);
            // packageName is read only when adInfo is present. The install-start report above runs
            // even when it is null.
            if (wrapper.adInfo != null) {
                TtAdHandler.reportDownloadFinished(wrapper.adInfo.packageName, wrapper.adInfo);
            }
            // Set only after both reports, so one instance never sends the finish pair twice.
            finishedReported = true;
        }
    }

    @Override
    public final void onDownloadPaused(long total, long current, String fileName, String appName) {
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onInstalled(String fileName, String appName) {
    }
}
