package com.lannevel.union.sdk.feed;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.PkgInstallUtils;

/**
 * 字节跳动 TTAppDownloadListener 的下载态回调。
 *
 * - onDownloadActive → 首次时 reportDownloadStart
 * - onDownloadFinished → 首次时 reportInstallStart + cacheDownloadInfo + TtAdHandler.reportDownloadFinished
 * - 其余回调为空实现。
 */
final class TtDownloadAdapter implements TTAppDownloadListener {
    final MultiSourceAdWrapper wrapper;
    private boolean downloadActive;
    private boolean downloadFinished;

    TtDownloadAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!downloadActive) {
            AdEventReporter.reportDownloadStart(wrapper.adInfo);
            downloadActive = true;
        }
    }

    @Override
    public final void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}

    @Override
    public final void onDownloadFinished(long totalBytes, String fileName, String appName) {
        // Install start is reported even when adInfo is null. Caching and TtAdHandler need
        // the package name, so they run only when adInfo exists. The flag is set either way.
        if (!downloadFinished) {
            AdEventReporter.reportInstallStart(wrapper.adInfo);
            if (wrapper.adInfo != null) {
                String pkg = wrapper.adInfo.packageName;
                PkgInstallUtils.cacheDownloadInfo(pkg, true);
                TtAdHandler.reportDownloadFinished(pkg, wrapper.adInfo);
            }
            downloadFinished = true;
        }
    }

    @Override
    public final void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}

    @Override
    public final void onIdle() {}

    @Override
    public final void onInstalled(String fileName, String appName) {}
}
