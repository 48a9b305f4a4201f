/*
 * Looks up per-slot and global settings in the slot config's "as" section. wf finds a slot's
 * waterfall entry by a linear scan over ids; so, the unit-id and slot-type lookups and the bidding
 * lists build on it, while the many getters read keys from the "values" JSON with opt defaults.
 * setAdSetting swaps the whole section at once, and the volatile field makes the new section
 * visible to every thread.
 */
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the loaded slot config (AdSetting gives the schema); before a load, and for a missing key, a value is 0,
 * false or "", a price factor (xs, k) 1 and the config reload interval 600000 ms.
 */
public class AdxManager {
    /**
     * Starts from a freshly built AdSetting, so the getters can run before any config has loaded.
     */
    private volatile AdSetting.Data.As as = new AdSetting().data.as;

    /**
     * Package-private, so only code in this package can replace the config.
     */
    void setAdSetting(AdSetting setting) {
        as = setting.data.as;
    }

    private AdSetting.Data.As.Wf wf(long slotId) {
        // The first entry with the id wins; a later entry with the same id is never returned.
        for (AdSetting.Data.As.Wf wf : as.wf) {
            if (wf.id == slotId) {
                return wf;
            }
        }
        return null;
    }

    /**
     * Null when the slot is unknown or the source is not in its waterfall.
     */
    private AdSetting.Data.As.Wf.So so(long slotId, String source) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        if (wf != null) {
            for (AdSetting.Data.As.Wf.So so : wf.so) {
                if (so.getId().equals(source)) {
                    return so;
                }
            }
        }
        return null;
    }

    private JSONObject values() {
        return as.values;
    }

    /** The unit id of the source in the slot's waterfall, else among its bidding sources, else "". */
    public String getAdUnitId(long slotId, String source) {
        // A source listed both in the waterfall and among the bidding sources gets its waterfall
        // unit id.
        AdSetting.Data.As.Wf.So so = so(slotId, source);
        if (so != null) {
            return so.getSi();
        }
        List<AdSetting.Data.As.Wf.Bso> bsoList = getBsoList(slotId);
        for (int i = 0; bsoList != null && i < bsoList.size(); i++) {
            if (bsoList.get(i).getId().equals(source)) {
                return bsoList.get(i).getSi();
            }
        }
        return "";
    }

    /** The source's own slot type, else the slot's. */
    public int getSlotType(long slotId, String source) {
        AdSetting.Data.As.Wf.So so = so(slotId, source);
        // The source's own st is used only when it is positive; 0 or less falls back to the
        // slot's, and an unknown slot gives 0.
        return so != null && so.getSt() > 0 ? so.getSt() : getWfSlotType(slotId);
    }

    public int getWfSlotType(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.st;
    }

    public double getAvgCpm(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.avgCpm;
    }

    public int getLowestCpm(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.lowestCpm;
    }

    public int getRetryCount(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? 0 : wf.retryCount;
    }

    public boolean wfIsBd(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf != null && wf.isBd;
    }

    /** The slot's waterfall, or null for an unknown slot. */
    public List<AdSetting.Data.As.Wf.So> getSoList(long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? null : wf.so;
    }

    /** The slot's bidding sources, or null for an unknown slot. */
    public List<AdSetting.Data.As.Wf.Bso> getBsoList(Long slotId) {
        AdSetting.Data.As.Wf wf = wf(slotId);
        return wf == null ? null : wf.bso;
    }

    /** The same bidding sources, for the timed bidding refresh. */
    public List<AdSetting.Data.As.Wf.Bso> getBsoListNew(Long slotId) {
        // Returns the very list getBsoList returns, so both callers see the same entries.
        return getBsoList(slotId);
    }

    public AdSetting.Data.As.Brc getBiddingRequestControl() {
        return as.brc;
    }

    /** The drop replacement of unit unitId, or null. */
    public AdSetting.Data.As.DropReplaceID getDropReplaceID(String unitId) {
        // Linear scan by unit id; the first entry whose si matches is returned.
        for (AdSetting.Data.As.DropReplaceID dri : as.dri) {
            if (dri.getSi().equals(unitId)) {
                return dri;
            }
        }
        return null;
    }

    public long getBiddingSlotId() {
        // optLong gives 0 when the key is missing or not a number, as do the other slot-id getters
        // below.
        return values().optLong("bidding_slot_id");
    }

    public long getHighestSlotId() {
        return values().optLong("highest_slot_id");
    }

    public long getOtherAdSlotId() {
        return values().optLong("other_ad_slot_id");
    }

    public long getFullBiddingSlotId() {
        return values().optLong("full_bidding_slot_id");
    }

    public long getFeedBiddingSlotId() {
        return values().optLong("feed_bidding_slot_id");
    }

    public long getSplashBiddingSlotId() {
        return values().optLong("splash_bidding_slot_id");
    }

    public long getFeedDialogSlotId() {
        return values().optLong("feed_dialog_slot_id");
    }

    public long getFeedListPageSlotId() {
        return values().optLong("feed_list_page_slot_id");
    }

    public double getFbsid_xs() {
        return values().optDouble("fbsid_xs", 1);
    }

    public double getNfpNbsidXs() {
        return values().optDouble("nfp_nbsid_xs", 1);
    }

    public double getNfpFbsidXs() {
        return values().optDouble("nfp_fbsid_xs", 1);
    }

    public double getFeedListK() {
        return values().optDouble("feed_list_k", 1);
    }

    public double getLcpc() {
        // Unlike the factors above, a missing lcpc reads as 0.
        return values().optDouble("lcpc", 0);
    }

    public List<Long> getFeedListSlotIds() {
        // Always a new list, empty when the key is missing; an entry that is not a number reads as
        // 0.
        List<Long> list = new ArrayList<>();
        JSONArray ids = values().optJSONArray("feed_list_slot_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(ids.optLong(i));
        }
        return list;
    }

    public List<Double> getFeedListImpRates() {
        List<Double> list = new ArrayList<>();
        JSONArray rates = values().optJSONArray("feed_list_imp_rates");
        for (int i = 0; rates != null && i < rates.length(); i++) {
            // A rate that is not a number reads as 0 rather than being dropped, so indexes stay
            // aligned with the array.
            list.add(rates.optDouble(i, 0));
        }
        return list;
    }

    public int getFeedListMinFillCount() {
        // optInt gives 0 for a missing key, as with the other counts below.
        return values().optInt("feed_list_min_fill_count");
    }

    public int getFeedListColdMax() {
        return values().optInt("feed_list_cold_max");
    }

    public int getFeedListHabitMax() {
        return values().optInt("feed_list_habit_max");
    }

    /** Seconds. */
    public int getFeedListBrowseSec() {
        return values().optInt("feed_list_browse_sec");
    }

    /** Milliseconds, as the next three. */
    public long getDefaultFeedAdRewardTime() {
        return values().optLong("default_feed_ad_reward_time");
    }

    public long getFeedAdRewardTime() {
        return values().optLong("feed_ad_reward_time");
    }

    public long getFullAdRewardTime() {
        return values().optLong("full_ad_reward_time");
    }

    public long requestSlotConfigTime() {
        // Falls back to 600000 ms, ten minutes, when the key is missing.
        return values().optLong("request_slot_config_time", 600000);
    }

    public long getSplashTimeout() {
        return values().optLong("splash_timeout");
    }

    public String getIs_fs() {
        // optString gives "" for a missing key.
        return values().optString("is_fs");
    }

    public String getIs_tf() {
        return values().optString("is_tf");
    }

    public String getNfpUnitId() {
        return values().optString("nfp_unit_id");
    }

    public boolean isNotRemoveDuplicates() {
        // optBoolean gives false for a missing key, as with every flag below.
        return values().optBoolean("not_remove_duplicates");
    }

    public boolean isDropSwitch() {
        return values().optBoolean("drop_switch");
    }

    public boolean isVivoEnable() {
        return values().optBoolean("vivo_enable");
    }

    public boolean isClose() {
        return values().optBoolean("close");
    }

    public boolean isForbidPerm() {
        return values().optBoolean("forbid_perm");
    }

    public boolean isLogoEnable() {
        return values().optBoolean("logo_enable");
    }

    public boolean isTaskFeed() {
        return values().optBoolean("task_feed");
    }

    public boolean isIs_kw_rty_rwd() {
        return values().optBoolean("is_kw_rty_rwd");
    }
}
