/*
 * Adapts the Baidu express ad close callback: when the ad reports a close, the feed dialog is
 * dismissed through FeedDialogUtils.
 */
package com.lannevel.union.sdk.feed;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.lannevel.union.sdk.ui.FeedDialogUtils;

/**
 * 百度模板广告“关闭”按钮回调：关闭信息流弹窗。
 */
public final class ExpressCloseAdapter implements ExpressResponse.ExpressCloseListener {
    final MultiSourceAdWrapper wrapper;

    public ExpressCloseAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onAdClose(ExpressResponse response) {
        // The response argument is ignored, because dismissFeedDialog takes no argument and so
        // cannot tell which ad closed.
        FeedDialogUtils.dismissFeedDialog();
    }
}
