/*
 * Declares the interface through which a load chain is called back by the network loaders, for
 * loaded ads, show notices and failures.
 */
package com.lannevel.union.sdk.adapter;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * A load chain's way back from a network loader. On a failure the loader calls onError (true: consumed)
 * and, unless consumed or isFinished(), onLoadFailed(source) so the chain loads its next network.
 */
public interface AdFallbackHandler {

    void onAdLoaded(Object ad);

    void onAdShow();

    void onAdShow(String msg);

    /**
     * Called with the network that failed. The chain then starts its next entry, or ends when no
     * entry is left.
     */
    void onLoadFailed(String source);

    boolean onError(int code, String msg);

    void loadAd(String preFix, String origin);

    void onRewardVideoAdLoaded(List<String> download, UnionRewardVideoAd ad);

    /** True when nothing is left to fall back to. */
    boolean isFinished();
}
