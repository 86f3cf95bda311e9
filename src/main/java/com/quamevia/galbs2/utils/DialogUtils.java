/*
 * Builds and shows the app's modal dialogs: a spinner progress dialog that dismisses itself after
 * a timeout, a one-button confirmation, a pick-from-list dialog and a checkbox dialog with confirm
 * and cancel. The progress dialog, its handler and its timeout task live in static fields shared
 * across calls, so each showProgress replaces the previous references and dismissProgress acts on
 * the most recent one. Each of the other dialogs inflates a layout, shows an AlertDialog, replaces
 * its window content with the inflated layout and sets the width to 80% of the display. Each
 * button or list item dismisses its dialog before calling the caller's listener.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.adapter.TextListAdapter;

public class DialogUtils {
    /**
     * Static, so only the latest progress dialog is reachable from here; a second showProgress
     * overwrites this reference.
     */
    private static ProgressDialog progressDialog;
    private static Handler progressHandler;
    /**
     * dismissRunnable is the timeout task that showProgress posts and dismissProgress removes.
     */
    private static Runnable dismissRunnable, dialogRunnable;

    /**
     * 关闭查询进度框
     */
    public static void dismissProgress() {
        // Both fields stay null until showProgress first runs, so an earlier call does nothing.
        // Removing the callback keeps the pending timeout from running after a manual dismiss.
        if(progressDialog != null && progressHandler != null) {
            progressDialog.dismiss();
            progressHandler.removeCallbacks(dismissRunnable);
        }
    }

    /**
     * Shows a spinner that the user cannot cancel and schedules its own dismissal; for example,
     * timeoutSeconds 15 posts the close task with a 15000 ms delay.
     */
    public static void showProgress(Context context, int timeoutSeconds) {
        // Returns early for a finishing activity so that no dialog is shown on a window that is
        // closing; a context that is not an Activity goes straight through.
        if(context instanceof Activity) {
            if(((Activity)context).isFinishing()) {
                return;
            }
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The custom layout is set after show(), when the dialog's window already exists, and it
        // replaces the default progress layout.
        progressDialog.setContentView(R.layout.progress_dialog);

        // The no-argument Handler binds to the calling thread's Looper, so showProgress must run
        // on a thread that has one, normally the main thread.
        progressHandler = new Handler();
        // The timeout captures this local copy instead of the static field, so it closes the
        // dialog it was made for even if a later call has replaced progressDialog.
        final ProgressDialog shownDialog = progressDialog;
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // The isShowing check lets the timeout run without effect when the dialog was
                // already closed.
                if(shownDialog != null && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                }
            }
        };

        // Converts seconds to the millisecond delay that postDelayed expects.
        progressHandler.postDelayed(dismissRunnable, timeoutSeconds * 1000);
    }

    // 定义一个确认对话框
    public static void showSureDialog(final Context context, String title, String content, Activity activity, final ConfirmListener confirmListener) {
        // 获取sure_dialog的布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sure_dialog, null);
        // activity inflates and builds the dialog, while context is cast to Activity for the
        // display size, so both arguments must be activities.
        TextView titleTv = (TextView) layout.findViewById(R.id.title_text);
        TextView contentTv = (TextView) layout.findViewById(R.id.content_text);
        TextView sureButton = (TextView) layout.findViewById(R.id.sure_button);
        titleTv.setText(title);
        contentTv.setText(content);
        // 创建对话框
        final AlertDialog builder = new AlertDialog.Builder(activity).create();
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        // The dialog is shown only while the activity is not finishing.
        if(!activity.isFinishing()) {
            builder.show();
        }

        // AlertDialog installs its own layout when first shown, so setting the content view after
        // show() is what makes the custom layout stick.
        builder.getWindow().setContentView(layout);
        // 根据不同屏幕设置显示宽度
        Display displays = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = builder.getWindow().getAttributes();
        // Width is 80% of the display width in pixels, truncated by the int cast; for example,
        // 1080 gives 864.
        params.width = (int) (displays.getWidth() * 0.8);
        builder.getWindow().setAttributes(params);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then onConfirm runs; confirmListener must be non-null
                // or the click throws.
                builder.dismiss();
                confirmListener.onConfirm();
            }
        });
    }

    // 对话框监听
    public static interface ConfirmListener {
        void onConfirm();
    }

    /**
     * context must be an Activity because of the cast below. isCancelable controls both the back
     * key and touches outside; closing the dialog that way never calls the listener.
     */
    public static void showListDialog(final Context context, final String []array, boolean isCancelable, final ItemPickListener listener) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        ListView list = (ListView) layout.findViewById(R.id.activity_common_dialog_list);
        TextListAdapter adapter = new TextListAdapter(context, array);
        list.setAdapter(adapter);

        // 根据参数设置是否可取消
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.setCancelable(isCancelable);
        builder.setCanceledOnTouchOutside(isCancelable);

        builder.show();
        // Android中setContentView里面设置了布局文件后,就不用再用setView()方法了
        builder.getWindow().setContentView(layout);
        // 根据不同屏幕设置显示宽度
        Display displays = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = builder.getWindow().getAttributes();
        params.width = (int) (displays.getWidth() * 0.8);
        builder.getWindow().setAttributes(params);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                builder.dismiss();
                // position indexes the same array that feeds the adapter; for example, tapping the
                // second row passes array[1] and 1.
                listener.onItemPicked(view, array[position], position);
            }
        });
    }

    // 带checkbox对话框监听
    public static interface CheckListener {
        // 确定
        void onConfirmed(boolean isChecked);
        // 取消
        void onCancelled(boolean isChecked);
    }

    // checkbox对话框
    public static void showCheckBoxDialog(String title, String content, String checkBoxText, final Context context, final DialogUtils.CheckListener listener) {
        // 获取checkbox_dialog的布局
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.checkbox_dialog, null);
        TextView titleTv = (TextView) layout.findViewById(R.id.title_text);
        TextView contentTv = (TextView) layout.findViewById(R.id.content_text);
        TextView checkboxTv = (TextView) layout.findViewById(R.id.checkbox_text);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
        Button sureButton = (Button) layout.findViewById(R.id.sure_button);
        Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);

        // 设置一堆参数
        titleTv.setText(title);
        contentTv.setText(content);
        checkboxTv.setText(checkBoxText);

        // 创建一个dialog
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        // Neither the back key nor an outside touch closes the dialog, so only the two buttons do,
        // and each reports the checkbox state.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
        // 根据不同屏幕设置显示宽度, 设置view
        builder.getWindow().setContentView(layout);
        Display displays = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = builder.getWindow().getAttributes();
        params.width = (int) (displays.getWidth() * 0.8);
        builder.getWindow().setAttributes(params);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // The checkbox is read at click time, so the listener gets whatever the user last
                // set.
                listener.onConfirmed(checkBox.isChecked());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // Cancel also passes the checkbox state, so the caller can keep that choice even
                // when the user declines.
                listener.onCancelled(checkBox.isChecked());
            }
        });
    }

    // 点击取值
    public static interface ItemPickListener {
        // 选中某一项
        void onItemPicked(View view, String value, int position);
    }
}
