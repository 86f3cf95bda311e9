package com.quamevia.galbs2.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;

/**
 * The app-wide dialogs. It tracks one message dialog (title, message or custom view, sure and
 * cancel buttons) and one progress dialog; showing another of a kind replaces the one before.
 * The listeners get the clicked button, whose id is dialog_button_sure or dialog_button_cancel,
 * and close the dialog themselves through one of the dismiss methods. Several names stand for the
 * same dialog, as the screens call them.
 */
public class DialogHelper {

    private static NiftyDialogBuilder dialog;
    private static CustomProgressDialog progressDialog;

    // ---- message dialogs ----

    private static NiftyDialogBuilder open(Context context, String title, String message,
            View content, OnClickListener sure, OnClickListener cancel, boolean cancelable) {
        dismissDialog();
        NiftyDialogBuilder builder = new NiftyDialogBuilder(context);
        builder.withTitle(title).withMessage(message).setSureClick(sure).setCancelClick(cancel);
        if (content != null) {
            builder.setCustomView(content);
        }
        builder.setCancelable(cancelable);
        dialog = builder;
        builder.show();
        return builder;
    }

    private static String text(Context context, int messageRes) {
        return context.getString(messageRes);
    }

    /** Message and two buttons. */
    public static NiftyDialogBuilder showDialog(Context context, String title, String message,
            OnClickListener sure, OnClickListener cancel) {
        return open(context, title, message, null, sure, cancel, true);
    }

    public static NiftyDialogBuilder showDialog(Context context, String title, int messageRes,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, text(context, messageRes), sure, cancel);
    }

    /** Message and one button. */
    public static NiftyDialogBuilder showDialog(Context context, String title, String message,
            OnClickListener sure) {
        return open(context, title, message, null, sure, null, true);
    }

    public static NiftyDialogBuilder showDialog(Context context, String title, int messageRes,
            OnClickListener sure) {
        return showDialog(context, title, text(context, messageRes), sure);
    }

    /** Message and one button; cancelable says whether back or an outside touch closes it. */
    public static NiftyDialogBuilder showDialog(Context context, String title, String message,
            OnClickListener sure, boolean cancelable) {
        return open(context, title, message, null, sure, null, cancelable);
    }

    /** Custom view and two buttons. */
    public static NiftyDialogBuilder showDialog(Context context, String title, View content,
            OnClickListener sure, OnClickListener cancel) {
        return open(context, title, null, content, sure, cancel, true);
    }

    /** Custom view and one button. */
    public static NiftyDialogBuilder showViewDialog(Context context, String title, View content,
            OnClickListener sure) {
        return open(context, title, null, content, sure, null, true);
    }

    public static NiftyDialogBuilder showViewDialog(Context context, String title, View content,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, content, sure, cancel);
    }

    public static NiftyDialogBuilder createDialog(Context context, String title, View content,
            OnClickListener sure) {
        return showViewDialog(context, title, content, sure);
    }

    public static NiftyDialogBuilder show(Context context, String title, View content,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, content, sure, cancel);
    }

    public static NiftyDialogBuilder showCustomDialog(Context context, String title, View content,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, content, sure, cancel);
    }

    public static NiftyDialogBuilder showInputDialog(Context context, String title, View content,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, content, sure, cancel);
    }

    /** A title and a message, with one button (SettingFragment.showTipDialog's tips). */
    public static NiftyDialogBuilder show(Context context, String title, int messageRes,
            OnClickListener sure) {
        return showDialog(context, title, messageRes, sure);
    }

    public static NiftyDialogBuilder showDialogWithMessageRes(Context context, String title,
            int messageRes, OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, messageRes, sure, cancel);
    }

    public static NiftyDialogBuilder showConfirmDialog(Context context, String title,
            int messageRes, OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, messageRes, sure, cancel);
    }

    public static NiftyDialogBuilder showConfirmDialog(Context context, String title,
            String message, OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, message, sure, cancel);
    }

    public static NiftyDialogBuilder showConfirm(Context context, String title, String message,
            OnClickListener sure, OnClickListener cancel) {
        return showDialog(context, title, message, sure, cancel);
    }

    public static NiftyDialogBuilder showTipDialog(Context context, String title, int messageRes,
            OnClickListener sure) {
        return showDialog(context, title, messageRes, sure);
    }

    public static NiftyDialogBuilder showTipDialog(Context context, String title, String message,
            OnClickListener sure, boolean cancelable) {
        return showDialog(context, title, message, sure, cancelable);
    }

    public static NiftyDialogBuilder showTextDialog(Context context, String title, String message,
            OnClickListener sure) {
        return showDialog(context, title, message, sure);
    }

    public static NiftyDialogBuilder showMessageDialog(Context context, String title,
            String message, OnClickListener sure) {
        return showDialog(context, title, message, sure);
    }

    public static NiftyDialogBuilder showMessageDialog(Context context, String title,
            int messageRes, OnClickListener sure) {
        return showDialog(context, title, messageRes, sure);
    }

    public static NiftyDialogBuilder showMessageDialogWithOption(Context context, String title,
            String message, OnClickListener sure, boolean cancelable) {
        return showDialog(context, title, message, sure, cancelable);
    }

    public static NiftyDialogBuilder showAlertDialog(Context context, String title,
            String message, OnClickListener sure) {
        return showDialog(context, title, message, sure);
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static void dismiss() {
        dismissDialog();
    }

    public static void hideDialog() {
        dismissDialog();
    }

    public static void dismissAlertDialog() {
        dismissDialog();
    }

    // ---- progress dialog ----

    /**
     * Shows a spinner; after timeoutMillis (0: never) it closes and the callback's onTimeout runs.
     */
    public static void showProgressDialog(Context context, String message, long timeoutMillis,
            CustomProgressDialog.TimeoutCallback callback) {
        dismissProgressDialog();
        progressDialog = new CustomProgressDialog(context, message, timeoutMillis, callback);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void showProgressDialog(Context context, String message, long timeoutMillis,
            boolean cancelable, boolean cancelOnTouchOutside,
            CustomProgressDialog.TimeoutCallback callback) {
        showProgressDialog(context, message, timeoutMillis, callback);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public static void showProgress(Context context, String message, long timeoutMillis,
            CustomProgressDialog.TimeoutCallback callback) {
        showProgressDialog(context, message, timeoutMillis, callback);
    }

    /** A spinner without a time limit. */
    public static void showLoading(Context context, String message) {
        showProgressDialog(context, message, 0, null);
    }

    public static void showLoadingDialog(Context context, String message) {
        showLoading(context, message);
    }

    /** Changes the text of the progress dialog on show, e.g. to count retries. */
    public static void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static void updateProgressMessage(String message) {
        setProgressMessage(message);
    }

    public static void setMessage(String message) {
        setProgressMessage(message);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static void dismissProgress() {
        dismissProgressDialog();
    }

    public static void dismissLoading() {
        dismissProgressDialog();
    }

    public static void dismissLoadingDialog() {
        dismissProgressDialog();
    }
}
