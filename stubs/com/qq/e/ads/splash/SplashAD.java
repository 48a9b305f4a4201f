/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.splash;

import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class SplashAD extends StandInAd {
    private Listener listener;

    public SplashAD(String unitId, Listener listener) {
        super(unitId);
        this.listener = listener;
    }

    // Answers on the main thread: loaded, or the error when the unit does not fill.
    public void fetchAdOnly() {
        StandInSettings.answer(unitId, listener::onADLoaded, e -> listener.onNoAD(new AdError(5004, e)));
    }

    // Puts a plain view in the container (a tap is a click); shown, then dismissed, on the main thread.
    public void showAd(ViewGroup container) {
        container.addView(StandInSettings.view(container.getContext(), "gdt ad " + requestId, v -> listener.onADClicked()));
        StandInSettings.post(listener::onADPresent);
        // The dismiss follows at once, with no countdown; the real splash stays up until its
        // countdown ends or the user skips.
        StandInSettings.post(listener::onADDismissed);
    }

    public boolean isValid() {
        return true;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", requestId);
    }

    public int getECPM() {
        return (int) price;
    }

    // Bidding notices, kept on the ad: the second price on a win, the winner's price and network on a loss (cents).
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }

    public void notifyLoss(int winPrice, String winner) {
        notice("loss " + winPrice + " " + winner);
    }

    public interface Listener {
        void onADLoaded();

        void onNoAD(AdError error);

        void onADPresent();

        void onADClicked();

        void onADDismissed();
    }
}
