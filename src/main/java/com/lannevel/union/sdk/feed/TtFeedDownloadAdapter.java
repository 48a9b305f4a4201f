/*
 * Bridges the native ad library's download listener to MultiSourceAdWrapper. Every download
 * progress callback is ignored, and only an install triggers work: the wrapper's pending runnable
 * is posted to the main thread. The wrapper is shared with whatever code sets pendingRunnable, so
 * that field may be set or replaced at any time before the install arrives.
 */
package com.lannevel.union.sdk.feed;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * Download listener that acts only on installation.
 */
final class TtFeedDownloadAdapter implements TTAppDownloadListener {
    final MultiSourceAdWrapper wrapper;

    TtFeedDownloadAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onDownloadActive(long totalBytes, long currBytes, String fn, String appName) {
    }

    @Override
    public final void onDownloadFailed(long totalBytes, long currBytes, String fn, String appName) {
    }

    @Override
    public final void onDownloadFinished(long totalBytes, String fn, String appName) {
    }

    @Override
    public final void onDownloadPaused(long totalBytes, long currBytes, String fn, String appName) {
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onInstalled(String fn, String appName) {
        // pendingRunnable is read when the install happens, not at construction. It is posted to
        // the main looper so it runs on the main thread whichever thread delivers the callback.
        Runnable r = wrapper.pendingRunnable;
        // With no runnable set, the install is dropped and nothing is posted.
        if (r != null) {
            // A new Handler is made on each call and nothing is removed or cancelled, so the
            // runnable is posted once per install callback.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
