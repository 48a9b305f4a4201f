/*
 * Holds two process-wide maps from slot id to banner ads, shared by the code that loads and shows
 * banners; ConcurrentHashMap rejects null keys and values.
 */
package com.lannevel.union.sdk.store;

import com.lannevel.union.sdk.UnionBannerAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loaded banner ads per slot id, and the fallback banners. */
public final class BannerAdStore {
    public static final Map<Long, List<UnionBannerAd>> bannerAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionBannerAd>> bannerFallbackAds = new ConcurrentHashMap<>();
}
