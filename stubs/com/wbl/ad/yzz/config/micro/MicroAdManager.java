/* Stand-in for the com.wbl.ad.yzz.config ad SDK, not the real SDK: only what the project calls. */
package com.wbl.ad.yzz.config.micro;

import android.app.Activity;

// What MicroAdsdk.getAdManager() answers.
public class MicroAdManager {
    public MicroAdNative createAdNative(Activity activity) {
        return new MicroAdNative();
    }
}
