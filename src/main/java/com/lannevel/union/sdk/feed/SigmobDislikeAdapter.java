/*
 * Gives a sigmob native ad a dislike callback whose three methods are all empty, so cancel, show
 * and selection events leave the wrapper and the feed dialog untouched.
 */
package com.lannevel.union.sdk.feed;

import com.sigmob.windad.natives.WindNativeAdData;

/**
 * Dislike callback that changes nothing. Unlike the other dislike listener, it does not count
 * selections toward closing the feed dialog.
 */
final class SigmobDislikeAdapter implements WindNativeAdData.DislikeInteractionCallback {
    final MultiSourceAdWrapper wrapper;

    SigmobDislikeAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onSelected(int position, String value, boolean enforce) {
    }

    @Override
    public final void onShow() {
    }
}
