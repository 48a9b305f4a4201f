package com.lannevel.union.sdk.feed;

import com.ptg.adsdk.lib.interf.PtgAppDownloadListener;

/**
 * Keeps only the wrapper and overrides no download callbacks.
 */
final class MultiSourceAdWrapper$19 implements PtgAppDownloadListener {
    final MultiSourceAdWrapper wrapper;

    MultiSourceAdWrapper$19(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

}
