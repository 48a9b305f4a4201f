/*
 * Declares the draw video ad that hosts render and play, with the listeners for render, show and
 * click results, video playback progress, custom button clicks, and the load outcome. A single
 * load can deliver several ads in one list.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.feed.AdRecord;

import java.util.List;

/** A loaded draw (vertical full-screen feed) video ad. */
public interface UnionDrawVideoAd {
    String getId();
    int getProType();
    View getDrawView();
    String getTitle();
    /** In seconds. */
    double getVideoDuration();
    String getCpm();
    String getWfSort();
    String getCacheTime();
    boolean isValid();
    void setInteractionListener(InteractionListener listener);
    void setAdInfo(AdRecord info);
    void setVideoListener(VideoListener listener);
    void setCustomItemClickListener(CustomItemClickListener listener);
    void render();
    void destroy();
    void resume();
    AdRecord getAdInfo();
    /** The record's network. */
    String source();
    /** The network of the wrapped ad object. */
    String getSource();
    void release();

    /**
     * Render success gives the rendered size; render failure gives a message and a code. Show and
     * click pass an int type along with the view.
     */
    interface InteractionListener {
        void onRenderSuccess(View view, float width, float height);
        void onRenderFail(View view, String msg, int code);
        void onAdClick(View view, int type);
        void onAdShow(View view, int type);
    }

    interface VideoListener {
        void onVideoLoad();
        /**
         * Receives two ints, what and extra, that describe the playback error.
         */
        void onVideoError(int what, int extra);
        void onVideoAdStartPlay();
        void onVideoAdPaused();
        void onVideoAdContinuePlay();
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete();
    }

    interface CustomItemClickListener {
        void onDownload();
        void onCancel();
        /** type: the tt interaction type or the gdt pattern type. */
        void onTitleClick(int type);
    }

    /**
     * onLoad receives a list because one load may return several ads; GdtAdHandler builds one
     * DrawVideoAdImpl for each native ad it gets.
     */
    interface UnionDrawVideoAdListener {
        void onLoad(List<UnionDrawVideoAd> ads);
        void onError(int code, String message);
    }
}
