/*
 * Loads HeyTap rewarded videos under the name "op", shows them, and sends their SDK win and loss
 * notices. loadRewardVideo stores the SDK ad on the RewardVideoAdImpl before starting it. The
 * ready callback then reads the ad back and hands it to NetworkLoads.loaded with its price and a
 * duplicate flag. Playback events go to an Events bound to the same wrapper. Both bid notices go
 * through NetworkLoads.bid.
 */
package com.lannevel.union.sdk.ads;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ads.NetworkLoads.Events;
import com.lannevel.union.sdk.ads.NetworkLoads.Load;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.feed.AdRequest;
import com.lannevel.union.sdk.feed.RewardVideoAdImpl;
import com.lannevel.union.sdk.report.AdEventReporter;

/**
 * The HeyTap ("op") network handler: reward video loads and show, and the win and loss notices (op ads are
 * reward videos only). Loads and show events go through NetworkLoads' Load and Events.
 */
public final class OpAdHandler {

    public static void loadRewardVideo(final UnionAdSlot slot, AdRequest request) {
        final Load load = new Load("op", slot, request, request.rewardListener);
        if (!load.start()) return;
        final RewardVideoAdImpl videoAd = new RewardVideoAdImpl(null, "op");
        final Events events = new Events(videoAd);
        // The ad is stored on videoAd before loadAd() is called, because onAdReady gets no
        // argument and reads the ad back from the wrapper.
        videoAd.opAd = new RewardVideoAd(slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdReady() {
                RewardVideoAd ad = videoAd.opAd;
                videoAd.setAdInfo(AdRecord.ofOpRewardVideo(slot.getSlotId(), slot.getUnitId(), ad));
                NetworkLoads.loaded("op", slot, request, videoAd.getAdInfo(), ad.getPrice(),
                        AdCacheHelper.isRewardAdDuplicate(slot.getSlotId(), ad), videoAd);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // Unlike the noah and ssp handlers, this passes on the SDK's own error code
                // instead of -1.
                load.onError(code, msg);
            }

            @Override
            public void onAdShow() {
                events.show();
            }

            @Override
            public void onVideoPlayComplete() {
                events.complete();
            }

            @Override
            public void onReward() {
                // The op reward callback has no verify flag, so the reward always reaches Events
                // as verified.
                events.reward(true);
            }

            @Override
            public void onAdClose() {
                events.close();
            }
        });
        videoAd.opAd.loadAd();
    }

    /** Shows a loaded reward video; its events come to the listener set at load. */
    public static void showOpRewardVideo(RewardVideoAd ad) {
        // A null or not-ready ad is reported as a no-show with no ad info, and no listener is
        // called here.
        if (ad != null && ad.isReady()) {
            ad.showAd();
        } else {
            AdEventReporter.reportNoShow(null, "op");
        }
    }

    /** The reward win that AdCacheHelper sends. */
    public static void dispatchRewardVideo(long slotId, Object winner, Object loser) {
        reportWin(slotId, winner, loser);
    }

    /** Win notice to the op reward video that won, with the runner-up's price (cents) as the second price. */
    public static void reportWin(long slotId, Object winner, Object loser) {
        // A winner with no ad info from NetworkLoads.infoOf gets no bid call at all.
        if (NetworkLoads.infoOf(winner) == null) return;
        NetworkLoads.bid("op", slotId, winner, loser, true, (price, source) -> {
            if (winner instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) winner).opAd != null) {
                ((RewardVideoAdImpl) winner).opAd.notifyWin((int) price);
            }
        });
    }

    /** Loss notice to the op reward video that lost, with the winner's price (cents) and network. */
    public static void reportLoss(long slotId, Object winner, Object loser) {
        // No infoOf check happens on the loss path. A loser that is not a RewardVideoAdImpl
        // holding an op ad gets no notice.
        NetworkLoads.bid("op", slotId, winner, loser, false, (price, source) -> {
            if (loser instanceof RewardVideoAdImpl && ((RewardVideoAdImpl) loser).opAd != null) {
                ((RewardVideoAdImpl) loser).opAd.notifyLoss((int) price, source);
            }
        });
    }
}
