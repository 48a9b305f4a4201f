/*
 * Gives read access to a retry task through a JSON object that is kept as it is. Each getter reads
 * one key with the opt methods, so a missing key gives "" or 0 instead of an exception. toJson
 * returns the same object, so the task can be stored again without any conversion.
 */
package com.lannevel.union.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A Kuaishou "second reward" (retry) task, kept as the JSON it is stored as (see UnionRetryTask):
 * llsid and creativeId identify it.
 */
public class UnionRetryTaskInfo {
    /**
     * Held by reference, so a change made to the object returned by toJson is also seen by every
     * getter.
     */
    private final JSONObject json;

    public UnionRetryTaskInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getLlsid() { return json.optString("llsid"); }
    public long getCreativeId() { return json.optLong("creativeId"); }
    public String getAdDescription() { return json.optString("adDescription"); }
    public String getProductName() { return json.optString("productName"); }
    public String getAdSource() { return json.optString("adSource"); }
    public String getVideoUrl() { return json.optString("videoUrl"); }
    public String getVideoCoverImageUrl() { return json.optString("videoCoverImageUrl"); }
    public int getMaterialType() { return json.optInt("materialType"); }
    public String getAppIconUrl() { return json.optString("appIconUrl"); }
    public String getAppName() { return json.optString("appName"); }
    public int getInteractionType() { return json.optInt("interactionType"); }
    /** 180 is the type whose task counts at conversion status 2; the others count at 1. */
    public int getConvertType() { return json.optInt("convertType"); }
    public String getPlatform() { return json.optString("platform"); }

    /**
     * When the key is missing or is not an array, the result is an empty list rather than null.
     * Otherwise the elements are returned in array order, each read with optString.
     */
    public List<String> getImageUrlArray() {
        List<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray("imageUrlArray");
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
