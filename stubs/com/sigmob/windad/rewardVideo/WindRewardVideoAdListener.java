// Stand-in for the Sigmob ad SDK (not the real SDK): the reward video callbacks.
package com.sigmob.windad.rewardVideo;

import com.sigmob.windad.WindAdError;

public interface WindRewardVideoAdListener {
    void onRewardAdLoadSuccess(String userId);

    void onRewardAdPreLoadSuccess(String userId);

    void onRewardAdPreLoadFail(String userId);

    void onRewardAdLoadError(WindAdError error, String userId);

    void onRewardAdPlayStart(String userId);

    void onRewardAdPlayEnd(String userId);

    void onRewardAdPlayError(WindAdError error, String userId);

    void onRewardAdClicked(String userId);

    void onRewardAdRewarded(WindRewardInfo info, String userId);

    void onRewardAdClosed(String userId);
}
