// Stand-in for the Baidu ad SDK (not the real SDK): the project only names this type.
package com.baidu.mobads.sdk.api;

public class ExpressInterstitialAd {
}
