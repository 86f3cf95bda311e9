package com.quamevia.galbs2.effects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * Spinner dialog with a message. Given a timeout, it closes itself when the time is up and then
 * tells its callback; dismissing it earlier cancels the timeout.
 */
public class CustomProgressDialog extends Dialog {

    public interface TimeoutCallback {
        void onTimeout();
    }

    /** The same callback under the names its users give it. */
    public interface ProgressCallback extends TimeoutCallback {
    }

    public interface TimeoutListener extends TimeoutCallback {
    }

    public interface ProgressDialogListener extends TimeoutCallback {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private final long timeoutMillis;
    private final TimeoutCallback callback;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }
    };

    /**
     * @param timeoutMillis 0 or less waits without a time limit
     */
    public CustomProgressDialog(Context context, String message, long timeoutMillis,
            TimeoutCallback callback) {
        super(context);
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customprogressdialog_dialog);
        messageView = (TextView) findViewById(R.id.customprogressdialog_message);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(timeoutTask);
        if (timeoutMillis > 0) {
            handler.postDelayed(timeoutTask, timeoutMillis);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
