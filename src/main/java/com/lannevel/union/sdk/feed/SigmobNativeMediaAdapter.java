/*
 * Drives playback of a sigmob native video from its media callbacks: load and completion both call
 * startVideo on the stored ad data, while pause, resume, start and error events are ignored.
 */
package com.lannevel.union.sdk.feed;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.WindNativeAdData;

/**
 * Keeps the video playing: it starts when loaded and restarts on completion, so the clip loops.
 */
final class SigmobNativeMediaAdapter implements WindNativeAdData.NativeADMediaListener {
    final MultiSourceAdWrapper wrapper;
    final WindNativeAdData adData;

    SigmobNativeMediaAdapter(MultiSourceAdWrapper wrapper, WindNativeAdData adData) {
        this.wrapper = wrapper;
        this.adData = adData;
    }

    @Override
    public final void onVideoCompleted() {
        try {
            // Restarting on completion produces the loop. A failed restart is swallowed and the
            // video stays stopped.
            this.adData.startVideo();
        } catch (Exception e) {
        }

    }

    @Override
    public final void onVideoError(WindAdError error) {
    }

    @Override
    public final void onVideoLoad() {
        try {
            // Exceptions from startVideo are swallowed, so a video that cannot start fails
            // silently and is not retried here.
            adData.startVideo();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onVideoPause() {
    }

    @Override
    public final void onVideoResume() {
    }

    @Override
    public final void onVideoStart() {
    }
}
