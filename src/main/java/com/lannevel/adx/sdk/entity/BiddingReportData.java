/*
 * Pairs a network source with a price in yuan. Both are fixed at construction, so one instance
 * describes exactly one bidding result.
 */
package com.lannevel.adx.sdk.entity;

/**
 * The price to report for a bidding result: a non-empty source overrides the price with reportCpm (yuan).
 */
public class BiddingReportData {
    private final String source;
    /**
     * Yuan, e.g. 5.0 for five yuan.
     */
    private final double reportCpm;

    public BiddingReportData(String source, double reportCpm) {
        this.source = source;
        this.reportCpm = reportCpm;
    }

    public String getSource() {
        return source;
    }

    public double getReportCpm() {
        return reportCpm;
    }
}
