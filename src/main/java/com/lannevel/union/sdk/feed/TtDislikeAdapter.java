/*
 * Counts dislike selections for a Bytedance ad on its wrapper and closes the feed dialog once the
 * count reaches two. Cancel and show events do nothing.
 */
package com.lannevel.union.sdk.feed;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

public final class TtDislikeAdapter implements TTAdDislike.DislikeInteractionCallback {
    final MultiSourceAdWrapper wrapper;

    public TtDislikeAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onSelected(int position, String value, boolean enforce) {
        // dislikeCount is kept on the wrapper, not on this callback, so it counts dislike selections
        // from every callback sharing that wrapper. This callback only ever increments it.
        this.wrapper.dislikeCount = this.wrapper.dislikeCount + 1;
        // Dismiss the feed dialog after the second dislike selection
        if (wrapper.dislikeCount >= 2) {
            // The test is >= rather than ==, so a third or later selection calls dismissFeedDialog
            // again.
            FeedDialogUtils.dismissFeedDialog();
        }
    }

    @Override
    public final void onShow() {
    }
}
