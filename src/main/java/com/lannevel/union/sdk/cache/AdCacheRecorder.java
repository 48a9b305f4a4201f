package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告位丢弃计数与替换 ID 的记录，可保存到本地并从本地恢复
 */
public final class AdCacheRecorder {

  /** 每个广告位 ID 当前的丢弃计数(尚未替换) */
  public static Map<String, Integer> dropCounts = new HashMap<>();

  /**
   * Set by persist once in-memory data has moved to storage and cleared by restoreDropCounts;
   * while set, getReplacementId reloads storage before reading any count.
   */
  private static boolean persisted = false;

  /**
   * Shared-preferences key under which dropCounts is stored as a JSON object of id to count.
   */
  private static String dropMsgKey = "drop_msg_key";

  private static String dropUnityKey = "drop_unity_key";

  /** 广告位 ID 在候选列表中的位置(从 1 开始，0 表示不在列表中) */
  public static Map<String, Integer> replaceIndexes = new HashMap<>();

  /** read/write map containing replacements */
  public static Map<String, String> replaceMap = new HashMap<>();

  /**
   * Save ad replacement data and drop ad data to local
   */
  public static void persist() {
    try {
      if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
        return;
      }

      // This return also skips saving replaceMap and leaves persisted unchanged.
      if (dropCounts.size() == 0) {
        return;
      }
      String msg = "";
      JSONObject jsonObject = null;
      // Stored counts are merged in first so ids saved earlier survive the overwrite below; for an
      // id both stored and in memory, the stored count replaces the in-memory one.
      msg = SharedPreferencesHelper
          .getInstance(AdUnionTool.getAdTool().getContext()).getString(
              dropMsgKey, "");
      if (!TextUtils.isEmpty(msg)) {
        jsonObject = new JSONObject(msg);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          Integer count = jsonObject.getInt(key);
          dropCounts.put(key, count);
        }
      }

      jsonObject = new JSONObject(dropCounts);
      SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext())
          .putString(dropMsgKey, jsonObject.toString());
      // saved locally
      dropCounts.clear();

    } catch (Exception e) {
    }

    // Runs even when the count block threw, because each block swallows its own exception.
    try {
      // With no replacement to save, the counts saved above still need restoring before use.
      if (replaceMap.size() == 0) {
        persisted = true;
        return;
      }
      String msg = "";
      JSONObject jsonObject = null;
      // As with counts, stored entries win over in-memory ones for the same original id before the
      // whole map is written back and cleared.
      msg = SharedPreferencesHelper
          .getInstance(AdUnionTool.getAdTool().getContext()).getString(
              dropUnityKey, "");
      if (!TextUtils.isEmpty(msg)) {
        jsonObject = new JSONObject(msg);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          String value = jsonObject.optString(key);
          replaceMap.put(key, value);
        }
      }
      jsonObject = new JSONObject(replaceMap);
      SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext())
          .putString(dropUnityKey, jsonObject.toString());
      // saved locally
      replaceMap.clear();

    } catch (Exception e) {
    }

    persisted = true;

  }

  /** reset drop count */
  public static void refreshUnit(String id) {
    if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
      return;
    }

    // Resets only an id that is non-empty and already counted; an unknown id is not added.
    if (!(TextUtils.isEmpty(id) || !dropCounts.containsKey(id))) {
      dropCounts.put(id, 0);
    }
  }

  /** The unit now standing in for id, or id. */
  public static String lookupUnit(String id) {
    return replaceMap.containsKey(id) ? replaceMap.get(id) : id;
  }

  /** replacement id for drop policy */
  public static String getReplacementId(String id) {
    if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
      return id;
    }
    AdSetting.Data.As.DropReplaceID dropReplaceID = AdTool.getAdTool()
        .getAdxManager().getDropReplaceID(id);
    if (dropReplaceID == null) {
      return id;
    } else {

      // Pull back counts and mapping that persist moved out, otherwise the count below would start
      // from zero.
      if (persisted) {
        restoreDropCounts();
      }

      String replaceId = "";
      if (replaceMap.containsKey(id)) {
        replaceId = replaceMap.get(id);
      } else {
        replaceId = id;
      }

      // The incremented value is only compared, never stored; with dpCnt 3 and a stored count of 2
      // for replaceId, count becomes 3 and replacement triggers.
      int count = dropCounts.containsKey(replaceId) ? dropCounts
          .get(replaceId) : 0;
      count++;

      AdSetting.Data.As.DropReplaceID dropReplaceID2 = AdTool.getAdTool()
          .getAdxManager().getDropReplaceID(id);
      boolean needReplace = false;
      if (dropReplaceID2 != null && count >= dropReplaceID2.getDpCnt()) {
        needReplace = true;
      }

      // Records replaceId's 1-based position in the candidate list sil, leaving 0 when it is
      // absent or empty.
      if (needReplace) {
        replaceIndexes.put(replaceId, 0);
        for (int i = 0; i < dropReplaceID.getSil().size(); i++) {

          if (!TextUtils.isEmpty(replaceId)) {

            if (!replaceId.equals(dropReplaceID.getSil().get(i))) {
              replaceIndexes.put(replaceId, 0);
            } else if (replaceId.equals(dropReplaceID.getSil().get(i))) {
              replaceIndexes.put(replaceId, (i + 1));
              break;
            }
          }
        }

        // Steps one candidate forward: absent moves to sil[0], first to sil[1], second to sil[2],
        // and a position equal to the list size falls back to si. Example with sil [A, B]: X maps
        // to A, later to B, then, since B sits at position 2 and the size is 2, to si; an empty
        // sil goes straight to si.
        if (replaceIndexes.get(replaceId) == 0
            && dropReplaceID.getSil().size() > 0) {
          replaceMap.put(id, dropReplaceID.getSil().get(0));
          id = dropReplaceID.getSil().get(0);
        } else if (replaceIndexes.get(replaceId) == 1
            && dropReplaceID.getSil().size() > 1) {
          replaceMap.put(id, dropReplaceID.getSil().get(1));
          id = dropReplaceID.getSil().get(1);
        } else if (replaceIndexes.get(replaceId) == 2
            && dropReplaceID.getSil().size() > 2) {
          replaceMap.put(id, dropReplaceID.getSil().get(2));
          id = dropReplaceID.getSil().get(2);
        } else if (replaceIndexes.get(replaceId) == dropReplaceID.getSil()
            .size()) {
          replaceMap.put(id, dropReplaceID.getSi());
          id = dropReplaceID.getSi();
        }

        // The newly chosen unit starts with a clean count; the mapping stays keyed by the original
        // id, so lookupUnit and later calls resolve through it.
        dropCounts.put(id, 0);

      } else {
        return replaceId;
      }
      return id;
    }
  }

  /**
   * Merges the stored mapping into replaceMap, reporting the raw JSON as an ad_drop_info event
   * first, then empties the stored value so it is loaded only once.
   */
  private static void restoreReplaceMap() {
    try {
      if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
        return;
      }
      String unity = SharedPreferencesHelper
          .getInstance(AdUnionTool.getAdTool().getContext()).getString(
              dropUnityKey, "");
      if (TextUtils.isEmpty(unity)) {
        return;
      }

      try {
        HashMap<String, String> map = new HashMap<>();
        map.put("dropInfo", unity);
        ReportHandler.onEvent("ad_drop_info", map);
      } catch (Exception e) {

      }

      JSONObject temp = new JSONObject(unity);
      Iterator<String> iterator = temp.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        String sid = temp.optString(key);
        replaceMap.put(key, sid);
      }
      SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext())
          .putString(dropUnityKey, "");
    } catch (Exception e) {
    }
  }

  /**
   * Restore saved drop counts and replacements to memory, report them and clear the saved data.
   */
  public static void restoreDropCounts() {

    try {
      // Stored counts overwrite in-memory counts for the same id and storage is then emptied;
      // restoreReplaceMap and the reset of persisted still run when the switch is off or parsing
      // failed.
      if (AdTool.getAdTool().getAdxManager().isDropSwitch()) {
        String msg = "";
        JSONObject jsonObject = null;
        msg = SharedPreferencesHelper
            .getInstance(AdUnionTool.getAdTool().getContext()).getString(
                dropMsgKey, "");
        if (!TextUtils.isEmpty(msg)) {

          try {
            HashMap<String, String> map = new HashMap<>();
            map.put("dropCountInfo", msg);
            ReportHandler.onEvent("ad_drop_count_info", map);
          } catch (Exception e) {

          }

          jsonObject = new JSONObject(msg);
          Iterator<String> iterator = jsonObject.keys();
          while (iterator.hasNext()) {
            String id = iterator.next();
            Integer count = jsonObject.getInt(id);
            dropCounts.put(id, count);
          }

          SharedPreferencesHelper
              .getInstance(AdUnionTool.getAdTool().getContext()).putString(
                  dropMsgKey, "");
        }
      }
    } catch (Exception e) {
    }

    restoreReplaceMap();

    persisted = false;
  }

  /** count drop */
  public static void onUnitDropped(String id) {
    if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
      return;
    }
    if (TextUtils.isEmpty(id)) {
      return;
    }

    // Each drop first pulls stored counts back, so a count saved by persist continues instead of
    // restarting at 1.
    restoreDropCounts();

    int count = 0;
    if (dropCounts.containsKey(id)) {
      count = dropCounts.get(id);
    }
    count++;
    dropCounts.put(id, count);
  }

}
