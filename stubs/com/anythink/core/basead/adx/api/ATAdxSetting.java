/* Stand-in for the com.anythink ad SDK, not the real SDK: only what the project calls. */
package com.anythink.core.basead.adx.api;

public class ATAdxSetting {
    private static final ATAdxSetting INSTANCE = new ATAdxSetting();

    public static ATAdxSetting getInstance() {
        return INSTANCE;
    }

    public void openAdxNetworkMode(String unitId) {
    }
}
