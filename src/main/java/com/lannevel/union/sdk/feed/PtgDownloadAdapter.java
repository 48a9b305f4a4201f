/*
 * Holds the multi-source ad wrapper as a ptg download listener, and every download callback falls
 * to the interface's defaults.
 */
package com.lannevel.union.sdk.feed;

import com.ptg.adsdk.lib.interf.PtgAppDownloadListener;

/**
 * Keeps only the wrapper and overrides no download callbacks.
 */
final class PtgDownloadAdapter implements PtgAppDownloadListener {
    final MultiSourceAdWrapper wrapper;

    PtgDownloadAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

}
