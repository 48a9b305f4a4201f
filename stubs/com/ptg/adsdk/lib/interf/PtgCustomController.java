/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.interf;

public abstract class PtgCustomController {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();
}
