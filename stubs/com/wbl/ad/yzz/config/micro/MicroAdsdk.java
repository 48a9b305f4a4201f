/* Stand-in for the com.wbl.ad.yzz.config ad SDK, not the real SDK: only what the project calls. */
package com.wbl.ad.yzz.config.micro;

import android.content.Context;

import com.wbl.ad.yzz.config.AdInitConfig;

public final class MicroAdsdk {
    private static final MicroAdManager AD_MANAGER = new MicroAdManager();

    // Returning normally is the init success.
    public static void init(Context context, AdInitConfig config) {
    }

    public static MicroAdManager getAdManager() {
        return AD_MANAGER;
    }
}
