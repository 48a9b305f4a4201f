/*
 * Caches the views of a gdt feed card so binding code can fill them without searching again. The
 * base constructor finds the views shared by every card, and each nested class adds one layout's
 * ids after calling it. Unlike AdViewHolder, it takes a ViewGroup. A missing id leaves its field
 * null, and a mismatched view type throws ClassCastException during construction.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of a gdt feed card, by id; the card itself is the container the ad is bound to. */
public class GDTAdViewHolder {
    public TextView mTitle, mDescription, mAction;
    public View mAdGroup;
    public ViewGroup mContainer;

    public GDTAdViewHolder(ViewGroup card) {
        // Stored before any lookup; the card is never searched for a separate container id.
        mContainer = card;
        mTitle = card.findViewById(R.id.title);
        mDescription = card.findViewById(R.id.desc);
        mAction = card.findViewById(R.id.action);
        // Typed as View, so any view or group may carry the ad_group id.
        mAdGroup = card.findViewById(R.id.ad_group);
    }

    /** union_feed_video_card. */
    public static class VideoAdViewHolder extends GDTAdViewHolder {
        public Button mWatchVideoBtn;
        public ImageView mIcon;
        public ViewGroup mVideo;
        public View mAudioBtn;
        public TextView mDeveloperInfo, mVersionInfo;
        public View mPermissionLink, mPrivacyLink;

        public VideoAdViewHolder(ViewGroup card) {
            super(card);
            mWatchVideoBtn = card.findViewById(R.id.watch_video_btn);
            mIcon = card.findViewById(R.id.ad_icon);
            // Reads video_root rather than the video id that AdViewHolder's video holder uses, and
            // needs that view to be a ViewGroup.
            mVideo = card.findViewById(R.id.video_root);
            // Only this video holder looks up an audio_btn id.
            mAudioBtn = card.findViewById(R.id.audio_btn);
            mDeveloperInfo = card.findViewById(R.id.developer_info);
            mVersionInfo = card.findViewById(R.id.version_info);
            mPermissionLink = card.findViewById(R.id.permission_link);
            mPrivacyLink = card.findViewById(R.id.privacy_link);
        }
    }

    /** union_feed_card_group. */
    public static class GroupAdViewHolder extends GDTAdViewHolder {
        public ImageView mGroupImage1, mGroupImage2, mGroupImage3;

        public GroupAdViewHolder(ViewGroup card) {
            super(card);
            mGroupImage1 = card.findViewById(R.id.group_image_1);
            mGroupImage2 = card.findViewById(R.id.group_image_2);
            mGroupImage3 = card.findViewById(R.id.group_image_3);
        }
    }

    /** union_feed_card. */
    public static class LargeAdViewHolder extends GDTAdViewHolder {
        public ImageView mLargeImage;

        public LargeAdViewHolder(ViewGroup card) {
            super(card);
            mLargeImage = card.findViewById(R.id.image);
        }
    }

    /** union_gdt_task_card. */
    public static class TaskFeedAdViewHolder extends GDTAdViewHolder {
        public ImageView mTaskIcon, mAdFlag;
        public TextView mTaskDuration, mTvCash;
        public View mDescGo, mTaskActionName;

        public TaskFeedAdViewHolder(ViewGroup card) {
            super(card);
            mTaskIcon = card.findViewById(R.id.task_icon);
            // ad_flag is looked up here as an ImageView; this base class does not read it.
            mAdFlag = card.findViewById(R.id.ad_flag);
            mTaskDuration = card.findViewById(R.id.task_duration);
            mTvCash = card.findViewById(R.id.tv_cash);
            // Kept as plain View, so any view type can carry desc_go and task_action_name.
            mDescGo = card.findViewById(R.id.desc_go);
            mTaskActionName = card.findViewById(R.id.task_action_name);
        }
    }
}
