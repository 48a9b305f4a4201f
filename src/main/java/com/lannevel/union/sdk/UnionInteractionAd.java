package com.lannevel.union.sdk;

import com.lannevel.union.sdk.feed.AdRecord;

import java.util.List;

/** A loaded interstitial ad. */
public interface UnionInteractionAd {
    AdRecord getAdInfo();
    String getCpm();
    String getWfSort();
    String getCacheTime();

    interface UnionInteractionAdListener {
        void onLoad(List<UnionInteractionAd> ads);
        void onError(int code, String message);
    }
}
