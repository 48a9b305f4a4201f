// Stand-in for the Baidu ad SDK (not the real SDK): the config; only its builder is created.
package com.baidu.mobads.sdk.api;

public class BDAdConfig {
    public static class Builder {
    }
}
