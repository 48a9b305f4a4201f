// Stand-in for the Baidu ad SDK (not the real SDK): the video view of a native ad; it plays nothing.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

public class XNativeView extends View {
    public XNativeView(Context context) {
        super(context);
    }

    public void setNativeItem(NativeResponse item) {
    }

    public void setVideoMute(boolean mute) {
    }

    public void setShowProgress(boolean show) {
    }

    public void render() {
    }

    public void resume() {
    }

    public void pause() {
    }
}
