/*
 * Holds the steps that every network handler shares, so all networks report and answer their loads
 * the same way. A fill builds its AdRecord from the slot in filled, and an error goes through
 * failed, which prefers an unfinished fallback handler and otherwise calls answer. Reward and
 * full-screen loads go through loaded, which adds the duplicate drop and the split between silent
 * and shown loads. answer dispatches on the listener's runtime type, and Load bundles one load's
 * context for SDK listener subclasses. Events forwards a shown ad's events to the reports and to
 * its wrapper's listener, and bid prices and sends bidding notices with their reports.
 */
package com.lannevel.union.sdk.ads;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.BiddingReportBuilder;
import com.lannevel.union.sdk.cache.RewardTypeConfig;
import com.lannevel.union.sdk.cache.VideoAdLoads;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.FeedDialogUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The steps that the network handlers share: the record from the slot, the answer to a load through
 * the listener or the fallback handler, the show events, and the prices and notices of bidding.
 */
final class NetworkLoads {

    /**
     * The slot's waterfall settings on a new record, with the load time; with wf_switch "2" the
     * price is the ad's own ecpm (cents), e.g. 1234 gives cpm "12.34". The fill is reported.
     */
    static AdRecord filled(AdRecord adInfo, UnionAdSlot slot, String origin, int ecpm) {
        adInfo.origin = origin;
        adInfo.appInfo = slot.getAppInfo();
        adInfo.webInfo = slot.getWebInfo();
        // By default the price is the slot's configured cpm, which is kept unless wf_switch is
        // "2".
        adInfo.cpm = slot.getCpm();
        if ("2".equals(slot.getWf_switch())) {
            adInfo.ecpm = ecpm;
            // The ecpm is in cents, so 1234 gives 12.34. String.format follows the default locale,
            // which may print "12,34"; the replace turns that back into "12.34" so that
            // Double.parseDouble in priceOf can read it.
            adInfo.cpm = String.format("%.2f", ecpm / 100.0F).replace(",", ".");
        }
        adInfo.wfSwitch = slot.getWf_switch();
        adInfo.wfSort = slot.getWf_sort();
        adInfo.validTime = slot.getValid_time();
        adInfo.retryCount = slot.getRty_cn();
        adInfo.reqCount = slot.getReq_count();
        adInfo.isForce = slot.isIs_force();
        adInfo.extraInfo = slot.getAd_online_staus();
        // The load time goes with the fill only.
        adInfo.startTime = System.currentTimeMillis() - slot.getStartFetchTime();
        AdEventReporter.reportFill(adInfo);
        adInfo.startTime = 0;
        return adInfo;
    }

    /**
     * A failed load: reported unless silent; a fallback handler not yet finished loads its next network
     * unless it takes the error, else the listener (any kind, see answer) gets it.
     */
    static void failed(String source, UnionAdSlot slot, AdFallbackHandler handler, boolean silent, Object listener,
                       int code, String msg) {
        // A null slot, as from Load.start, skips this report. Otherwise the error goes under 60007
        // with the text "code:msg", e.g. code 40003 and "no fill" give "40003:no fill".
        if (slot != null && !silent) AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + msg);
        // The listener is answered only when no handler is waiting: either there is none or it has
        // already finished.
        if (handler != null && !handler.isFinished()) {
            // onError returns true when the handler takes the error itself; false makes it move on
            // to its next network through onLoadFailed(source).
            if (!handler.onError(code, msg)) handler.onLoadFailed(source);
        } else {
            // A null ad makes answer call the listener's onError. A listener of no known type, or
            // a null one, hears nothing.
            answer(listener, null, code, msg);
        }
    }

    /** A failed reward or full-screen load of a request. */
    static void failed(String source, UnionAdSlot slot, AdRequest request, boolean reward, int code, String msg) {
        // The reward flag chooses the listener, while the fallback handler and the silent flag
        // come from the request.
        failed(source, slot, request.fallbackHandler, request.silent,
                reward ? request.rewardListener : request.fullScreenListener, code, msg);
    }

    /**
     * A loaded reward (a UnionRewardVideoAd) or full-screen ad. A silent load drops a duplicate of
     * an ad already cached (60007 to the fallback handler) and hands the ad to the fallback handler;
     * otherwise the ad is shown to the slot and goes to the request's listener.
     */
    static void loaded(String source, UnionAdSlot slot, AdRequest request, AdRecord adInfo, int ecpm,
                       boolean duplicate, Object ad) {
        // The kind is read from the ad itself: any UnionRewardVideoAd answers the reward listener,
        // and every other ad the full-screen listener.
        boolean reward = ad instanceof UnionRewardVideoAd;
        // Duplicates are dropped only on silent loads; a request that is not silent keeps its ad
        // even if the cache holds the same one. A dropped duplicate reports fill-same instead of a
        // fill, and failed then lets an unfinished fallback handler move on.
        if (request.silent && duplicate) {
            AdEventReporter.reportFillSame(adInfo);
            failed(source, slot, request, reward, 60007, source + " ad already cached");
            return;
        }
        // filled runs only after the duplicate check, so a dropped duplicate never gets a fill
        // report.
        filled(adInfo, slot, request.origin, ecpm);
        if (!request.silent) {
            // Only loads that are not silent report a show right after their fill.
            AdEventReporter.reportShow(adInfo);
        }
        // A silent load with no fallback handler still answers the listener, and so does every
        // load that is not silent, even one with a handler.
        if (request.fallbackHandler != null && request.silent) {
            request.fallbackHandler.onAdLoaded(ad);
        } else {
            answer(reward ? request.rewardListener : request.fullScreenListener, ad, 0, null);
        }
    }

    /** The ad, or with none the error, to the listener of its kind (a full-screen ad never as a reward). */
    @SuppressWarnings("unchecked")
    static void answer(Object l, Object ad, int code, String msg) {
        // The branches are tried in order, so a listener that implements several interfaces is
        // answered by the first one that matches.
        if (l instanceof UnionSplashAd.UnionSplashAdListener) {
            UnionSplashAd.UnionSplashAdListener s = (UnionSplashAd.UnionSplashAdListener) l;
            if (ad == null) s.onError(code, msg); else s.onLoad((UnionSplashAd) ad);
        } else if (l instanceof UnionRewardVideoAd.UnionRewardVideoAdListener && !(ad instanceof UnionFullScreenVideoAd)) {
            // This branch is reached only when the ad is not a UnionFullScreenVideoAd (null
            // included). A listener that is both a reward and a full-screen listener therefore
            // gets a full-screen ad through the next branch.
            UnionRewardVideoAd.UnionRewardVideoAdListener s = (UnionRewardVideoAd.UnionRewardVideoAdListener) l;
            if (ad == null) s.onError(code, msg); else s.onLoad((UnionRewardVideoAd) ad);
        } else if (l instanceof UnionFullScreenVideoAd.UnionFullScreenVideoAdListener) {
            UnionFullScreenVideoAd.UnionFullScreenVideoAdListener s = (UnionFullScreenVideoAd.UnionFullScreenVideoAdListener) l;
            if (ad == null) s.onError(code, msg); else s.onLoad((UnionFullScreenVideoAd) ad);
        } else if (l instanceof UnionInteractionAd.UnionInteractionAdListener) {
            // A list the cache may add to.
            UnionInteractionAd.UnionInteractionAdListener s = (UnionInteractionAd.UnionInteractionAdListener) l;
            if (ad == null) s.onError(code, msg); else s.onLoad(new ArrayList<>(Collections.singletonList((UnionInteractionAd) ad)));
        } else if (l instanceof UnionDrawVideoAd.UnionDrawVideoAdListener) {
            UnionDrawVideoAd.UnionDrawVideoAdListener s = (UnionDrawVideoAd.UnionDrawVideoAdListener) l;
            // For draw and feed listeners the ad must be the List itself, as the handlers build
            // it, not a single ad.
            if (ad == null) s.onError(code, msg); else s.onLoad((List<UnionDrawVideoAd>) ad);
        } else if (l instanceof UnionFeedAd.UnionFeedAdListener) {
            UnionFeedAd.UnionFeedAdListener s = (UnionFeedAd.UnionFeedAdListener) l;
            if (ad == null) s.onError(code, msg); else s.onLoad((List<UnionFeedAd>) ad);
        } else if (l instanceof UnionBannerAd.UnionBannerAdListener) {
            UnionBannerAd.UnionBannerAdListener s = (UnionBannerAd.UnionBannerAdListener) l;
            if (ad == null) s.onError(code, msg); else s.onLoad((UnionBannerAd) ad);
        }
    }

    /**
     * Only these four kinds yield a record; any other object, or null, gives null.
     */
    static AdRecord infoOf(Object ad) {
        if (ad instanceof UnionSplashAd) return ((UnionSplashAd) ad).getAdInfo();
        if (ad instanceof UnionFeedAd) return ((UnionFeedAd) ad).getAdInfo();
        if (ad instanceof UnionRewardVideoAd) return ((UnionRewardVideoAd) ad).getAdInfo();
        if (ad instanceof UnionFullScreenVideoAd) return ((UnionFullScreenVideoAd) ad).getAdInfo();
        return null;
    }

    /** The other ad's price in cents: its cpm, else the base cpm, else the slot's average cpm. */
    static double priceOf(long slotId, AdRecord other) {
        // With a record, its cpm text is parsed and scaled to cents, e.g. "12.34" gives 1234.0,
        // and text that Double.parseDouble cannot read throws, which bid catches. Without a
        // record, AdCacheChecker's base cpm is used.
        double price = other != null ? Double.parseDouble(other.cpm) * 100 : AdCacheChecker.getBaseCpm() * 100;
        // A zero or negative result, e.g. from a cpm of "0", falls back to the slot's average cpm,
        // also scaled to cents.
        return price > 0 ? price : AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
    }

    /**
     * The second price (cents) of a served reward ad: the loser's cpm times 100 (its slot's lowest
     * cpm when the cpm is "1"), or the bidding report's when that names a source, which is also
     * written onto the loser; with no loser, the slot's average cpm.
     */
    static double rewardPrice(String source, long slotId, UnionRewardVideoAd served, UnionRewardVideoAd loser) {
        // With no loser, or a loser without a record, the win is priced at the slot's average cpm,
        // e.g. 5.2 gives 520.
        if (loser == null || loser.getAdInfo() == null) {
            return AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100;
        }
        AdRecord lost = loser.getAdInfo();
        // A cpm of "1" is replaced by the lowest cpm of the loser's own slot (lost.slotId, not
        // slotId). Any other text is parsed directly, e.g. "8.5" gives 850.
        double price = Double.parseDouble("1".equals(lost.cpm)
                ? String.valueOf(AdTool.getAdTool().getAdxManager().getLowestCpm(lost.slotId)) : lost.cpm) * 100;
        BiddingReportData report = BiddingReportBuilder.buildWinReport(source, served, loser);
        // The report overrides the price only when it names a source. It then also writes the
        // floor price back in whole units, e.g. a report cpm of 9.0 gives 900.0 and floorPrice
        // "9.0", and puts the report's source into costPrice.
        if (!TextUtils.isEmpty(report.getSource())) {
            price = report.getReportCpm() * 100;
            lost.floorPrice = price / 100 + "";
            lost.costPrice = report.getSource();
        }
        return price;
    }

    // The second price (cents) of a win: a reward's from the bidding report, else the other ad's.
    static double secondPrice(String source, long slotId, Object winner, Object loser) {
        // Only a reward winner uses the bidding report. A loser that is not a reward ad is treated
        // as absent and gives the slot's average cpm.
        if (winner instanceof UnionRewardVideoAd) {
            return rewardPrice(source, slotId, (UnionRewardVideoAd) winner,
                    loser instanceof UnionRewardVideoAd ? (UnionRewardVideoAd) loser : null);
        }
        return priceOf(slotId, infoOf(loser));
    }

    /** A bidding notice to the SDK's ad: the price (cents) and the winner's network. */
    interface Notice {
        void send(double price, String winner);
    }

    /**
     * A win notice (the second price) or loss notice (the winner's price and network) to the own ad,
     * then the bidding report; a failure is reported instead.
     */
    static void bid(String source, long slotId, Object winner, Object loser, boolean win, Notice notice) {
        String event = win ? "third_bidding_win" : "third_bidding_loss";
        try {
            AdRecord w = infoOf(winner);
            // The notice is sent before the report, so an exception from pricing or from the SDK's
            // notify skips the bidding report and sends the error report instead. A win sends the
            // second price taken from the loser, and a loss sends the winner's own price. The
            // network name is always the winner's adSource, or "" for an unknown winner.
            notice.send(win ? secondPrice(source, slotId, winner, loser) : priceOf(slotId, w), w == null ? "" : w.adSource);
            AdEventReporter.reportThirdBidding(source, slotId, w, loser, event);
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError(source, slotId, event, e.getLocalizedMessage());
        }
    }

    /** One load of a network: its slot, who hears of the result, and how; onError serves the SDKs' listeners. */
    static class Load {
        final String source;
        final UnionAdSlot slot;
        /**
         * The listener may be any type that answer knows; results and errors are routed by its
         * runtime type.
         */
        final Object listener;
        final AdFallbackHandler handler;
        final String origin;
        final boolean silent;
        // A request's (reward or full-screen) load, which answers through NetworkLoads.loaded; else null.
        final AdRequest request;

        Load(String source, UnionAdSlot slot, Object listener, AdFallbackHandler handler, String origin, boolean silent) {
            // Loads made straight from a listener carry no request, so request stays null.
            this(source, slot, listener, handler, origin, silent, null);
        }

        Load(String source, UnionAdSlot slot, AdRequest request, Object listener) {
            // The listener is passed apart from the request because a request holds both a reward
            // and a full-screen listener.
            this(source, slot, listener, request.fallbackHandler, request.origin, request.silent, request);
        }

        private Load(String source, UnionAdSlot slot, Object listener, AdFallbackHandler handler, String origin,
                     boolean silent, AdRequest request) {
            this.source = source;
            this.slot = slot;
            this.listener = listener;
            this.handler = handler;
            this.origin = origin;
            this.silent = silent;
            this.request = request;
        }

        // False once a load without a slot has been answered; else the slot is put down as requested.
        boolean start() {
            // A missing slot is answered at once: error 60001 is reported unless silent, and
            // onError passes the null slot to failed, which then adds no slot error report.
            if (slot == null) {
                if (!silent) AdEventReporter.reportError(0, source, 60001, "");
                onError(60001, "请求" + source + "广告错误");
                return false;
            }
            // The slot is registered only once it is known to exist, and true tells the caller to
            // go on with the SDK load.
            AdEventReporter.cacheSlotForUnion(slot, source, silent);
            return true;
        }

        // The slot's fields on the record, the fill reported.
        AdRecord fill(AdRecord r, int price) {
            return filled(r, slot, origin, price);
        }

        void loaded(Object ad) {
            // This answers the listener directly, without the duplicate drop or the fallback
            // handler that FullScreenLoad's loaded goes through.
            answer(listener, ad, 0, null);
        }

        public void onError(int code, String msg) {
            // This method is public so that a subclass implementing an SDK listener's onError(int,
            // String), such as KsLoadListener, inherits it as that implementation.
            failed(source, slot, handler, silent, listener, code, msg);
        }
    }

    /** The show events of a loaded reward, splash or full-screen ad: reported, then passed to its wrapper's listener. */
    static final class Events {
        /**
         * The wrapper type of the ad decides which listener gets each event. Its record comes from
         * infoOf and may be null.
         */
        final Object ad;
        /**
         * show sets this, and close reads it for the exposure time and the reward-time check; it
         * stays 0 if close comes without show.
         */
        long showTime;
        /**
         * This flag keeps the download-start report and the install watch to once per Events
         * instance.
         */
        boolean clicked;

        Events(Object ad) {
            this.ad = ad;
        }

        void show() {
            showTime = System.currentTimeMillis();
            AdEventReporter.reportImpress(infoOf(ad));
            // Only the accessor matching the wrapper type returns non-null, so at most one of
            // these calls runs; a splash listener is given a null view.
            if (reward() != null) reward().onAdShow();
            if (splash() != null) splash().onAdShow(null);
            if (full() != null) full().onAdShow();
        }

        void click() {
            AdRecord r = infoOf(ad);
            AdEventReporter.reportClick(r);
            if (splash() != null) splash().onAdClick(null);
            // The first click on an app ad starts its download: the install is watched.
            if (r != null && r.isApp && !clicked) {
                clicked = true;
                AdEventReporter.reportDownloadStart(r);
                AppInstallMonitor.watch(r.packageName, r);
            }
        }

        void complete() {
            AdEventReporter.reportComplete(infoOf(ad));
            if (reward() != null) reward().onVideoComplete();
        }

        void reward(boolean verify) {
            AdEventReporter.reportRewardVerify(infoOf(ad), verify);
            // The reward type is 2 when RewardTypeConfig.useRewardTypeTwo is set, otherwise 1, and
            // an amount of 0 and a name of "" are always passed.
            if (reward() != null) reward().onRewardVerify(verify, RewardTypeConfig.useRewardTypeTwo ? 2 : 1, 0, "");
        }

        // A splash's end is its time over; a video's close ends its exposure.
        void close() {
            AdRecord r = infoOf(ad);
            // A splash ends without close or exposure-time reports, and it returns before
            // VideoAdLoads is told and the keyboard check is stopped.
            if (ad instanceof SplashAdWrapper) {
                AdEventReporter.reportTimeOver(r);
                if (splash() != null) splash().onAdTimeOver();
                return;
            }
            AdEventReporter.reportClose(r);
            // The exposure time is the time since show, e.g. an ad shown at 10000 ms and closed at
            // 25000 ms gives 15000 ms.
            AdEventReporter.reportExposureTime(r, System.currentTimeMillis() - showTime);
            if (ad instanceof RewardVideoAdImpl) {
                // The reward close goes through FeedDialogUtils together with the record, and the
                // listener passed may be null.
                FeedDialogUtils.notifyRewardAdClose(reward(), r);
            } else if (full() != null) {
                // The reward is decided by the time on screen, as the other full-screen closes do.
                full().onRewardVerify(AdCacheHelper.isRewardTimeReached(r, System.currentTimeMillis() - showTime), 0, "");
                // onRewardVerify comes before onAdClose, so the listener already knows the reward
                // result when it sees the close.
                full().onAdClose();
            }
            // These two steps run for reward and full-screen closes alike.
            VideoAdLoads.reportClosed(r);
            SoftKeyboardUtil.getInstance().stopCheckKeyboardStatus();
        }

        UnionRewardVideoAd.UnionRewardAdInteractionListener reward() {
            // This returns null unless the ad is the matching wrapper type, which is how each
            // event method skips the other kinds.
            return ad instanceof RewardVideoAdImpl ? ((RewardVideoAdImpl) ad).getAdInteractionListener() : null;
        }

        UnionSplashAd.InteractionListener splash() {
            return ad instanceof SplashAdWrapper ? ((SplashAdWrapper) ad).getInteractionListener() : null;
        }

        UnionFullScreenVideoAd.UnionFullScreenAdInteractionListener full() {
            return ad instanceof MultiSourceAdWrapper ? ((MultiSourceAdWrapper) ad).getAdInteractionListener() : null;
        }
    }
}
