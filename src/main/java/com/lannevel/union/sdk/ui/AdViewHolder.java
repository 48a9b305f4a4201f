/*
 * Looks up the views of a feed ad card once, by resource id, so rendering code can fill them
 * without searching again. The base class finds the views common to every card, and each nested
 * subclass adds the ids of one card layout after calling it. Fields are public and set only in the
 * constructors, so the card must already be inflated when a holder is built.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of a feed card (union_feed_card*), by id; a view that the card's layout lacks stays null. */
public class AdViewHolder {
    /**
     * mLogo is found under the id ad_flag.
     */
    public ImageView mLogo;
    public TextView mTitle, mDescription, mAction;

    public AdViewHolder(View card) {
        mLogo = card.findViewById(R.id.ad_flag);
        mTitle = card.findViewById(R.id.title);
        mDescription = card.findViewById(R.id.desc);
        mAction = card.findViewById(R.id.action);
    }

    /** union_feed_video_card_tt (tt) and union_feed_video_card (ssp). */
    public static class VideoAdViewHolder extends AdViewHolder {
        public Button mWatchVideoBtn;
        public View mVideo;
        public ImageView mIcon;
        public TextView mDeveloperInfo, mVersionInfo;
        public View mFunctionLink, mPermissionLink, mPrivacyLink, mFeedbackBtn;

        public VideoAdViewHolder(View card) {
            super(card);
            // findViewById casts to the field's type, so a card whose watch_video_btn is not a
            // Button throws ClassCastException here.
            mWatchVideoBtn = card.findViewById(R.id.watch_video_btn);
            // Typed as View, so the holder works with whatever view type carries the video id.
            mVideo = card.findViewById(R.id.video);
            mIcon = card.findViewById(R.id.ad_icon);
            mDeveloperInfo = card.findViewById(R.id.developer_info);
            mVersionInfo = card.findViewById(R.id.version_info);
            mFunctionLink = card.findViewById(R.id.function_link);
            mPermissionLink = card.findViewById(R.id.permission_link);
            mPrivacyLink = card.findViewById(R.id.privacy_link);
            mFeedbackBtn = card.findViewById(R.id.feedback_btn);
        }
    }

    /** union_feed_card_group. */
    public static class GroupAdViewHolder extends AdViewHolder {
        public ImageView mGroupImage1, mGroupImage2, mGroupImage3;

        public GroupAdViewHolder(View card) {
            super(card);
            mGroupImage1 = card.findViewById(R.id.group_image_1);
            mGroupImage2 = card.findViewById(R.id.group_image_2);
            mGroupImage3 = card.findViewById(R.id.group_image_3);
        }
    }

    /** union_feed_card. */
    public static class LargeAdViewHolder extends AdViewHolder {
        public ImageView mLargeImage;

        public LargeAdViewHolder(View card) {
            super(card);
            mLargeImage = card.findViewById(R.id.image);
        }
    }

    /**
     * Reads the same image id as LargeAdViewHolder, so either holder can be built on any card that
     * has that id.
     */
    public static class SmallAdViewHolder extends AdViewHolder {
        public ImageView mSmallImage;

        public SmallAdViewHolder(View card) {
            super(card);
            mSmallImage = card.findViewById(R.id.image);
        }
    }
}
