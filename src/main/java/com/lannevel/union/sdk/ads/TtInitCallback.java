/*
 * Receives the Toutiao SDK's init result. Success marks TtAdHandler as initialised, tells the
 * optional controller that "tt" finished and reports code 1. Failure only reports the SDK's code
 * and message and leaves the flag unset.
 */
package com.lannevel.union.sdk.ads;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * 头条初始化
 */
public final class TtInitCallback implements TTAdSdk.Callback {

    @Override
    public void fail(int code, String msg) {
        AdEventReporter.reportInit("tt", code, msg);
    }

    @Override
    public void success() {
        // The flag is set before onInitEnd so the controller already sees the SDK as ready.
        TtAdHandler.ttInited = true;
        if (controller != null) {
            controller.onInitEnd("tt");
        }
        // Success is reported as code 1 with an empty message. Failures forward the SDK's code and
        // message.
        AdEventReporter.reportInit("tt", 1, "");
    }

    /**
     * Can be null, in which case success skips the onInitEnd callback but still reports.
     */
    final UnionCustomController controller;

    public TtInitCallback(UnionCustomController controller) {
        this.controller = controller;
    }
}
