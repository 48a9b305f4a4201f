/*
 * Connects the union ad layer to the PtgAdSdk library for the "mep" source. initSdk starts the SDK
 * from a "mediaId&mediaSecret" string. The load methods turn a UnionAdSlot into an SDK AdSlot and
 * wrap the first returned ad in a union wrapper, and the show methods display a ready ad or report
 * that it was not shown. After an auction, reportBidWin and reportBidLoss pass a price scaled by
 * 100 back to the wrapped SDK ad and log the outcome through AdEventReporter. The static sdkInited
 * flag is set only by the SDK's init success callback and gates every load, so init must succeed
 * before any request reaches the SDK.
 */
package com.lannevel.union.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adapter.AdFallbackHandler;
import com.lannevel.union.sdk.cache.AdCacheChecker;
import com.lannevel.union.sdk.cache.BiddingReportBuilder;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.MultiSourceAdWrapper;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.feed.SplashAdWrapper;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ExtraParamsUtils;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.PtgSDKConfig;
import com.ptg.adsdk.lib.interf.PtgCustomController;
import com.ptg.adsdk.lib.interf.PtgInteractionAd;
import com.ptg.adsdk.lib.interf.PtgRewardVideoAd;
import com.ptg.adsdk.lib.interf.PtgSplashAd;
import com.ptg.adsdk.lib.model.AdBidLossReason;
import com.ptg.adsdk.lib.model.AdSlot;
import com.ptg.adsdk.lib.model.PtgAdLoadType;
import com.ptg.adsdk.lib.provider.PtgAdNative;

import java.util.List;

/**
 * Holds only static fields and static methods, so the two fields below are shared by every call
 * made through this class.
 */
public final class MepAdManager {

    /**
     * Becomes true only inside the PtgAdSdk init success callback, so it stays false while init is
     * pending or after init fails; every load method checks it before building a request.
     */
    private static boolean sdkInited = false;
    /**
     * Set by initSdk from the first part of params and passed to ExtraParamsUtils as media extra
     * for interstitial and reward requests.
     */
    private static String mediaId;

    //上报竞价结果 winnerAd为竞价成功的广告源，或者为null表示所有广告源竞价失败。
    public static void reportBidLoss(long slotId, Object winnerAd, Object loser) {
        // Any exception in the branches below, such as a cpm string that Double.parseDouble cannot
        // read or a failed cast, is caught and reported as a third_bidding_loss error instead of
        // reaching the caller.
        try {
            boolean isRewardLoser = loser instanceof UnionRewardVideoAd;
            // Default winner channel code, kept when no winner record is found; adnToCode also
            // returns this value for sources it does not match.
            String bid_win_channel = "904";
            // Splash and full-screen losers are handled here only when neither side is a reward
            // ad; if either side is a reward ad, the reward branch below is taken instead.
            if (!isRewardLoser && !(winnerAd instanceof UnionRewardVideoAd)) {
                AdRecord winner = null;
                if (loser instanceof UnionSplashAd) { //本方竞价失败，三方赢
                    final SplashAdWrapper self = (SplashAdWrapper) loser;
                    final PtgSplashAd mepAd = self.ptgSplashAd;
                    // With no SDK ad there is nothing to notify, so the method returns without any
                    // report.
                    if(mepAd == null) return;

                    final double winPrice;
                    // The winner's own cpm is used when it is a splash ad with a record; otherwise
                    // the slot's average cpm from the adx manager is used. Either way the price is
                    // multiplied by 100, so a winner cpm of "12.5" gives 1250.0.
                    if (winnerAd instanceof UnionSplashAd && ((UnionSplashAd) winnerAd).getAdInfo() != null) {
                        winner = ((UnionSplashAd) winnerAd).getAdInfo();
                        winPrice = Double.parseDouble(winner.cpm) * 100.0;
                        bid_win_channel = adnToCode(winner.adSource);
                    } else {
                        winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }

                    AdBidLossReason adBidLossReason = new AdBidLossReason();
                    // The same loss code "1002" is sent in every branch of this method.
                    adBidLossReason.setLossCode("1002");
                    adBidLossReason.setWinPrice(winPrice);
                    adBidLossReason.setWinAdnId(bid_win_channel);   //竞价成功的广告平台标识
                    mepAd.notifyBidLoss(adBidLossReason);
                    // winner stays null when the average cpm was used, so the report then carries
                    // no winner record.
                    AdEventReporter.reportThirdBidding("mep", slotId, winner, loser, "third_bidding_loss");
                    return;
                }

                // Follows the splash steps for full-screen ads wrapped in MultiSourceAdWrapper,
                // notifying the wrapper's interaction ad.
                if (loser instanceof UnionFullScreenVideoAd) { //本方竞价失败，三方赢
                    final MultiSourceAdWrapper self = (MultiSourceAdWrapper) loser;
                    final PtgInteractionAd mepAd = self.ptgAd;
                    if(mepAd == null) return;

                    final double winPrice;
                    if (winnerAd instanceof UnionFullScreenVideoAd && ((UnionFullScreenVideoAd) winnerAd).getAdInfo() != null) {
                        winner = ((UnionFullScreenVideoAd) winnerAd).getAdInfo();
                        winPrice = Double.parseDouble(winner.cpm) * 100.0;
                        bid_win_channel = adnToCode(winner.adSource);
                    } else {
                        winPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                    }

                    AdBidLossReason adBidLossReason = new AdBidLossReason();
                    adBidLossReason.setLossCode("1002");
                    adBidLossReason.setWinPrice(winPrice);
                    adBidLossReason.setWinAdnId(bid_win_channel);   //竞价成功的广告平台标识
                    mepAd.notifyBidLoss(adBidLossReason);
                    AdEventReporter.reportThirdBidding("mep", slotId, winner, loser, "third_bidding_loss");
                }
            } else {
                // Taken when a reward ad with a record won; the loser must be a RewardVideoAdImpl
                // so that its SDK reward ad can be notified.
                if (winnerAd != null && ((UnionRewardVideoAd) winnerAd).getAdInfo() != null && loser instanceof RewardVideoAdImpl) { //本方竞价失败，三方赢
                    final RewardVideoAdImpl lossAd = (RewardVideoAdImpl) loser;
                    final PtgRewardVideoAd mepAd = lossAd.mepAd;
                    if(mepAd == null) return;

                    final UnionRewardVideoAd winAd = (UnionRewardVideoAd) winnerAd;
                    final int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(winAd.getAdInfo().slotId);
                    // A winner cpm of exactly "1" is replaced by the lowest cpm configured for the
                    // winner's slot before scaling: cpm "1" with lowestCpm 5 gives 500.0, while
                    // cpm "8.3" gives 830.0.
                    double winPrice = Double.parseDouble("1".equals(winAd.getAdInfo().cpm) ? String.valueOf(lowestCpm) : winAd.getAdInfo().cpm) * 100.0;

                    //统一上报参考，上报准备
                    BiddingReportData biddingReportData = BiddingReportBuilder.buildForLoss("mep", winAd, lossAd);
                    // When the report builder returns a source, its report cpm overrides the price
                    // above and is written back onto the loser's record: a report cpm of 6.2 gives
                    // winPrice 620.0 and floorPrice "6.2", with costPrice set to the source.
                    if (!TextUtils.isEmpty(biddingReportData.getSource())) {
                        winPrice = biddingReportData.getReportCpm() * 100.0;
                        if (lossAd.getAdInfo() != null) {
                            lossAd.getAdInfo().floorPrice = winPrice / 100 + "";
                            lossAd.getAdInfo().costPrice = biddingReportData.getSource();
                        }
                    }
                    AdBidLossReason adBidLossReason = new AdBidLossReason();
                    adBidLossReason.setLossCode("1002");
                    adBidLossReason.setWinPrice(winPrice);
                    // Here the winner channel comes from the winner record's adSource rather than
                    // from the default code.
                    adBidLossReason.setWinAdnId(adnToCode(winAd.getAdInfo().adSource));   //竞价成功的广告平台标识
                    mepAd.notifyBidLoss(adBidLossReason);
                    AdEventReporter.reportThirdBidding("mep", slotId, winAd.getAdInfo(), loser, "third_bidding_loss");
                    return;
                }

                // With no winner at all, the loser reward ad is told it lost to the slot's average
                // cpm, with the default channel code and no winner record in the report.
                if (winnerAd == null && loser instanceof RewardVideoAdImpl) {
                    final RewardVideoAdImpl self = (RewardVideoAdImpl) loser;
                    final PtgRewardVideoAd mepAd = self.mepAd;
                    if(mepAd == null) return;
                    final double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    double winPrice = avgCpm*100;
                    AdBidLossReason adBidLossReason = new AdBidLossReason();
                    adBidLossReason.setLossCode("1002");
                    adBidLossReason.setWinPrice(winPrice);
                    adBidLossReason.setWinAdnId("904");
                    mepAd.notifyBidLoss(adBidLossReason);
                    AdEventReporter.reportThirdBidding("mep", slotId, null, loser, "third_bidding_loss");
                }
            }
        }catch (Exception e){
            // The error event uses the same "mep" source and event name as the normal report, so
            // both outcomes of a loss notice are logged under one name.
            AdEventReporter.reportThirdBiddingError("mep", slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }



    //上报竞价结果 winnerAd为竞价成功的广告源
    public static void reportBidWin(long slotId, Object winner, Object loserAd) {
        // As in reportBidLoss, a failed cast or an unreadable cpm is caught and reported as a
        // third_bidding_win error.
        try {
            // The branch is chosen by the UnionRewardVideoAd type but casts to RewardVideoAdImpl,
            // because that class holds the SDK reward ad.
            if (winner instanceof UnionRewardVideoAd) { //本方竞价成功
                RewardVideoAdImpl self = (RewardVideoAdImpl) winner;
                // A winner without a record has no ecpm to send, so nothing is notified or
                // reported.
                if(self.getAdInfo() == null){
                    return;
                }
                final PtgRewardVideoAd mepAd = self.mepAd;
                if(mepAd == null) return;

                double loserPrice = 0;
                // For a reward loser with a record, its cpm sets the second price, using the same
                // rule that turns "1" into the lowest cpm: cpm "1" with lowestCpm 3 gives 300.0.
                if (loserAd instanceof UnionRewardVideoAd && ((UnionRewardVideoAd) loserAd).getAdInfo() != null) { //三方竞价失败
                    UnionRewardVideoAd others = (UnionRewardVideoAd) loserAd;
                    int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(others.getAdInfo().slotId);
                    loserPrice = Double.parseDouble("1".equals(others.getAdInfo().cpm) ? String.valueOf(lowestCpm) : others.getAdInfo().cpm) * 100;

                    //竞败上报预准备
                    final UnionRewardVideoAd winAd = (UnionRewardVideoAd) winner;
                    final UnionRewardVideoAd lossAd = (UnionRewardVideoAd) loserAd;
                    BiddingReportData biddingReportData = BiddingReportBuilder.buildForWin("mep", winAd, lossAd);
                    // A non-empty source from buildForWin overrides the loser price and is also
                    // written into the loser's floorPrice and costPrice; for example, a report cpm
                    // of 4.5 gives 450.0 and floorPrice "4.5".
                    if (!TextUtils.isEmpty(biddingReportData.getSource())) {
                        loserPrice = biddingReportData.getReportCpm() * 100;
                        lossAd.getAdInfo().floorPrice = loserPrice / 100 + "";
                        lossAd.getAdInfo().costPrice = biddingReportData.getSource();
                    }
                } else {
                    // Without a usable loser, the slot's average cpm, scaled by 100, is sent as
                    // the second price.
                    loserPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) * 100.0;
                }
                // Only the loser price is scaled; the winner's ecpm is passed as it is stored on
                // its record.
                mepAd.notifyBidWin(self.getAdInfo().ecpm, loserPrice);
                AdEventReporter.reportThirdBidding("mep", slotId, self.getAdInfo(), loserAd, "third_bidding_win");
                return;
            }
            if (winner instanceof UnionSplashAd) {
                SplashAdWrapper self = (SplashAdWrapper) winner;
                if (self.getAdInfo() == null) {
                    return;
                }
                PtgSplashAd mepAd = self.ptgSplashAd;
                if(mepAd == null) return;

                double loserPrice = 0;
                if (loserAd instanceof UnionSplashAd && ((UnionSplashAd) loserAd).getAdInfo() != null) {
                    UnionSplashAd others = (UnionSplashAd) loserAd;
                    // Unlike the reward branch, this cpm stays unscaled, and the factor of 100 is
                    // applied once in the notifyBidWin call below, so "7" becomes 700.0.
                    loserPrice = Double.parseDouble(others.getAdInfo().cpm);
                } else {
                    loserPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                }
                mepAd.notifyBidWin(self.getAdInfo().ecpm, loserPrice * 100);
                AdEventReporter.reportThirdBidding("mep", slotId, self.getAdInfo(), loserAd, "third_bidding_win");
                return;
            }

            // Full-screen winners follow the splash steps, using the MultiSourceAdWrapper's
            // interaction ad.
            if (winner instanceof UnionFullScreenVideoAd) {
                MultiSourceAdWrapper self = (MultiSourceAdWrapper) winner;
                if(self.getAdInfo() == null){
                    return;
                }
                final PtgInteractionAd mepAd = self.ptgAd;
                if(mepAd == null) return;

                double loserPrice = 0;
                if (loserAd instanceof UnionFullScreenVideoAd && ((UnionFullScreenVideoAd) loserAd).getAdInfo() != null) {
                    UnionFullScreenVideoAd others = (UnionFullScreenVideoAd) loserAd;
                    loserPrice = Double.parseDouble(others.getAdInfo().cpm);
                } else {
                    loserPrice = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                }
                mepAd.notifyBidWin(self.getAdInfo().ecpm, loserPrice * 100);
                AdEventReporter.reportThirdBidding("mep", slotId, self.getAdInfo(), loserAd, "third_bidding_win");
            }
        }catch (Exception e){
            AdEventReporter.reportThirdBiddingError("mep", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }


    /**
     * 渠道转码
     */
    private static String adnToCode(String adSource){
        // Maps a source name to the channel code sent with a loss; an unmatched or null source
        // keeps the default, so "gdt" gives "102" and "abc" gives "904".
        String code="904";//默认
        if("tt".equals(adSource)){
            code="101";
        }else if("ks".equals(adSource)){
            code="104";
        }else if("gdt".equals(adSource)){
            code="102";
        }else if("hw".equals(adSource)){
            code="105";
        }else if("smb".equals(adSource)){
            code="110";
        }else if("mep".equals(adSource)){
            code="903";
        }else if("ssp".equals(adSource)){
            code="103";
        }
        return code;
    }

    //初始化sdk
    public static void initSdk(Context context, String params, boolean debug) {
        try {
            // Does nothing for empty params or after init has succeeded; a call made before the
            // success callback runs still passes this check.
            if (!TextUtils.isEmpty(params) && !sdkInited) {
                // params must split into exactly two parts: "id&secret" passes, while
                // "id&secret&x" gives three parts and "id&" gives one, because String.split drops
                // trailing empty strings. Both of those cases return here.
                String[] arr = params.split("&");
                if (arr == null || arr.length != 2) {
                    return;
                }
                String mediaId = arr[0];
                String mediaSecret = arr[1];
                // A leading "&" still splits into two parts with an empty first part, and that
                // case stops here.
                if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(mediaSecret)) {
                    return;
                }
                // Stored before the SDK init is started, so the field keeps this value even if
                // init later fails.
                MepAdManager.mediaId = mediaId;

                final AdTool adTool = AdTool.getAdTool();
                boolean canUse = !adTool.getAdxManager().isForbidPerm();
                // The custom controller tells the SDK that it may not use location or phone state.
                PtgSDKConfig config = new PtgSDKConfig.Builder()
                        .setMediaId(mediaId)
                        .setMediaSecret(mediaSecret)
                        .setDebug(debug)
                        .setPtgCustomController(new PtgCustomController() {
                            @Override
                            public boolean isCanUseLocation() {
                                return false;
                            }

                            @Override
                            public boolean isCanUsePhoneState() {
                                return false;
                            }
                        })
                        .build();
                // Init runs asynchronously: sdkInited changes only on success, and a failure
                // leaves it false without any report.
                PtgAdSdk.init(context, config, new PtgAdSdk.Callback() {
                    @Override
                    public void success() {
                        sdkInited = true;
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });
            }
        }catch (Exception e){
            // Only exceptions thrown while parsing params or starting init reach this report,
            // which carries status 0 and the message or an empty string.
            AdEventReporter.reportInit("mep", 0, e.getMessage() == null ? "":e.getMessage());
            e.printStackTrace();
        }
    }

    //加载开屏广告
    public static void loadSplashAd(UnionAdSlot adSlotOuter, UnionSplashAd.UnionSplashAdListener listener, AdFallbackHandler handler, String origin, long timeout, boolean preload) {
        // Works on a clone so the caller's slot is not changed. If the clone fails or adSlotOuter
        // is null, slot stays null and the request fails.
        UnionAdSlot slot = null;
        try {
            slot = adSlotOuter.clone();
        } catch (Exception e) {
        }
        // A missing slot or an SDK that is not yet inited ends the request here; if there is no
        // listener, nothing is reported at all.
        if (slot == null || !sdkInited) {
            if (listener != null) {
                // When the SDK is not inited and a fallback handler is still active, the handler
                // is told that "mep" failed and the listener gets no error, which leaves the next
                // step to the handler.
                if (!sdkInited && null != handler && !handler.isFinished()) {
                    handler.onLoadFailed("mep");
                    return;
                }
                listener.onError(60006, "请求MEP开屏广告错误");
                // The report uses 0 as the slot id when the clone could not be made.
                AdEventReporter.reportError(slot == null ? 0 : slot.getSlotId(), "mep", !sdkInited ? 60006 : 60001, "");
            }
            return;
        }
        // Reached only with a cloned slot and an inited SDK.
        AdEventReporter.reportRealSlot(slot, "mep");
        final UnionAdSlot finalSlot = slot;
        final SplashAdWrapper ad = new SplashAdWrapper("mep");
        float widthDp = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());
        int screenHeightInPx = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());
        float heightDp = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(), screenHeightInPx);
        // The requested size is the full screen width and height in dp, unless the slot gives a
        // positive express view height, which then replaces only the height.
        if (finalSlot.getExpressViewHeight() > 0) {
            heightDp = finalSlot.getExpressViewHeight();
        }
        // preload selects the SDK's PRELOAD load type instead of LOAD.
        AdSlot adSlot = new AdSlot.Builder()
                .setPtgSlotId(finalSlot.getUnitId())
                .setAdLoadType(preload ? PtgAdLoadType.PRELOAD : PtgAdLoadType.LOAD)
                .setExpressViewAcceptedDpSize(widthDp,heightDp)
                .build();
        // The request is made on the current activity that is not an ad activity.
        PtgAdSdk.get().loadSplashAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), adSlot, new PtgAdNative.SplashAdListener() {
            @Override
            public void loadSuccess(List<PtgSplashAd> list) {
                // 加载广告成功
                if (null == list || list.isEmpty()) {
                    listener.onError(60001, "请求MEP开屏广告错误");
                    AdEventReporter.reportError(finalSlot.getSlotId(), "mep", 60001, "");
                    return;
                }
                AdEventReporter.reportLoadSuccess(finalSlot, "mep", 1);
                // The wrapper gets the slot's mep record, which reportBidWin and reportBidLoss
                // later read through getAdInfo.
                ad.setAdInfo(finalSlot.getAdRecordMep());
                // Only the first splash ad is kept, and the list is cleared afterwards.
                ad.ptgSplashAd = list.get(0);
                list.clear();
                listener.onLoad(ad);
            }

            @Override
            public void loadError(int errorCode, String msg) {
                // The SDK's own error code and message are passed on unchanged.
                listener.onError(errorCode, msg);
                AdEventReporter.reportError(finalSlot.getSlotId(), "mep", errorCode, "");
            }
        });

    }



    //加载插屏广告
    public static void loadInteractionAd(UnionAdSlot adSlotOuter,AdRequest adRequest) {
        // Without a request there is no listener to tell, so the call returns with no report.
        if(adRequest == null ) return;
        // The code is 60006 when the SDK is not inited and 60001 when only the slot is missing;
        // silent requests skip the event report but still call the listener.
        if(adSlotOuter == null || !sdkInited){
            if (null != adRequest.fullScreenListener) {
                adRequest.fullScreenListener.onError(!sdkInited ? 60006 : 60001, "请求MEP全屏插屏广告错误");
            }
            if (!adRequest.silent) {
                AdEventReporter.reportError(adSlotOuter == null ? 0 : adSlotOuter.getSlotId(), "mep", !sdkInited ? 60006 : 60001, "");
            }
            return;
        }

        AdEventReporter.cacheSlotForUnion(adSlotOuter, "mep", adRequest.silent);  //逻辑ok的情况下，存储原始请求slot
        final UnionAdSlot finalSlot = adSlotOuter;

        // The wrapper is created before the request so that the callback can fill it; its ptgAd is
        // the ad that reportBidWin and reportBidLoss notify.
        MultiSourceAdWrapper wrapper=new MultiSourceAdWrapper(null, "mep");
        // Unlike the splash request, this one carries media extra built from mediaId and the slot,
        // and it sets no size or load type.
        AdSlot adSlot = new AdSlot.Builder()
                .setPtgSlotId(finalSlot.getUnitId())
                .setMediaExtra(ExtraParamsUtils.getExtraParams(mediaId, finalSlot))
                .build();
        PtgAdSdk.get().loadInteractionExpressAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), adSlot, new PtgAdNative.InteractionExpressAdListener() {
            @Override
            public void loadSuccess(List<PtgInteractionAd> ads) {
                if(null == ads || ads.isEmpty()){
                    // An empty result is still logged as a load success with a count of 0, and
                    // then the listener gets 60001.
                    AdEventReporter.reportLoadSuccess(finalSlot, "mep", 0);
                    if(null != adRequest.fullScreenListener) {
                        adRequest.fullScreenListener.onError(60001, "请求MEP全屏插屏广告错误");
                    }

                    return;
                }

                AdEventReporter.reportLoadSuccess(finalSlot, "mep", 1);
                // Only the first ad is kept. The filled wrapper goes to the handler or listener.
                wrapper.ptgAd = ads.get(0);
                wrapper.setAdInfo(finalSlot.getAdRecordMep());
                // A silent request with a fallback handler gives the ad to the handler instead of
                // the listener; otherwise the listener receives it if one is set.
                if (adRequest.fallbackHandler != null && adRequest.silent) adRequest.fallbackHandler.onAdLoaded(wrapper);
                else if (null != adRequest.fullScreenListener) adRequest.fullScreenListener.onLoad(wrapper);
            }

            @Override
            public void loadError(int code, String msg) {
                AdEventReporter.reportSlotError(finalSlot, "mep", code, "");
                if(null != adRequest.fullScreenListener) {
                    adRequest.fullScreenListener.onError(code, msg);
                }
            }
        });

    }


    //加载激励视频广告
    public static void loadRewardVideoAd(UnionAdSlot adSlotOuter,AdRequest adRequest) {
        if(adRequest == null) {
            return;
        }

        // The listener gets 60006 here, while the report, which is skipped for silent requests,
        // uses 60006 or 60001 as in loadInteractionAd.
        if (adSlotOuter == null || !sdkInited) {
            if(adRequest.rewardListener != null){
                adRequest.rewardListener.onError(60006, "请求MEP激励视频广告错误");
            }

            if (!adRequest.silent) {
                AdEventReporter.reportError(adSlotOuter == null ? 0:adSlotOuter.getSlotId(), "mep", !sdkInited ? 60006 : 60001, "");
            }

            return;
        }
        // A preload is skipped when the unit already has a cached ad. If onError returns
        // false, the request falls back to "mep".
        if (adRequest.silent && AdCacheChecker.isCached(adSlotOuter.getUnitId())) {
            if (null != adRequest.fallbackHandler) {
                if (!adRequest.fallbackHandler.onError(60007, adSlotOuter.getUnitId() + "广告位已经存在缓存")) {
                    adRequest.fallbackHandler.onLoadFailed("mep");
                }
            }
            return;
        }

        // One ad is requested, and the count is set on the caller's slot itself because no clone
        // is made here.
        adSlotOuter.setAdCount(1);
        AdEventReporter.cacheSlotForUnion(adSlotOuter, "mep", adRequest.silent);  //逻辑ok的情况下，存储原始请求slot
        final UnionAdSlot finalSlot = adSlotOuter;
        AdSlot adSlot = new AdSlot.Builder()
                .setPtgSlotId(finalSlot.getUnitId())
                .setMediaExtra(ExtraParamsUtils.getExtraParams(mediaId, finalSlot))
                .build();
        PtgAdSdk.get().loadRewardVideoAd(UnionActivityUtils.getInstance().getCurrentNotAdActivity(), adSlot, new PtgAdNative.RewardVideoAdListener() {
            @Override
            public void loadSuccess(List<PtgRewardVideoAd> list) {
                // An empty list is reported, and the reward listener gets 60001.
                if(null == list || list.isEmpty() ) {
                    AdEventReporter.reportSlotError(finalSlot, "mep", 60001, "");
                    if (null != adRequest.rewardListener) adRequest.rewardListener.onError(60001, "mep激励视频广告加载不成功");
                    return;
                }
                // Only the first ad is used, and the wrapper is built with the slot's record
                // before the null check below.
                PtgRewardVideoAd rewardVideoAd = list.get(0);
                RewardVideoAdImpl ad = new RewardVideoAdImpl(null, "mep");
                ad.mepAd = rewardVideoAd;
                AdRecord adRecord = finalSlot.getAdRecordMep();
                ad.setAdInfo(adRecord);

                // A null first element leads to the same 60001 error path as an empty list.
                if (rewardVideoAd != null) {
                    AdEventReporter.reportLoadSuccess(finalSlot, "mep", 1);
                    //广告加载成功开始视频缓存页面
                    if (adRequest.fallbackHandler != null && adRequest.silent) adRequest.fallbackHandler.onAdLoaded(ad);
                    else if (null != adRequest.rewardListener) adRequest.rewardListener.onLoad(ad);
                } else {
                    AdEventReporter.reportSlotError(finalSlot, "mep", 60001, "");
                    if (null != adRequest.rewardListener) {
                        adRequest.rewardListener.onError(60001, "mep激励视频广告加载不成功");
                    }
                }
            }

            @Override
            public void loadError(int code, String msg) {
                if(null != adRequest.rewardListener) {
                    adRequest.rewardListener.onError(code, msg);
                }
                AdEventReporter.reportSlotError(finalSlot, "mep", code, "");
            }
        });

    }



    //激励视频广告展示
    public static void showRewardVideoAd(PtgRewardVideoAd ad,AdRecord adRecord) {
        // The ad must be non-null and report ready; otherwise a no-show event is logged with the
        // record and nothing is displayed.
        if (null != ad && ad.isReady()) {
            // Shown on getCurrentActivity rather than on the non-ad activity that the load calls
            // use.
            final Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
            ad.showRewardVideoAd(activity);
        } else {
            AdEventReporter.reportNoShow(adRecord, "mep");
        }
    }


    //showInteractionAd 插屏展示
    public static void showInteractionAd(PtgInteractionAd interactionAd,AdRecord adRecord,Activity activity) {
        // The caller supplies the activity; a missing or unready ad only produces a no-show
        // report.
        if (null != interactionAd && interactionAd.isReady()) {
            interactionAd.showInteractionAd(activity);
        } else {
            AdEventReporter.reportNoShow(adRecord, "mep");
        }

    }


    //showSplashAd 开屏展示
    public static void showSplashAd(PtgSplashAd splashAd,ViewGroup container,AdRecord adRecord) {
        // The splash view is placed into the caller's container when the ad is ready; otherwise a
        // no-show is reported with the record.
        if(null != splashAd && splashAd.isReady()){
            splashAd.showAd(container);
        }else{
            AdEventReporter.reportNoShow(adRecord, "mep");
        }
    }




}
