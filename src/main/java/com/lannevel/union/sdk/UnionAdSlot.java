/*
 * Carries one ad request's settings from the slot config to the network loaders. The Builder sets
 * the id, type and count, the setters set the rest, and the loaders read everything through
 * getters. clone() copies every field value but stamps a new startFetchTime, so each load's timing
 * starts at its own copy. getAdRecordMep turns the price, waterfall, validity, retry and info
 * fields into a new AdRecord for a "mep" ad.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.feed.AdRecord;

/**
 * One ad request: the slot and unit ids, the price and waterfall fields from the slot config,
 * counts, timings and the task overrides of feed cards. Each load works on its own clone().
 */
public class UnionAdSlot implements Cloneable {
    private long slotId;
    private int slotType;
    /**
     * Defaults to 1, so a slot built without setAdCount asks for a single ad. Loaders that must
     * have exactly one ad, such as GdtAdHandler's reward, full-screen and native loads, set it
     * back to 1 themselves.
     */
    private int adCount = 1;
    private String unitId;
    /**
     * Prices are kept as strings and start at "0", so a reader gets "0" rather than null before
     * the config sets them.
     */
    private String cpm = "0";
    private String rpm = "0";
    private String wf_switch = "";
    /**
     * Starts at "-1" until the config gives a waterfall position.
     */
    private String wf_sort = "-1";
    /** Validity of the loaded ads in ms; 0 means the wrappers' default. */
    private long valid_time;
    private int rty_cn;
    private String is_fs = "";
    private String appInfo = "";
    private String webInfo = "";
    private String template = "";
    private float expressViewWidth;
    private float expressViewHeight;
    /**
     * Starts at 1.
     */
    private int req_count = 1;
    /**
     * Set when the object is built; clone() overwrites it on the copy.
     */
    private long startFetchTime = System.currentTimeMillis();
    private String ad_online_staus = "";
    private boolean is_force;
    private int adWatchAgain;
    private int orientation;
    private int scene;
    private boolean bidding;
    private boolean biddingSlot;
    private boolean high;
    private boolean otherAD;
    private String taskRewardValue;
    private int taskMinRewardViewDurationMs;

    public long getSlotId() { return slotId; }
    public void setSlotId(long slotId) { this.slotId = slotId; }
    public int getSlotType() { return slotType; }
    public void setSlotType(int slotType) { this.slotType = slotType; }
    public int getAdCount() { return adCount; }
    public void setAdCount(int adCount) { this.adCount = adCount; }
    public void setAppId(String appId) { } // not kept: nothing reads it
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getCpm() { return cpm; }
    public void setCpm(String cpm) { this.cpm = cpm; }
    public String getRpm() { return rpm; }
    public String getWf_switch() { return wf_switch; }
    public void setWf_switch(String wf_switch) { this.wf_switch = wf_switch; }
    public String getWf_sort() { return wf_sort; }
    public void setWf_sort(String wf_sort) { this.wf_sort = wf_sort; }
    public long getValid_time() { return valid_time; }
    public void setValid_time(long valid_time) { this.valid_time = valid_time; }
    public int getRty_cn() { return rty_cn; }
    public void setRty_cn(int rty_cn) { this.rty_cn = rty_cn; }
    public String getIs_fs() { return is_fs; }
    public void setIs_fs(String is_fs) { this.is_fs = is_fs; }
    public void setCache_time(String cache_time) { } // not kept: nothing reads it
    public String getAppInfo() { return appInfo; }
    public String getWebInfo() { return webInfo; }
    public String getTemplate() { return template; }
    public float getExpressViewWidth() { return expressViewWidth; }
    public float getExpressViewHeight() { return expressViewHeight; }
    public int getReq_count() { return req_count; }
    /** When this request started: construction, or the clone() made for the load. */
    public long getStartFetchTime() { return startFetchTime; }
    public String getAd_online_staus() { return ad_online_staus; }
    public boolean isIs_force() { return is_force; }
    public int getAdWatchAgain() { return adWatchAgain; }
    public int getOrientation() { return orientation; }
    public int getScene() { return scene; }
    public boolean isBidding() { return bidding; }
    public void setBidding(boolean bidding) { this.bidding = bidding; }
    public boolean isBiddingSlot() { return biddingSlot; }
    public void setBiddingSlot(boolean biddingSlot) { this.biddingSlot = biddingSlot; }
    public boolean isHigh() { return high; }
    public void setHigh(boolean high) { this.high = high; }
    public boolean isOtherAD() { return otherAD; }
    public void setOtherAD(boolean otherAD) { this.otherAD = otherAD; }
    public String getTaskRewardValue() { return taskRewardValue; }
    public void setTaskRewardValue(String taskRewardValue) { this.taskRewardValue = taskRewardValue; }
    public int getTaskMinRewardViewDurationMs() { return taskMinRewardViewDurationMs; }
    public void setTaskMinRewardViewDurationMs(int ms) { this.taskMinRewardViewDurationMs = ms; }

    /** A new record for an ad of the "mep" network loaded for this slot, filled from the slot. */
    public AdRecord getAdRecordMep() {
        // The record starts from the slot and unit ids, and the network is always "mep". rty_cn
        // becomes retryCount and ad_online_staus becomes extraInfo; the other fields keep their
        // meaning under camel-case names. Every call makes a new record, so changing one record
        // never changes another.
        AdRecord record = new AdRecord(slotId, unitId);
        record.adSource = "mep";
        record.cpm = cpm;
        record.wfSwitch = wf_switch;
        record.wfSort = wf_sort;
        record.validTime = valid_time;
        record.appInfo = appInfo;
        record.webInfo = webInfo;
        record.reqCount = req_count;
        record.retryCount = rty_cn;
        record.isForce = is_force;
        record.extraInfo = ad_online_staus;
        return record;
    }

    @Override
    public UnionAdSlot clone() {
        try {
            // super.clone() is a field-by-field copy. A setter called on the copy replaces that
            // copy's field only, and the String values it shares with the original cannot change.
            UnionAdSlot slot = (UnionAdSlot) super.clone();
            // Without this line the copy would keep the original's construction time, and every
            // load made from one slot would measure its time from the same instant.
            slot.startFetchTime = System.currentTimeMillis();
            return slot;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone() does not throw here; the
            // AssertionError only marks this branch as unreachable.
            throw new AssertionError(e);
        }
    }

    /**
     * Sets only the slot id, type and count; the other fields come from the instance setters.
     * build() returns the same instance every time, so a Builder call made after build() changes
     * the slot that was already built.
     */
    public static class Builder {
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setSlotType(int slotType) {
            slot.slotType = slotType;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}
