// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {

    public TTDrawFeedAd(Context context, String unitId) {
        super(context, unitId);
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    /**
     * Releases nothing here, unlike the real SDK's destroy.
     */
    public void destroy() {
    }
}
