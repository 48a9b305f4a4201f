/*
 * Starts preload requests for a list of slot ids, with one AdLoader.load per source that the ADX
 * manager lists for each slot. Each slot id is reported as requested and started before its
 * sources are checked, so a slot with a null or empty list is only reported. Each load gets its
 * own slot with ad count 1, plus a reward listener and a full-screen listener that both point back
 * to this task.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.List;

// ===================================================================
// 内部 Runnable：奖励广告预加载任务
// ===================================================================

final class RewardPreloadTask implements Runnable {

    final AdCacheStore store;
    /**
     * Raw list whose elements are cast to Long; any other element type makes run throw
     * ClassCastException.
     */
    final List slotIds;
    final boolean retry;

    RewardPreloadTask(AdCacheStore store, List slotIds) {
        this.store = store;
        this.slotIds = slotIds;
        this.retry = false;
    }

    @Override
    public final void run() {
        for (int i = 0; i < slotIds.size(); i++) {
            List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList((Long) slotIds.get(i));
            AdEventReporter.reportSlotRequest(((Long) slotIds.get(i)).longValue());
            AdEventReporter.reportSlotStart((Long) slotIds.get(i));
            if (bsoList != null && bsoList.size() > 0) {
                for (int j = 0; j < bsoList.size(); j++) {
                    UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId((Long) slotIds.get(i)).setAdCount(1).build();
                    if (retry) {
                        slot.setRty_cn(1);
                    }

                    // AdLoader does not load "drw": such a source never ends.
                    if (!"drw".equalsIgnoreCase(bsoList.get(j).getVat())) store.bidsOut.incrementAndGet();
                    // Example: a slot whose sources are one drw and two others raises bidsOut by 2
                    // and makes 3 load calls, each raised before its load starts.
                    AdLoader.load(slot, bsoList.get(j), new PreloadRewardListener(this, slot), new PreloadFullScreenListener(this, slot));
                }
            }
        }
    }
}
