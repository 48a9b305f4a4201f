/*
 * Carries one bidding load's unit id, valid time, network and video ad type between the code that
 * reads a bidding source and the loaders, through plain getters and setters.
 */
package com.lannevel.adx.sdk.entity;

/**
 * One load of a bidding source: unit id, valid time (ms), network and video ad type (fs, drw, frw, nfrw,
 * srw, else reward).
 */
public class AdTypeInfo {
    private String unitId;
    /**
     * Milliseconds, 0 until setValid_time runs.
     */
    private long valid_time;
    private String source;
    /**
     * Null until setVideoAdType runs; readers compare it as text against the codes listed in the
     * type's comment.
     */
    private String videoAdType;

    /** The slot type is not kept: nothing reads it. */
    public void setSt(int st) {
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVideoAdType() {
        return videoAdType;
    }

    public void setVideoAdType(String videoAdType) {
        this.videoAdType = videoAdType;
    }
}
