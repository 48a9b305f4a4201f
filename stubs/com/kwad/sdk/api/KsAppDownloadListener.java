/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not the real SDK: only what the project uses (its loads come with their handler). */
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onProgressUpdate(int progress);

    void onDownloadFinished();

    void onDownloadFailed();

    void onInstalled();
}
