/*
 * Singleton that runs the SDK's ad loading. Each host load call first asks AdCacheSelector for a
 * cached winner. Otherwise it walks a copy of the slot's waterfall, while the slot's bidding
 * sources load in the background into the static per-slot maps. A served ad leaves every cache
 * through consume, and refill and the retry tasks queue the next loads. Work runs on a daemon
 * thread pool and answers come through the main looper. Reply makes sure each call is answered
 * once. Many map fields are aliases of one map, so a write under one name shows under every name.
 */
package com.lannevel.union.sdk.cache;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AdxManager;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.Bso;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.DrawVideoWaterfall;
import com.lannevel.union.sdk.adapter.SplashWaterfall;
import com.lannevel.union.sdk.ads.GdtAdHandler;
import com.lannevel.union.sdk.ads.GromoreAdHelper;
import com.lannevel.union.sdk.ads.KsAdHandler;
import com.lannevel.union.sdk.ads.MepAdManager;
import com.lannevel.union.sdk.ads.NoahAdHandler;
import com.lannevel.union.sdk.ads.SmbAdHandler;
import com.lannevel.union.sdk.ads.SspAdHandler;
import com.lannevel.union.sdk.ads.TpoAdHandler;
import com.lannevel.union.sdk.ads.TtAdHandler;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.store.BannerAdStore;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's ad manager: the per-slot caches, the tasks that fill them and the host's load calls. Where a loader's map
 * and a selector's map mean the same, they are one map under both names.
 */
public class AdCacheStore {

    // Splash: bidding results are the selector's splashAds, waterfall results its fallback list.
    public static Map<Long, List<UnionSplashAd>> splashAds = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionSplashAd>> splashFallbackAds = new ConcurrentHashMap<>();
    /**
     * splashCache and retrySplashCache are not new maps but the two maps above, so code writing
     * under either name fills the selector's lists.
     */
    public static Map<Long, List<UnionSplashAd>> splashCache = splashAds;
    public static Map<Long, List<UnionSplashAd>> retrySplashCache = splashFallbackAds;
    public static Map<Long, List<UnionFeedAd>> feedAds = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionFeedAd>> feedFallbackAds = new ConcurrentHashMap<>();
    /**
     * An alias of feedFallbackAds, not a separate map.
     */
    public static Map<Long, List<UnionFeedAd>> feedBackupAds = feedFallbackAds;
    public static Map<Long, List<UnionInteractionAd>> interactionAds = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionInteractionAd>> interactionFallbackAds = new ConcurrentHashMap<>();
    /**
     * Aliases of the two interstitial maps above.
     */
    public static Map<Long, List<UnionInteractionAd>> interactionCache = interactionAds;
    public static Map<Long, List<UnionInteractionAd>> interactionExtraCache = interactionFallbackAds;
    public static Map<Long, List<UnionFullScreenVideoAd>> fullScreenAds = new ConcurrentHashMap<>();
    /**
     * Three names for one full-screen map. Only secondaryFullScreenAds is separate.
     */
    public static Map<Long, List<UnionFullScreenVideoAd>> fullScreenCache = fullScreenAds;
    public static Map<Long, List<UnionFullScreenVideoAd>> fullScreenPending = fullScreenAds;
    public static Map<Long, List<UnionFullScreenVideoAd>> secondaryFullScreenAds = new ConcurrentHashMap<>();
    // Reward: every loader's results are rewardAds (highestAds is it read at the highest slot's id); networkAds is
    // the merged list whose head resolveRewardVideo makes the cached winner.
    public static Map<Long, List<UnionRewardVideoAd>> rewardAds = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionRewardVideoAd>> rewardCache = rewardAds;
    public static Map<Long, List<UnionRewardVideoAd>> preloadRewardCache = rewardAds;
    public static Map<Long, List<UnionRewardVideoAd>> waterfallCache = rewardAds;
    public static Map<Long, List<UnionRewardVideoAd>> highestAds = rewardAds;
    public static Map<Long, List<UnionRewardVideoAd>> rewardMergedAds = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionRewardVideoAd>> networkAds = rewardMergedAds;
    public static Map<Long, List<UnionRewardVideoAd>> pendingAds = new ConcurrentHashMap<>();
    /**
     * A single list for all slots. AdCacheChecker.isFallbackEnabled only checks that it is
     * non-empty.
     */
    public static List<UnionRewardVideoAd> fallbackAds = new ArrayList<>();
    public static List<UnionRewardVideoAd> rewardCandidates = new ArrayList<>();
    public static List<String> recentRequestIds = new ArrayList<>();
    /**
     * processNextInteractionLoad reads both maps: loadingMap marks a slot with a bidding
     * interstitial load in flight, and retryTimes counts its loads against the ADX retry count.
     * refill and serveInteraction clear the count.
     */
    public static Map<Long, Boolean> loadingMap = new ConcurrentHashMap<>();
    public static Map<Long, Integer> retryTimes = new ConcurrentHashMap<>();
    public static Map<Long, List<UnionAdSlot>> unionSlotCache = new ConcurrentHashMap<>();
    // Draw videos that preloadDrawAdWf loaded, for the next loadDrawVideo of the slot.
    static Map<Long, List<UnionDrawVideoAd>> drawAds = new ConcurrentHashMap<>();
    public static boolean rewarded, isHu, secondRewardStep, isAltMode, serverRewardEnabled;
    public static int lowCpmCount;

    /**
     * Created eagerly, so getInstance always returns this object and every caller shares the
     * instance fields below.
     */
    private static final AdCacheStore INSTANCE = new AdCacheStore();

    /**
     * Daemon threads, so pending loads never keep the process alive. The cached pool adds a thread
     * for each concurrent task.
     */
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    /**
     * A separate Handler from timeoutHandler on the same looper, so finishSplashWait can drop
     * every timeout with removeCallbacksAndMessages(null) without touching tasks posted here.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Set false when each splash wait starts, and true when its timeout runs or finishSplashWait
     * is called.
     */
    public volatile boolean cancelled;
    // The listener of the latest splash wait: a wait's late end must not answer or end a newer one.
    volatile UnionSplashAd.UnionSplashAdListener splashListener;
    // The slots of the host's calls, which the chained loads reuse, and the slots the bidding timer refreshes.
    final Map<Long, UnionAdSlot> slots = new ConcurrentHashMap<>();
    final CopyOnWriteArrayList<Long> refreshSlots = new CopyOnWriteArrayList<>();
    /**
     * The last slot passed to loadRewardVideo. preLoadWfVideoAd uses it when given a null slot.
     */
    volatile UnionAdSlot rewardSlot;
    // The first-attempt bidding loads out (RewardPreloadTask's and SlotRefreshTask's), and the load calls that wait for
    // their end (onRewardCached) to be answered.
    final AtomicInteger bidsOut = new AtomicInteger();
    /**
     * Copy-on-write, so onRewardCached can iterate and remove while afterBids adds. Whichever side
     * removes a runnable first runs it, so it runs once.
     */
    final List<Runnable> waiting = new CopyOnWriteArrayList<>();
    // The bidding timer's end (BiddingTimer, on the main thread) refreshes every such slot and starts the next timer.
    public AdLoader.SlotCallback slotCallback = () -> new SlotRefreshTask(this, refreshSlots).run();

    private AdCacheStore() {
    }

    public static AdCacheStore getInstance() {
        return INSTANCE;
    }

    // ---- the host's load calls ----

    /**
     * A reward video: the cached winner, else the slot's waterfall loaded now while its bidding sources load into the
     * cache; without a waterfall ad, the best ad cached when they end. fullScreenListener gets the ad when a full-screen
     * one outbids the reward winner, or when only full-screen ads are cached.
     */
    public void loadRewardVideo(final UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener) {
        // Stored first, so a later preLoadWfVideoAd with a null slot reloads for this slot.
        rewardSlot = slot;
        // The stored slot is a copy, so later changes the host makes to its own slot object do not
        // reach the chained loads.
        slots.put(slot.getSlotId(), slot.clone());
        // A cached winner answers at once. serveReward then calls refill itself and no waterfall
        // is walked.
        if (serveReward(slot, listener, fullScreenListener)) return;
        loadNow(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                if (!serveReward(slot, listener, fullScreenListener)) listener.onError(-1, "no ad"); // the ad is cached
            }

            @Override
            public void onError(int code, String message) {
                // Waits until the first-attempt bidding loads have ended so their ads can still
                // serve this call. Then the reward cache is tried, then the full-screen cache if
                // there is a full-screen listener, and only then does the waterfall's error pass
                // on.
                afterBids(() -> {
                    if (!serveReward(slot, listener, fullScreenListener)
                            && (fullScreenListener == null || !serveFullScreen(slot, fullScreenListener))) {
                        listener.onError(code, message);
                    }
                });
            }
        }, fullScreenListener);
    }

    /** A full-screen video, as loadRewardVideo. */
    public void loadFullScreenVideo(final UnionAdSlot slot,
                                    final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
        // Marks the caller's slot object itself before it is copied, so the stored copy and
        // performLoading's type entries ("fs") carry the mark.
        slot.setIs_fs("1");
        slots.put(slot.getSlotId(), slot.clone());
        if (serveFullScreen(slot, listener)) return;
        // rl is null, so Reply sends every error of this load to the full-screen listener.
        loadNow(slot, null, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onLoad(UnionFullScreenVideoAd ad) {
                // Cached here because Reply only caches reward ads.
                keep(fullScreenAds, slot.getSlotId(), Collections.singletonList(ad));
                if (!serveFullScreen(slot, listener)) listener.onError(-1, "no ad");
            }

            @Override
            public void onError(int code, String message) {
                afterBids(() -> {
                    if (!serveFullScreen(slot, listener)) listener.onError(code, message);
                });
            }
        });
    }

    /**
     * A splash: every bidding source and waterfall entry of the slot loads at once; the best cached splash goes to the
     * listener when all have answered, or at the timeout (ms), else onTimeout.
     */
    public void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        // Resets the flag and makes this listener the current one, so onSplashResult ignores
        // completions that belong to an earlier wait.
        cancelled = false;
        splashListener = listener;
        List<Bso> bso = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
        List<So> so = waterfall(slot.getSlotId());
        // Bidding sources take indices 0 to bids-1 and waterfall entries take the rest. Example: 2
        // sources and 3 entries give a total of 5, and tasks 2, 3 and 4 load waterfall entries 0,
        // 1 and 2.
        int bids = bso == null ? 0 : bso.size(), total = bids + so.size();
        // One counter shared by every task of this wait. Each completion is compared with total.
        AtomicInteger completed = new AtomicInteger();
        for (int i = 0; i < total; i++) {
            main.post(i < bids ? new SplashLoadTask(this, slot, bso, i, completed, listener, total, timeout)
                    : new SplashRetryTask(this, slot, so, i - bids, completed, listener, total, timeout));
        }
        // Created now but run only at the timeout below, against whatever has been cached by then.
        SplashFetchTask fetch = new SplashFetchTask(this, slot, listener);
        // The wait ends at the timeout either way: a later answer only sends loss notices.
        timeoutHandler.postDelayed(() -> { fetch.run(); cancelled = true; }, timeout);
    }

    /**
     * An interstitial: the cached winner, else the slot's waterfall walked now while its bidding sources load into
     * interactionCache.
     */
    public void loadInteraction(UnionAdSlot slot, UnionInteractionAd.UnionInteractionAdListener listener) {
        slots.put(slot.getSlotId(), slot.clone());
        if (serveInteraction(slot.getSlotId(), listener)) return;
        // Starts one background bidding load before the walk, so its ad can serve this call when
        // the walk ends, or a later call.
        processNextInteractionLoad(slot.getSlotId(), "-1");
        // waterfall returns a fresh copy, which walkInteraction shortens entry by entry.
        walkInteraction(slot, waterfall(slot.getSlotId()), listener);
    }

    /**
     * Feed ads: up to the slot's ad count from the caches, else the slot's waterfall walked now. The slot's bidding
     * sources load into feedAds meanwhile, for the next call.
     */
    public void loadFeed(final UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
        // An empty selection sends this call down the waterfall. Otherwise up to getAdCount cached
        // ads answer at once.
        List<UnionFeedAd> ads = AdCacheSelector.getFeedAds(slot.getSlotId(), slot.getAdCount());
        if (ads.isEmpty()) {
            walkFeed(slot, waterfall(slot.getSlotId()), listener);
        } else {
            listener.onLoad(ads);
        }
        // Runs on every call, whether it was served or not, so each feed call refills feedAds for
        // the next one. Errors from these loads are dropped.
        List<Bso> bso = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
        for (int i = 0; bso != null && i < bso.size(); i++) {
            loadFeedEntry(bid(slot, bso.get(i)), bso.get(i).getId(), new UnionFeedAd.UnionFeedAdListener() {
                @Override
                public void onLoad(List<UnionFeedAd> ads) {
                    keep(feedAds, slot.getSlotId(), ads);
                }

                @Override
                public void onError(int code, String message) {
                }
            }, true);
        }
    }

    /** Draw videos: the preloaded ones, else the slot's waterfall (DrawVideoWaterfall). */
    public void loadDrawVideo(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        // remove takes the preloaded list out of the map, so one preload serves one call only.
        List<UnionDrawVideoAd> ads = drawAds.remove(slot.getSlotId());
        List<So> wf = waterfall(slot.getSlotId());
        if (ads != null && !ads.isEmpty()) {
            listener.onLoad(ads);
        } else if (wf.isEmpty()) {
            listener.onError(-1, "no ad");
        } else {
            // The walk is started through onLoadFailed, the same entry point that preloadDrawAdWf
            // and loadRetrySplashAd use.
            new DrawVideoWaterfall(slot.clone(), wf, listener).onLoadFailed("");
        }
    }

    /**
     * A banner: the cached winner, else the slot's waterfall walked now (only gdt loads banners). The slot's gdt
     * bidding sources load into bannerAds meanwhile, for the next call.
     */
    public void loadBanner(UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener) {
        final long id = slot.getSlotId();
        List<So> wf = waterfall(id);
        List<Bso> bso = AdTool.getAdTool().getAdxManager().getBsoList(id);
        for (int i = 0; bso != null && i < bso.size(); i++) {
            // Only gdt bidding sources are loaded for banners; all others are skipped.
            if (!"gdt".equals(bso.get(i).getId())) continue;
            GdtAdHandler.loadBannerAd(bid(slot, bso.get(i)), new UnionBannerAd.UnionBannerAdListener() {
                @Override
                public void onLoad(UnionBannerAd ad) {
                    keep(BannerAdStore.bannerAds, id, Collections.singletonList(ad));
                }

                @Override
                public void onError(int code, String message) {
                }
            }, null, "", true);
        }
        // Checked after the bidding loads have started, so those loads still run when a cached
        // banner answers now.
        if (serveBanner(id, listener)) return;
        // An anonymous listener walks wf. Each failure takes the next entry, and the walk begins
        // with one call to its own onError.
        new UnionBannerAd.UnionBannerAdListener() {
            @Override
            public void onLoad(UnionBannerAd ad) {
                // A waterfall banner goes into the fallback map. serveBanner then picks among both
                // banner maps and consumes the one it serves.
                keep(BannerAdStore.bannerFallbackAds, id, Collections.singletonList(ad));
                if (!serveBanner(id, listener)) listener.onError(-1, "no ad");
            }

            // The next entry, else the cached winner or the error.
            @Override
            public void onError(int code, String message) {
                // Removing from the local copy means each entry is tried once. A non-gdt entry is
                // skipped by recursing with its id as the message.
                So so = wf.isEmpty() ? null : wf.remove(0);
                if (so == null) {
                    // With the waterfall used up, the host gets the last failure's message, which
                    // can be the id of a skipped entry.
                    if (!serveBanner(id, listener)) listener.onError(code, message);
                } else if ("gdt".equals(so.getId())) {
                    GdtAdHandler.loadBannerAd(entry(slot, so), this, null, "", false);
                } else {
                    onError(-1, so.getId());
                }
            }
        }.onError(-1, "no ad");
    }

    // ---- the preloads the code calls ----

    /**
     * Loads the reward waterfall up to the entry at position cacheKey (0: all of it) into the cache; a null slot is the
     * last reward slot.
     */
    public void preLoadWfVideoAd(long cacheKey, UnionAdSlot slot, boolean silent) {
        if (slot == null) slot = rewardSlot;
        if (slot == null) return;
        List<So> wf = waterfall(slot.getSlotId());
        // A cacheKey of 0 or less means the whole waterfall, so it becomes the position of the
        // last entry. Example: positions 1, 2 and 5 give 5. An empty waterfall leaves it
        // unchanged.
        if (cacheKey <= 0 && !wf.isEmpty()) cacheKey = wf.get(wf.size() - 1).getPos();
        executor.execute(new WaterfallRewardLoadTask(this, slot.clone(), cacheKey, silent));
    }

    /** Fills the feed caches of the feed-list page's slots (slotId 0: all of them) from their waterfalls. */
    public void preloadFeedListWf(long slotId) {
        // A slotId of 0 or less means every feed-list slot the ADX manager names.
        List<Long> ids = slotId > 0 ? Collections.singletonList(slotId)
                : AdTool.getAdTool().getAdxManager().getFeedListSlotIds();
        // A null listener makes walkFeed load silently, so it only fills feedFallbackAds.
        for (Long id : ids) walkFeed(slot(id), waterfall(id), null);
    }

    /** Loads the slot's next draw videos for its next loadDrawVideo. */
    public void preloadDrawAdWf(UnionAdSlot slot) {
        final long id = slot.getSlotId();
        // Errors are dropped. Loaded videos are added to any list for this slot that has not been
        // taken yet.
        new DrawVideoWaterfall(slot.clone(), waterfall(id), new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                keep(drawAds, id, ads);
            }

            @Override
            public void onError(int code, String message) {
            }
        }).onLoadFailed("");
    }

    // ---- reward and full-screen ----

    /** The reward chain over the caches; false when nothing is cached for the slot. */
    synchronized boolean serveReward(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                     UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener) {
        // Both serve methods lock the singleton, so two calls cannot select the same cached winner
        // before it has been consumed.
        long id = slot.getSlotId();
        Map<String, UnionRewardVideoAd> result =
                AdCacheSelector.resolveRewardVideo(id, AdCacheHelper.selectRewardAd(id));
        // A result without a "win" entry means nothing usable is cached, and the caller goes on to
        // load.
        if (result.get("win") == null) return false;
        // Slot id 0 keeps Reply from putting the served ad back into waterfallCache.
        Reply reply = new Reply(0, listener, fullScreenListener);
        // A copy: a full-screen winner gives the slot the full-screen slot's id.
        AdCacheHelper.onRewardAdLoaded(slot.clone(), result, reply, reply);
        // Runs right after the hand-off. If no listener was called by then, the host gets "no ad";
        // otherwise the answered ad is consumed.
        reply.finish();
        refill(id);
        return true;
    }

    synchronized boolean serveFullScreen(UnionAdSlot slot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
        long id = slot.getSlotId();
        Map<String, UnionFullScreenVideoAd> result =
                AdCacheSelector.resolveFullScreenVideo(id, AdCacheHelper.selectFullScreenAd(id));
        if (result.get("win") == null) return false;
        // With no reward listener, errors from this Reply go to the full-screen listener.
        Reply reply = new Reply(0, null, listener);
        try {
            AdCacheHelper.onFullScreenAdLoaded(slot.clone(), result, reply);
        } catch (Exception e) {
            // answered as an error below
        }
        reply.finish();
        refill(id);
        return true;
    }

    /**
     * Nothing cached: the slot's waterfall now; into the caches its bidding sources, the bidding slot and the slots the
     * reward selection weighs (the highest and other slots' waterfalls too, with their flags).
     */
    private void loadNow(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener rl,
                         UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fl) {
        List<So> wf = waterfall(slot.getSlotId());
        AdxManager m = AdTool.getAdTool().getAdxManager();
        long high = m.getHighestSlotId(), other = m.getOtherAdSlotId();
        List<Long> ids = new ArrayList<>();
        ids.add(slot.getSlotId());
        // Besides the requested slot, the full, feed and splash bidding slots and the highest and
        // other slots join the preload. Ids of 0 or less are skipped.
        for (long id : new long[]{m.getFullBiddingSlotId(), m.getFeedBiddingSlotId(), m.getSplashBiddingSlotId(), high, other}) {
            if (id <= 0) continue;
            ids.add(id);
            // Only the highest and other slots also start their own waterfall retry loads, using a
            // one-ad slot flagged with setHigh or setOtherAD.
            if (id != high && id != other) continue;
            UnionAdSlot s = slot(id);
            s.setHigh(id == high);
            s.setOtherAD(id == other);
            // putIfAbsent keeps a slot the host already stored under that id, and
            // processNextAdLoad then uses that slot instead of the flagged one.
            slots.putIfAbsent(id, s);
            processNextAdLoad(id, "-1");
        }
        // Here, not on the executor: the loads count as out before the waterfall can end.
        new RewardPreloadTask(this, ids).run();
        // Also queues the next load of the bidding slot's waterfall.
        processNextAdLoad();
        if (wf.isEmpty()) {
            // An empty waterfall makes the Reply fail at once, which in the load calls leads on to
            // afterBids.
            new Reply(0, rl, fl).onError(-1, "no ad");
        } else {
            performLoading(new CopyOnWriteArrayList<>(wf), slot, rl, fl);
        }
    }

    /** After a served ad the slot's waterfall (RetryLoadTask), the bidding slot and the bidding timer refill. */
    private void refill(long id) {
        // Clearing the counts lets the retry tasks load up to their full count again, for both the
        // served slot and the bidding slot.
        retryTimes.remove(id);
        retryTimes.remove(AdTool.getAdTool().getAdxManager().getBiddingSlotId());
        processNextAdLoad();
        processNextAdLoad(id, "-1");
        // addIfAbsent starts a refresh only the first time a slot is served. A slot served again
        // is already in the list the bidding timer refreshes.
        if (refreshSlots.addIfAbsent(id)) main.post(new SlotRefreshTask(this, Collections.singletonList(id)));
    }

    /**
     * Walks the waterfall in one VideoLoadTask chain (its VideoAdTask takes the next entry on a failure) and answers
     * one listener once: the loaded ad, or (on the main thread) an error when the chain ends at the barrier without
     * one. A reward ad is in waterfallCache before rl hears of it.
     */
    public void performLoading(CopyOnWriteArrayList<So> waterfall, UnionAdSlot slot,
                               UnionRewardVideoAd.UnionRewardVideoAdListener rl,
                               UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fl) {
        final Reply reply = new Reply(slot.getSlotId(), rl, fl);
        List<AdTypeInfo> infos = new ArrayList<>();
        for (So so : waterfall) {
            AdTypeInfo info = new AdTypeInfo();
            info.setUnitId(so.getSi());
            info.setValid_time(so.getVt());
            info.setSource(so.getId());
            // Each entry is typed "fs" when the slot is marked full-screen, and given an empty
            // type otherwise.
            info.setVideoAdType("1".equals(slot.getIs_fs()) ? "fs" : "");
            infos.add(info);
        }
        final AtomicInteger loaded = new AtomicInteger();
        // A barrier of one party trips on every await, so this check runs each time the chain
        // reaches it. With nothing loaded, the error is posted to the main thread, and Reply drops
        // it if an answer has already gone out.
        CyclicBarrier barrier = new CyclicBarrier(1, () -> {
            if (loaded.get() == 0) main.post(() -> reply.onError(-1, "no ad"));
        });
        // One Reply serves as both the reward and the full-screen listener of the chain.
        executor.execute(new VideoLoadTask(this, slot, infos, loaded, new AtomicInteger(), reply, reply, barrier,
                executor));
    }

    /** The next load of the bidding slot's waterfall (BiddingLoadTask stops at the slot's retry count). */
    public void processNextAdLoad() {
        executor.execute(new BiddingLoadTask(this));
    }

    /** The next load of the slot's own waterfall (RetryLoadTask stops at the slot's retry count). */
    public void processNextAdLoad(long slotId, String wfSort) {
        // A slot never stored in slots, either by a load call or by loadNow, starts no load.
        UnionAdSlot slot = slots.get(slotId);
        if (slot != null) {
            executor.execute(new RetryLoadTask(this, slot.clone(), slotId,
                    AdTool.getAdTool().getAdxManager().getRetryCount(slotId)));
        }
    }

    /** After a waterfall preload the slot goes on filling through its retry loads. */
    public void processNextSlotLoad(long slotId, boolean fromWaterfall, String cpm) {
        // The cpm is passed on as the wfSort argument.
        processNextAdLoad(slotId, cpm);
    }

    /** A first-attempt bidding load ended (cpm null: without an ad); with none out, the waiting calls are answered. */
    static void onRewardCached(AdCacheStore store, long slotId, boolean retry, String cpm) {
        // Retry loads never count. Example with two first attempts out: the first end leaves 1 and
        // returns, and the second leaves 0 and releases every waiting answer.
        if (retry || store.bidsOut.decrementAndGet() > 0) return;
        for (Runnable answer : store.waiting) {
            // remove returns true for only one of this loop and afterBids, so each answer is
            // posted once.
            if (store.waiting.remove(answer)) store.main.post(answer);
        }
    }

    /** Answers now when no bidding load is out, else when the last one ends. */
    void afterBids(Runnable answer) {
        // Added before bidsOut is read, so when the last bidding load ends during this call,
        // either that end finds the answer in waiting or this check sees 0.
        waiting.add(answer);
        // When nothing is out, the answer runs right away on the calling thread rather than being
        // posted.
        if (bidsOut.get() <= 0 && waiting.remove(answer)) answer.run();
    }

    /** The next entry for a VideoLoadTask, left in the list (the task removes it), or null. */
    static AdTypeInfo pollTypeInfo(List typeInfos) {
        // Only looks at the first entry. An empty list gives null.
        return typeInfos.isEmpty() ? null : (AdTypeInfo) typeInfos.get(0);
    }

    // ---- splash ----

    static void loadSplashAd(UnionAdSlot slot, Bso bso, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        // Unlike bid, this writes into the given slot, not a copy, and dispatches on the source
        // id. An unknown id fails with the id as the message.
        String id = bso.getId();
        slot.setWf_switch("2");
        slot.setUnitId(bso.getSi());
        slot.setValid_time(bso.getVt());
        slot.setAdCount(1);
        if ("gdt".equals(id)) {
            GdtAdHandler.load(slot, listener, null, "", timeout, true);
        } else if ("tt".equals(id)) {
            TtAdHandler.load(slot, listener, null, "", timeout, true);
        } else if ("ks".equals(id)) {
            // The ks handler gets no timeout.
            KsAdHandler.load(slot, listener, null, "", true);
        } else if ("noah".equals(id)) {
            NoahAdHandler.load(slot, listener, null, "", timeout, true);
        } else if ("ssp".equals(id)) {
            SspAdHandler.load(slot, listener, null, "", timeout, true);
        } else if ("smb".equals(id)) {
            SmbAdHandler.loadSplashAd(slot, listener, null, "", timeout, true);
        } else if ("gm".equals(id)) {
            GromoreAdHelper.loadSplashAd(slot, listener, null, "", timeout, true);
        } else if ("mep".equals(id)) {
            MepAdManager.loadSplashAd(slot, listener, null, "", timeout, true);
        } else {
            listener.onError(-1, id);
        }
    }

    static void loadRetrySplashAd(UnionAdSlot slot, So so, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        // A one-entry SplashWaterfall, so each waterfall entry of a splash loads on its own task,
        // side by side with the bidding sources.
        new SplashWaterfall(slot, new ArrayList<>(Collections.singletonList(so)), listener, timeout).onLoadFailed("");
    }

    /** Every source answered: pick now (a later completion only sends loss notices, as cancelled is set then). */
    static void onSplashResult(AdCacheStore store, long slotId, UnionSplashAd.UnionSplashAdListener listener,
                               int total, int completed) {
        // Only the current wait's listener triggers the pick. A count below total, or a superseded
        // listener, does nothing.
        if (completed >= total && listener == store.splashListener) {
            // Posted to timeoutHandler so that finishSplashWait's removeCallbacksAndMessages can
            // drop it too.
            store.timeoutHandler.post(new SplashDelayedFetchTask(store, slotId, listener));
        }
    }

    static void finishSplashWait(AdCacheStore store) {
        store.cancelled = true;
        // Also removes the pending timeout fetch, so it cannot answer after the wait has ended.
        store.timeoutHandler.removeCallbacksAndMessages(null);
    }

    // ---- interaction, feed, banner ----

    private boolean serveInteraction(long id, UnionInteractionAd.UnionInteractionAdListener listener) {
        UnionInteractionAd ad = AdCacheSelector.getInteractionAd(id);
        if (ad == null) return false;
        // Removed from every cache before the host sees it, so no later call serves the same ad.
        consume(ad);
        listener.onLoad(new ArrayList<>(Collections.singletonList(ad)));
        // The count is reset and the next bidding load starts, carrying the served ad's waterfall
        // sort.
        retryTimes.remove(id);
        processNextInteractionLoad(id, ad.getWfSort());
        executor.execute(new InteractionAppendTask(slots.get(id)));
        return true;
    }

    private void walkInteraction(final UnionAdSlot slot, final List<So> wf,
                                 final UnionInteractionAd.UnionInteractionAdListener listener) {
        final long id = slot.getSlotId();
        if (wf.isEmpty()) {
            // With the waterfall used up, a bidding ad that arrived in the meantime can still
            // answer.
            if (!serveInteraction(id, listener)) listener.onError(-1, "no ad");
            return;
        }
        // Takes the front of the caller's copy. Each failure recurses with the shortened list.
        So so = wf.remove(0);
        loadInteractionEntry(entry(slot, so), so.getId(), new UnionInteractionAd.UnionInteractionAdListener() {
            @Override
            public void onLoad(List<UnionInteractionAd> ads) {
                // Goes to the fallback map. serveInteraction then picks among both maps, which can
                // serve a cached bidding ad instead of this one.
                keep(interactionFallbackAds, id, ads);
                if (!serveInteraction(id, listener)) listener.onError(-1, "no ad");
            }

            @Override
            public void onError(int code, String message) {
                walkInteraction(slot, wf, listener);
            }
        }, false);
    }

    /** Loads the slot's next bidding source into interactionCache while its loads stay under the retry count. */
    public void processNextInteractionLoad(long slotId, String wfSort) {
        UnionAdSlot slot = slots.get(slotId);
        List<Bso> bso = AdTool.getAdTool().getAdxManager().getBsoList(slotId);
        Integer n = retryTimes.get(slotId);
        // No load when the slot was never stored, has no bidding sources, already has a load out,
        // or has reached its retry count.
        if (slot == null || bso == null || bso.isEmpty() || Boolean.TRUE.equals(loadingMap.get(slotId))
                || n != null && n >= AdTool.getAdTool().getAdxManager().getRetryCount(slotId)) {
            return;
        }
        n = n == null ? 0 : n;
        retryTimes.put(slotId, n + 1);
        // Blocks another load of this slot while this one is out.
        loadingMap.put(slotId, true);
        // Sources are taken in turn by load count. With three sources, loads 0, 1, 2 and 3 use
        // sources 0, 1, 2 and 0.
        Bso b = bso.get(n % bso.size());
        UnionAdSlot s = bid(slot, b);
        loadInteractionEntry(s, b.getId(), new InteractionLoadListener(this, s, slotId), true);
    }

    /** Loads one waterfall entry or bidding source of an interstitial slot through its network's handler. */
    private static void loadInteractionEntry(UnionAdSlot s, String id,
                                             final UnionInteractionAd.UnionInteractionAdListener next, boolean silent) {
        // Sigmob's, PTG's and TopOn's interstitials answer as full-screen ads.
        AdRequest request = AdRequest.create(silent, null, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
            @Override
            public void onLoad(UnionFullScreenVideoAd ad) {
                // The full-screen ad is passed on cast to UnionInteractionAd, in a one-item list.
                next.onLoad(new ArrayList<>(Collections.singletonList((UnionInteractionAd) ad)));
            }

            @Override
            public void onError(int code, String message) {
                next.onError(code, message);
            }
        }, null, "");
        // The request is used only by the smb, mep and tpo branches. The others call the
        // interstitial listener directly.
        if ("gdt".equals(id)) {
            GdtAdHandler.load(s, next, null, "", silent);
        } else if ("tt".equals(id)) {
            TtAdHandler.load(s, next, null, "", silent);
        } else if ("ks".equals(id)) {
            KsAdHandler.load(s, next, null, "", silent);
        } else if ("ssp".equals(id)) {
            SspAdHandler.load(s, next, null, "", silent);
        } else if ("smb".equals(id)) {
            SmbAdHandler.loadInterstitial(s, request);
        } else if ("mep".equals(id)) {
            MepAdManager.loadInteractionAd(s, request);
        } else if ("tpo".equals(id)) {
            TpoAdHandler.loadFullScreenAd(s, request);
        } else {
            // An unknown network fails with its id as the message, so a walk moves on to the next
            // entry.
            next.onError(-1, id);
        }
    }

    /** Walks the waterfall until a network fills; its ads go to feedFallbackAds, a listener gets them selected. */
    void walkFeed(final UnionAdSlot slot, final List<So> wf, final UnionFeedAd.UnionFeedAdListener listener) {
        if (wf.isEmpty()) {
            if (listener != null) listener.onError(-1, "no ad");
            return;
        }
        So so = wf.remove(0);
        UnionFeedAd.UnionFeedAdListener next = new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                // The loaded ads join feedFallbackAds, and the listener gets a selection over all
                // the caches up to the ad count, which need not be the ads just loaded.
                keep(feedFallbackAds, slot.getSlotId(), ads);
                if (listener != null) listener.onLoad(AdCacheSelector.getFeedAds(slot.getSlotId(), slot.getAdCount()));
            }

            @Override
            public void onError(int code, String message) {
                walkFeed(slot, wf, listener);
            }
        };
        // A null listener means a preload, so the load runs silently.
        loadFeedEntry(entry(slot, so), so.getId(), next, listener == null);
    }

    /** Loads one waterfall entry or bidding source of a feed slot through its network's handler. */
    private static void loadFeedEntry(UnionAdSlot s, String id, UnionFeedAd.UnionFeedAdListener next, boolean silent) {
        if ("gdt".equals(id)) {
            GdtAdHandler.loadFeedAd(s, next, null, "", silent);
        } else if ("tt".equals(id)) {
            TtAdHandler.loadFeedAd(s, next, null, "", silent);
        } else if ("ks".equals(id)) {
            KsAdHandler.loadFeedAd(s, next, null, "", silent);
        } else if ("ssp".equals(id)) {
            SspAdHandler.loadFeedAd(s, next, null, "", silent);
        } else if ("noah".equals(id)) {
            NoahAdHandler.loadFeedAd(s, next, null, "", silent);
        } else if ("smb".equals(id)) {
            SmbAdHandler.loadFeedAd(s, next, null, "", silent);
        } else {
            // An unknown network fails, so walkFeed moves on to the next entry.
            next.onError(-1, id);
        }
    }

    private boolean serveBanner(long id, UnionBannerAd.UnionBannerAdListener listener) {
        UnionBannerAd ad = AdCacheSelector.getBannerAd(id);
        if (ad == null) return false;
        // Consumed before the host gets it, as in serveInteraction.
        consume(ad);
        listener.onLoad(ad);
        return true;
    }

    // ---- helpers ----

    /** A copy of the slot's waterfall, empty when it has none. */
    static List<So> waterfall(long slotId) {
        List<So> wf = WaterfallHelper.getWaterfall(slotId);
        // A copy, so the walks' remove(0) calls never shorten WaterfallHelper's list.
        return wf == null ? new ArrayList<>() : new ArrayList<>(wf);
    }

    static UnionAdSlot slot(long slotId) {
        // A fresh one-ad slot with the type the ADX manager configures, for slots the host never
        // passed in.
        return new UnionAdSlot.Builder().setSlotId(slotId)
                .setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(slotId)).setAdCount(1).build();
    }

    /** A copy of the slot set up to load one waterfall entry. */
    static UnionAdSlot entry(UnionAdSlot slot, So so) {
        UnionAdSlot s = slot.clone();
        s.setUnitId(so.getSi());
        // Switch "1" marks a waterfall load, where bid uses "2". The entry's position becomes its
        // sort, so position 3 gives "3".
        s.setWf_switch("1");
        s.setWf_sort("" + so.getPos());
        s.setCpm(so.getCpm());
        s.setValid_time(so.getVt());
        return s;
    }

    /** A copy of the slot set up to load one bidding source. */
    static UnionAdSlot bid(UnionAdSlot slot, Bso b) {
        UnionAdSlot s = slot.clone();
        // Unlike entry, no cpm or sort is set for a bidding source.
        s.setWf_switch("2");
        s.setUnitId(b.getSi());
        s.setValid_time(b.getVt());
        return s;
    }

    /**
     * Appends the ads, then re-sorts the whole list with ComparatorSort, so the selectors always
     * read a sorted list. Duplicates are kept.
     */
    static <T> void keep(Map<Long, List<T>> map, long slotId, List<T> ads) {
        List<T> list = map.computeIfAbsent(slotId, k -> new ArrayList<>());
        list.addAll(ads);
        Collections.sort(list, new ComparatorSort());
    }

    /** A served ad leaves every cache list (the selectors leave cached winners in place). */
    static void consume(Object ad) {
        // Removes every entry equal to the served ad, duplicates included. The splash, feed and
        // draw maps are not touched.
        for (Map<Long, List> map : new Map[]{rewardAds, rewardMergedAds, fullScreenAds, interactionAds,
                interactionFallbackAds, BannerAdStore.bannerAds, BannerAdStore.bannerFallbackAds}) {
            for (List list : map.values()) list.removeAll(Collections.singleton(ad));
        }
    }

    /** Passes on the first answer only; with a slot id, a reward ad is kept in waterfallCache first. */
    static final class Reply implements UnionRewardVideoAd.UnionRewardVideoAdListener,
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener {
        final long slotId;
        final UnionRewardVideoAd.UnionRewardVideoAdListener rl;
        final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fl;
        /**
         * Set by the first answer; every later answer is dropped.
         */
        final AtomicBoolean done = new AtomicBoolean();
        Object ad;

        Reply(long slotId, UnionRewardVideoAd.UnionRewardVideoAdListener rl,
              UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fl) {
            this.slotId = slotId;
            this.rl = rl;
            this.fl = fl;
        }

        @Override
        public void onLoad(UnionRewardVideoAd a) {
            // getAndSet tests and marks in one step, so when two threads answer at once only one
            // gets through.
            if (done.getAndSet(true)) return;
            ad = a;
            // Cached before rl hears of it, so rl can already select it from the cache, as
            // loadRewardVideo's listener does.
            if (slotId > 0) keep(waterfallCache, slotId, Collections.singletonList(a));
            rl.onLoad(a);
            // A listener that cached it too (rewardCache is the same map) has left it twice.
            List<UnionRewardVideoAd> list = waterfallCache.get(slotId);
            if (list != null && list.indexOf(a) != list.lastIndexOf(a)) list.remove(a);
        }

        @Override
        public void onLoad(UnionFullScreenVideoAd a) {
            // Without a full-screen listener the reward call ends in finish()'s error.
            if (fl == null || done.getAndSet(true)) return;
            // Kept so that finish can consume the served ad.
            ad = a;
            fl.onLoad(a);
        }

        @Override
        public void onError(int code, String message) {
            if (done.getAndSet(true)) return;
            // rl takes the error when it is present; otherwise fl does.
            if (rl != null) {
                rl.onError(code, message);
            } else {
                fl.onError(code, message);
            }
        }

        /** After a selection: the served ad leaves the caches, or an error when nothing answered. */
        void finish() {
            // done means some answer has gone out, and the ad that answer carried, if any, is
            // consumed.
            if (done.get()) {
                consume(ad);
            } else {
                onError(-1, "no ad");
            }
        }
    }
}
