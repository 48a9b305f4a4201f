/*
 * Receives the outcome of TTAdSdk initialisation. Success sets GromoreAdHelper.initialized, tells
 * the controller if there is one, and reports code 1 with the stored message. Failure only reports
 * the SDK's code and message and leaves the loader gate closed.
 */
package com.lannevel.union.sdk.ads;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lannevel.adx.sdk.UnionCustomController;
import com.lannevel.union.sdk.report.AdEventReporter;

public final class GromoreInitCallback
    implements TTAdSdk.Callback
{

    final UnionCustomController customController;
    final String message;

    @Override
    public final void fail(int code, String msg)
    {
        AdEventReporter.reportInit("gm", code, msg);
    }

    @Override
    public final void success()
    {
        GromoreAdHelper.initialized = true;
        if (customController != null)
            customController.onInitEnd("gm");
        AdEventReporter.reportInit("gm", 1, message);
    }

    public GromoreInitCallback(UnionCustomController controller, String message)
    {
        customController = controller;
        this.message = message;
    }
}
