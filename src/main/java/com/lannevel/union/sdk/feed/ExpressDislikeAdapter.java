/*
 * Receives Baidu express ad dislike-window events and takes no action on them, since the
 * item-click, window-show and window-close callbacks all have empty bodies.
 */
package com.lannevel.union.sdk.feed;

import com.baidu.mobads.sdk.api.ExpressResponse;

/**
 * 百度不喜欢反馈弹窗监听。
 */
public final class ExpressDislikeAdapter implements ExpressResponse.ExpressDislikeListener {
    final MultiSourceAdWrapper wrapper;

    public ExpressDislikeAdapter(MultiSourceAdWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onDislikeItemClick(String reason) {}

    @Override
    public final void onDislikeWindowClose() {}

    @Override
    public final void onDislikeWindowShow() {}
}
