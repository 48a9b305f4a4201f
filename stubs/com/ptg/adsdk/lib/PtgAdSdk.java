/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib;

import android.content.Context;

import com.ptg.adsdk.lib.provider.PtgAdNative;

public final class PtgAdSdk {
    private static final PtgAdNative AD_NATIVE = new PtgAdNative();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PtgSDKConfig config, Callback callback) {
        callback.success();
    }

    public static PtgAdNative get() {
        return AD_NATIVE;
    }
}
