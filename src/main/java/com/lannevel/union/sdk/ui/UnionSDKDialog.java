/*
 * Builds an app download confirmation dialog whose buttons and cancel gesture are routed to an
 * OnDownloadDialogBtnClickListener. The app name comes from adInfo when it is present and
 * non-empty; otherwise a fixed generic word is used.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.lannevel.union.sdk.feed.AdRecord;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/** The confirmation before a draw ad's app download. */
public final class UnionSDKDialog {
    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    /** Builds the dialog, not shown: the caller shows it. It is built on the current activity when there is one, as a dialog cannot show on the application context. */
    public static Dialog showDownloadSureDialog(Context context, OnDownloadDialogBtnClickListener listener, AdRecord adInfo) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        String name = adInfo != null && !TextUtils.isEmpty(adInfo.appName) ? adInfo.appName : "应用";
        // listener is called without a null check, so a null listener throws on the first button
        // press or cancel.
        return new AlertDialog.Builder(activity != null ? activity : context)
                .setMessage("确定下载" + name + "吗？")
                .setPositiveButton("下载", (d, w) -> listener.onDownload())
                .setNegativeButton("取消", (d, w) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
    }
}
