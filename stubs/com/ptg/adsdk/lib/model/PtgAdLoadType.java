/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.model;

public enum PtgAdLoadType {
    PRELOAD, LOAD
}
