/*
 * Restarts the bidding timer on the AdLoader singleton, then sends a bid request for every bidding
 * source of each slot id in the list. The running timer is cancelled first, and a new one with a
 * random delay starts only while finishedCount is below the configured bmc. Each source gets its
 * own one-ad UnionAdSlot with reward and full-screen cache listeners, and the store's bidsOut
 * counter rises once for each source that is expected to finish.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.List;
import java.util.Random;

final class SlotRefreshTask extends CacheTask implements Runnable {

  final AdCacheStore cacheStore;
  final boolean retryEnabled;
  final List slotIds;

  SlotRefreshTask(AdCacheStore store, List list) {
    super(store, false);
    cacheStore = store;
    slotIds = list;
    // Always false here, so setRty_cn below never runs for tasks built by this constructor.
    retryEnabled = false;
  }

  @Override public final void run() {
    AdLoader adLoader = AdLoader.getInstance();
    AdLoader.SlotCallback callback = cacheStore.slotCallback;

    if (adLoader.timer != null) {
      adLoader.timer.cancel();
    }
    AdSetting.Data.As.Brc brc = AdTool.getAdTool().getAdxManager().getBiddingRequestControl();
    if (brc != null) {
      int maxTime = brc.getBbt();
      int minTime = brc.getBst();
      int requestTime = brc.getBrt();
      int maxCount = brc.getBmc();
      // Once finishedCount reaches bmc, no new timer starts and the cancelled one stays cancelled.
      if (adLoader.finishedCount < maxCount) {
        // The delay is in seconds: a random value in [bst, bbt) minus brt. With bst 10, bbt 30 and
        // brt 5, a draw of 7 gives 7 + 10 - 5 = 12, passed on as 12000 ms. bbt must be greater
        // than bst, because Random.nextInt throws on a bound of zero or less.
        int time = new Random().nextInt(maxTime - minTime);
        time += minTime;
        time -= requestTime;

        adLoader.timer = new BiddingTimer(adLoader, time * 1000, callback);
        adLoader.timer.start();
      }
    }

    for (int i = 0; i < slotIds.size(); i++) {
      List<AdSetting.Data.As.Wf.Bso> list =
          AdTool.getAdTool().getAdxManager().getBsoListNew(((Long) slotIds.get(i)));
      // A slot request is reported for every id, even one with no bidding sources.
      AdEventReporter.reportSlotRequest(((Long) slotIds.get(i)));
      if (list != null && list.size() > 0) {
        for (int j = 0; j < list.size(); j++) {
          UnionAdSlot unionAdSlot =
              new UnionAdSlot.Builder().setSlotId(((Long) slotIds.get(i))).setAdCount(1).build();
          if (retryEnabled) {
            unionAdSlot.setRty_cn(1);
          }
          RewardCacheListener rewardCacheListener =
              new RewardCacheListener(this, unionAdSlot);

          FullScreenCacheListener fullScreenCacheListener =
              new FullScreenCacheListener(this, unionAdSlot);

          // AdLoader does not load "drw": such a source never ends.
          if (!"drw".equalsIgnoreCase(list.get(j).getVat())) cacheStore.bidsOut.incrementAndGet();
          AdLoader.load(unionAdSlot, list.get(j), rewardCacheListener, fullScreenCacheListener);
        }
      }
    }
  }
}
