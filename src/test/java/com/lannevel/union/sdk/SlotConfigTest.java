/*
 * Checks that init fetched its config from the backend: the manager reports bidding slot 102, and
 * slot 101's first waterfall source has unit unit-1, both as written in config().
 */
package com.lannevel.union.sdk;

import com.lannevel.adx.sdk.AdTool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SlotConfigTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"wf\":[{\"id\":101,\"st\":1,\"avg_cpm\":5.0,"
                + "\"so\":[{\"id\":\"gdt\",\"si\":\"unit-1\",\"pos\":1,\"cpm\":\"5.0\"}]}],\"bidding_slot_id\":102}}}";
    }

    @Test
    public void initLoadsTheSlotConfigFromTheBackend() {
        assertEquals(102, AdTool.getAdTool().getAdxManager().getBiddingSlotId());
        assertEquals("unit-1", AdTool.getAdTool().getAdxManager().getSoList(101).get(0).getSi());
    }
}
