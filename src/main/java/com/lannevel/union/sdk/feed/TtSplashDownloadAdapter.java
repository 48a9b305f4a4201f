/*
 * Feeds AdEventReporter and TtAdHandler from the download callbacks of a splash ad's app. The
 * first active callback sends the download-start report. The first finished callback sends the
 * install-start report and, when adInfo is present, TtAdHandler's download-finished report.
 * Failed, paused, idle and installed callbacks send nothing.
 */
package com.lannevel.union.sdk.feed;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * Download listener that reports download start once and download finish once for each listener
 * instance, no matter how often the callbacks fire.
 */
public final class TtSplashDownloadAdapter implements TTAppDownloadListener {
    /**
     * Set after the first active callback and never reset, so a restarted download of the same ad
     * is not reported again.
     */
    private boolean activeReported;
    /**
     * Set after the first finished callback and never reset.
     */
    private boolean finishedReported;
    final MultiSourceAdWrapper wrapper;

    public TtSplashDownloadAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }


    @Override
    public final void onDownloadActive(long total, long current, String fileName, String appName) {
        if (activeReported == false) {
            AdEventReporter.reportDownloadStart(wrapper.adInfo);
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
            // The finish report needs adInfo for its package name. The install-start report above
            // still runs when adInfo is null.
            if (wrapper.adInfo != null) {
                TtAdHandler.reportDownloadFinished(wrapper.adInfo.packageName, wrapper.adInfo);
            }
            // Set even when adInfo was null, so a later finish does not retry the report.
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
