/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: the project overrides two sets, so all are no-ops. */
package com.ptg.adsdk.lib.interf;

public interface PtgAppDownloadListener {
    default void onIdle() {
    }

    default void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    default void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    default void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    }

    default void onDownloadFinished(long totalBytes, String fileName, String appName) {
    }

    default void onInstalled(String fileName, String appName) {
    }

    default void onDownloadStart() {
    }

    default void onDownloadProgress(boolean isInBackground, int totalBytes, int currBytes) {
    }

    default void onDownloadPause(boolean isInBackground, int totalBytes, int currBytes) {
    }

    default void onDownloadFail(boolean isInBackground, int totalBytes, int currBytes) {
    }

    default void onDownloadFinish(boolean isInBackground, int totalBytes) {
    }

    default void onInstallStart(boolean isInBackground) {
    }

    default void onInstallFinish(boolean isInBackground) {
    }
}
