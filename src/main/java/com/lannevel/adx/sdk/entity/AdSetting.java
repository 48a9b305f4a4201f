/*
 * Parses the backend's slot-config JSON into plain objects. parse reads the top-level code, then
 * As walks the "as" object into waterfalls, bidding control and drop-replace rules, and keeps the
 * raw object for the single values. Fields use opt reads, so a missing key gives 0, false or ""
 * rather than an exception. Text that is not a JSON object makes parse throw a JSONException. The
 * resulting data and its As are never null, falling back to an empty As.
 */
package com.lannevel.adx.sdk.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The slot config as the backend serves it:
 * <pre>
 * {"code": 1, "data": {"as": {
 *   "wf": [{"id": 101, "st": 1, "avg_cpm": 5.0, "lowest_cpm": 1, "retry_count": 1, "is_bd": true,
 *           "so": [{"id": "gdt", "si": "unit-1", "pos": 1, "vt": 600000, "cpm": "5.0", "st": 1}],
 *           "bso": [{"id": "tt", "si": "unit-2", "vt": 600000, "vat": "fs"}]}],
 *   "brc": {"bbt": 30, "bst": 10, "brt": 5, "bmc": 3},
 *   "dri": [{"si": "unit-1", "dp_cnt": 3, "sil": ["unit-3", "unit-4"]}],
 *   "bidding_slot_id": 102, "fbsid_xs": 1.2, "feed_list_slot_ids": [103], "is_fs": "1", "vivo_enable": false}}}
 * </pre>
 * "wf" holds one waterfall per slot id ("so" its sources, "bso" its bidding sources, "st" its slot type); the other
 * keys of "as" are the AdxManager getters' names without get/is, in snake_case.
 */
public class AdSetting {
    /**
     * The backend's status code, 0 when absent. parse does not check it, so a failure code still
     * yields a setting.
     */
    public int code;
    /**
     * Starts as an empty Data whose As has no waterfalls, so it stays non-null even when the JSON
     * has no "data".
     */
    public Data data = new Data();

    public static AdSetting parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        AdSetting setting = new AdSetting();
        setting.code = o.optInt("code");
        JSONObject data = o.optJSONObject("data");
        // A missing "data" or "as" keeps the empty default, so {"code":0} parses to a setting with
        // no waterfalls, no drop rules and a null brc.
        if (data != null && data.optJSONObject("as") != null) {
            setting.data.as = new Data.As(data.optJSONObject("as"));
        }
        return setting;
    }

    public static class Data {
        /**
         * Built from an empty object, so readers never meet a null As and values answers every
         * lookup with its fallback.
         */
        public As as = new As(new JSONObject());

        public static class As {
            /** The whole "as" object, for the single values. */
            public final JSONObject values;
            public final List<Wf> wf = new ArrayList<>();
            /**
             * Null when "brc" is absent, unlike the lists, which are merely empty; readers must
             * check it.
             */
            public Brc brc;
            public final List<DropReplaceID> dri = new ArrayList<>();

            As(JSONObject o) {
                values = o;
                JSONArray a = o.optJSONArray("wf");
                // Each entry must be an object. For a non-object entry, optJSONObject gives null
                // and the Wf constructor throws a NullPointerException out of parse. The same
                // holds for the "so", "bso" and "dri" lists.
                for (int i = 0; a != null && i < a.length(); i++) {
                    wf.add(new Wf(a.optJSONObject(i)));
                }
                if (o.optJSONObject("brc") != null) {
                    brc = new Brc(o.optJSONObject("brc"));
                }
                a = o.optJSONArray("dri");
                for (int i = 0; a != null && i < a.length(); i++) {
                    dri.add(new DropReplaceID(a.optJSONObject(i)));
                }
            }

            public static class Wf {
                /**
                 * The slot id this waterfall belongs to, read as a long and 0 when absent.
                 */
                public long id;
                public int st;
                public double avgCpm;
                public int lowestCpm;
                public int retryCount;
                public boolean isBd;
                public final List<So> so = new ArrayList<>();
                public final List<Bso> bso = new ArrayList<>();

                Wf(JSONObject o) {
                    id = o.optLong("id");
                    st = o.optInt("st");
                    // The explicit 0 fallback keeps a missing or non-numeric avg_cpm at 0; without
                    // it, optDouble would give NaN.
                    avgCpm = o.optDouble("avg_cpm", 0);
                    // Read as an int, so 1.5 in the JSON becomes 1.
                    lowestCpm = o.optInt("lowest_cpm");
                    retryCount = o.optInt("retry_count");
                    // Accepts a JSON boolean or the string "true". Anything else, including the
                    // number 1, reads as false.
                    isBd = o.optBoolean("is_bd");
                    JSONArray a = o.optJSONArray("so");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        so.add(new So(a.optJSONObject(i)));
                    }
                    a = o.optJSONArray("bso");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        bso.add(new Bso(a.optJSONObject(i)));
                    }
                }

                /** A waterfall source: network id, unit id, position, valid time (ms), cpm, slot type. */
                public static class So {
                    private final String id;
                    private final String si;
                    /**
                     * The source's position in the waterfall, 0 when absent.
                     */
                    private final int pos;
                    /**
                     * In milliseconds, e.g. 600000 for ten minutes.
                     */
                    private final long vt;
                    /**
                     * Kept as text, e.g. "5.0", so readers parse it themselves. An absent cpm is
                     * "", which a number parser would reject.
                     */
                    private final String cpm;
                    private final int st;

                    So(JSONObject o) {
                        id = o.optString("id");
                        si = o.optString("si");
                        pos = o.optInt("pos");
                        vt = o.optLong("vt");
                        cpm = o.optString("cpm");
                        st = o.optInt("st");
                    }

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public String getCpm() {
                        return cpm;
                    }

                    public int getSt() {
                        return st;
                    }
                }

                /** A bidding source: network id, unit id, valid time (ms), video ad type. */
                public static class Bso {
                    private final String id;
                    private final String si;
                    /**
                     * In milliseconds, like So's valid time. 0 when absent.
                     */
                    private final long vt;
                    /**
                     * The video ad type as text, e.g. "fs"; "" when absent.
                     */
                    private final String vat;

                    Bso(JSONObject o) {
                        id = o.optString("id");
                        si = o.optString("si");
                        vt = o.optLong("vt");
                        vat = o.optString("vat");
                    }

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public String getVat() {
                        return vat;
                    }
                }
            }

            /** Bidding request control: the refresh delay lies between bst and bbt seconds, less brt; bmc refreshes at most. */
            public static class Brc {
                private final int bbt;
                private final int bst;
                private final int brt;
                private final int bmc;

                /**
                 * All four values are whole seconds or counts read with optInt, so 30.5 reads as
                 * 30 and a missing key as 0.
                 */
                Brc(JSONObject o) {
                    bbt = o.optInt("bbt");
                    bst = o.optInt("bst");
                    brt = o.optInt("brt");
                    bmc = o.optInt("bmc");
                }

                public int getBbt() {
                    return bbt;
                }

                public int getBst() {
                    return bst;
                }

                public int getBrt() {
                    return brt;
                }

                public int getBmc() {
                    return bmc;
                }
            }

            /** After dpCnt drops unit si is replaced by the units of sil in turn, then by si again. */
            public static class DropReplaceID {
                private final String si;
                private final int dpCnt;
                /**
                 * Kept in JSON order, which is the order of replacement.
                 */
                private final List<String> sil = new ArrayList<>();

                DropReplaceID(JSONObject o) {
                    si = o.optString("si");
                    // 0 when "dp_cnt" is absent.
                    dpCnt = o.optInt("dp_cnt");
                    JSONArray a = o.optJSONArray("sil");
                    for (int i = 0; a != null && i < a.length(); i++) {
                        // A non-string entry is turned into its text, so 5 in the array becomes
                        // "5".
                        sil.add(a.optString(i));
                    }
                }

                public String getSi() {
                    return si;
                }

                public int getDpCnt() {
                    return dpCnt;
                }

                public List<String> getSil() {
                    // Returns the live list, not a copy, so a caller's changes show in this rule.
                    return sil;
                }
            }
        }
    }
}
