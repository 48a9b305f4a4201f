/*
 * Builds the JSON string passed with a network request from the host data, the slot's ids and, on
 * request, a transaction id.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionAdSlot;

import org.json.JSONObject;

import java.util.UUID;

/** The extra data handed to a network with a request (echoed back in its reward callbacks). */
public final class ExtraParamsUtils {
    public static String getExtraParams(String data, UnionAdSlot slot) {
        return getExtraParams(data, slot, false);
    }

    /** withTransId adds a fresh transaction id, for requests whose reward the server verifies. */
    public static String getExtraParams(String data, UnionAdSlot slot, boolean withTransId) {
        JSONObject json = new JSONObject();
        try {
            // A null data becomes "" so the key is always present.
            json.put("data", data == null ? "" : data);
            if (slot != null) {
                json.put("slotId", slot.getSlotId());
                json.put("unitId", slot.getUnitId());
            }
            if (withTransId) {
                // A random UUID without its dashes is 32 hex characters, new on every call.
                json.put("transId", UUID.randomUUID().toString().replace("-", ""));
            }
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
