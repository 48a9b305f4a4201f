/*
 * Bridges TT full-screen video callbacks to event reports and to the optional full-screen
 * listener. onAdShow records showTime, which onAdClose subtracts from the current time to get the
 * exposure and decide the reward. The same two callbacks also start and stop keyboard checking.
 * With vivo mode on, a skip finishes the current activity, and completion does so only when
 * isClose is true. Bar clicks can also finish it through a click count shared across wrappers.
 */
package com.lannevel.union.sdk.feed;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.hz.AdVideoStarter;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * 字节跳动 TTFullScreenVideoAd 的全量生命周期回调。
 *
 * 上报展示、点击、跳过、完成、关闭与奖励校验，并转发给 fullScreenListener；
 * vivo 开启时在跳过、完成或多次点击后结束当前 Activity。
 */
final class TtFullScreenAdapter implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final MultiSourceAdWrapper wrapper;
    final UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener;
    private boolean skipped;

    TtFullScreenAdapter(MultiSourceAdWrapper wrapper,
                        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener fullScreenListener) {
        this.wrapper = wrapper;
        this.fullScreenListener = fullScreenListener;
    }

    @Override
    public final void onAdClose() {
        // Any exception in the close sequence is caught and dropped, so the steps after a failing
        // one, such as the listener close or the keyboard-check stop, do not run.
        try {
            // This relies on onAdShow having set showTime. For example, a show at 1,000 ms and a
            // close at 31,000 ms give an exposure of 30,000 ms.
            long exposureTime = System.currentTimeMillis() - wrapper.showTime;
            AdEventReporter.reportExposureTime(wrapper.adInfo, exposureTime);
            AdEventReporter.reportClose(wrapper.adInfo);

            // AdCacheHelper decides the reward from the ad info and the measured time, so
            // completion or skipping does not enter into it here.
            boolean isValid = AdCacheHelper.isRewardTimeReached(wrapper.adInfo, exposureTime);
            if (isValid) {
                AdEventReporter.reportRewardVerify(wrapper.adInfo, true);
            }

            if (fullScreenListener != null) {
                // The listener receives the reward outcome in both cases, while the reward-verify
                // report above is sent only when it is valid.
                fullScreenListener.onRewardVerify(isValid, 0, "");
                fullScreenListener.onAdClose();
            }

            VideoAdLoads.reportClosed(wrapper.adInfo);
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        } catch (Exception e) {

        }
    }

    @Override
    public final void onAdShow() {
        AdEventReporter.reportImpress(wrapper.adInfo);
        // showTime is written right after the impression report and is the start point for the
        // exposure computed in onAdClose.
        wrapper.showTime = System.currentTimeMillis();
        if (fullScreenListener != null) {
            fullScreenListener.onAdShow();
        }

        SoftKeyboardUtil.getInstance().startCheckKeyboardStatus();

        // The starter and the request-id recording run only when adInfo is present, while the
        // impression report above runs regardless.
        if (wrapper.adInfo != null) {
            AdVideoStarter.start(wrapper.adInfo.packageName);
            AdCacheHelper.recordRecentRequestId(wrapper.adInfo.requestId);
        }
    }

    @Override
    public final void onAdVideoBarClick() {
        AdEventReporter.reportClick(wrapper.adInfo);
        if (fullScreenListener != null) {
            fullScreenListener.onAdVideoBarClick();
        }

        // On vivo, vivoClickCount is a static count shared by every wrapper. From the second counted
        // click on, the current activity is finished.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            ++MultiSourceAdWrapper.vivoClickCount;
            if (MultiSourceAdWrapper.vivoClickCount >= 2) {
                UnionActivityUtils.getInstance().getCurrentActivity().finish();
            }
        }
    }

    @Override
    public final void onSkippedVideo() {
        AdEventReporter.reportSkip(wrapper.adInfo);
        skipped = true;
        if (fullScreenListener != null) {
            fullScreenListener.onSkippedVideo();
        }

        // A skip with vivo mode on always finishes the current activity, whatever the click count
        // or isClose value.
        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            UnionActivityUtils.getInstance().getCurrentActivity().finish();
        }
    }

    @Override
    public final void onVideoComplete() {
        AdEventReporter.reportComplete(wrapper.adInfo);
        if (fullScreenListener != null) {
            fullScreenListener.onVideoComplete();
        }

        if (AdTool.getAdTool().getAdxManager().isVivoEnable()) {
            // Completion finishes the activity only when isClose is also true.
            if (AdTool.getAdTool().getAdxManager().isClose()) {
                UnionActivityUtils.getInstance().getCurrentActivity().finish();
            }
        }
    }
}
