package com.lannevel.union.sdk;

import com.lannevel.union.sdk.feed.AdRecord;

/** A loaded banner ad. */
public interface UnionBannerAd {
    AdRecord getAdInfo();
    String getCpm();
    String getCacheTime();

    interface UnionBannerAdListener {
        void onLoad(UnionBannerAd ad);
        void onError(int code, String message);
    }
}
