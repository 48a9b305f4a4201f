/*
 * Covers the retry tasks kept after a ks reward video: showing the ad stores one task under the
 * ad's request id, converting the task removes it, cleanup drops tasks saved more than a day ago,
 * and with is_kw_rty_rwd missing from the config the task list is refused. Tasks are kept as a
 * JSON array under the "tasks" key of the union_retry_task preferences, which the cleanup test
 * writes directly. loadAllTasks wraps the asynchronous load, so any load error fails the test.
 */
package com.lannevel.union.sdk;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.utils.UnionRetryTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RetryTaskTest extends SdkTestBase {
    @Override
    protected String config() {
        return "{\"code\":1,\"data\":{\"as\":{\"is_kw_rty_rwd\":true,\"wf\":[{\"id\":301,\"st\":1,"
                + "\"so\":[{\"id\":\"ks\",\"si\":\"ks-1\",\"pos\":1,\"cpm\":\"5.0\"}]}]}}}";
    }

    @Test
    public void aShownKuaishouAdLeavesATaskToLoadAndConvert() {
        UnionRewardVideoAd[] ad = new UnionRewardVideoAd[1];
        AdUnionTool.getAdTool().getAdManager().loadRewardVideo(new UnionAdSlot.Builder().setSlotId(301).build(),
                new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    public void onLoad(UnionRewardVideoAd a) {
                        ad[0] = a;
                    }

                    public void onError(int code, String message) {
                        fail(message);
                    }
                }, null);
        waitFor(() -> ad[0] != null);
        ad[0].showRewardVideoAd(activity);
        // The ad_task_info event is logged once the task is stored, so the task list is read only
        // after that event.
        waitFor(() -> backend.eventLogs.stream().anyMatch(e -> e.optString("event").equals("ad_task_info")));
        List<UnionRetryTaskInfo> tasks = loadAllTasks();
        assertEquals(1, tasks.size());
        // The stored task's llsid is the served ad's requestId.
        assertEquals(ad[0].getAdInfo().requestId, tasks.get(0).getLlsid());
        boolean[] converted = new boolean[1];
        UnionRetryReward.convertTask(activity, tasks.get(0), new UnionRetryReward.OnRetryTaskConvertListener() {
            public void onConvertSuccess() {
                converted[0] = true;
            }

            public void onConvertFailed(int errorCode, String errorMsg) {
                fail(errorMsg);
            }
        });
        waitFor(() -> converted[0]);
        // A successful conversion leaves no task in the store.
        assertTrue(loadAllTasks().isEmpty());
    }

    @Test
    public void cleanupDropsTasksStoredMoreThanADayAgo() {
        long now = System.currentTimeMillis();
        // 25 hours back is past a day and now is within it: 25 * 3600000 = 90,000,000 ms against
        // 86,400,000 for a day. commit writes the preferences synchronously, before cleanupTasks
        // reads them.
        activity.getSharedPreferences("union_retry_task", 0).edit().putString("tasks", "[{\"llsid\":\"old\",\"saveTime\":"
                + (now - 25 * 3600000L) + "},{\"llsid\":\"new\",\"saveTime\":" + now + "}]").commit();
        UnionRetryReward.cleanupTasks(activity);
        List<UnionRetryTaskInfo> kept = UnionRetryTask.getAllTaskInfo(activity);
        assertEquals(1, kept.size());
        assertEquals("new", kept.get(0).getLlsid());
    }

    @Test
    public void withTheSwitchOffLoadingTasksAnswersAnError() {
        // The backend's config is replaced with one without is_kw_rty_rwd and reloaded. A change
        // in the last load time marks the new config as taken in.
        backend.slotConfig = "{\"code\":1,\"data\":{\"as\":{}}}";
        long loaded = AdTool.getLastLoadAdSlotConfigTime();
        AdTool.getAdTool().loadAdSlotConfig();
        waitFor(() -> AdTool.getLastLoadAdSlotConfigTime() != loaded);
        String[] got = new String[1];
        UnionRetryReward.loadAllTasks(activity, new UnionRetryReward.OnRetryTaskLoadListener() {
            public void onTasksLoaded(List<UnionRetryTaskInfo> rewardTasks) {
                got[0] = "loaded";
            }

            public void onError(int errorCode, String errorMsg) {
                got[0] = errorMsg;
            }
        });
        // Read straight after the call with no wait, so the refusal must be answered
        // synchronously.
        assertEquals("retry reward off", got[0]);
    }

    /**
     * Waits for the task list. Any load error fails the test through the listener.
     */
    private List<UnionRetryTaskInfo> loadAllTasks() {
        List<List<UnionRetryTaskInfo>> loaded = new ArrayList<>();
        UnionRetryReward.loadAllTasks(activity, new UnionRetryReward.OnRetryTaskLoadListener() {
            public void onTasksLoaded(List<UnionRetryTaskInfo> rewardTasks) {
                loaded.add(rewardTasks);
            }

            public void onError(int errorCode, String errorMsg) {
                fail(errorMsg);
            }
        });
        waitFor(() -> !loaded.isEmpty());
        return loaded.get(0);
    }
}
