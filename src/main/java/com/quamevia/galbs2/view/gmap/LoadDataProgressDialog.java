package com.quamevia.galbs2.view.gmap;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.quamevia.galbs2.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen dialog whose bar advances on a one-second timer until it reaches 100, then tells the
 * listener it has finished. Each show() starts a fresh timer, and canceling it ends that run for
 * good.
 */
public class LoadDataProgressDialog extends Dialog {
    Context context;

    Timer timer;

    private int stepMode = 1;

    ProgressListener listener;

    public LoadDataProgressDialog(Context context, int mode) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        this.timer = new Timer();
        this.stepMode = mode;
    }

    ProgressBar progressBar;

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.load_data_progress_dialog, null);

        this.progressBar = (ProgressBar) rootView.findViewById(R.id.load_data_progress);
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        //获取手机屏幕分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //设置dialog的宽高为当前手机屏幕的宽高
        layoutParams.width = dm.widthPixels;
        layoutParams.height = dm.heightPixels;

        window.setAttributes(layoutParams);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void show() {
        super.show();
        this.progress = 0;
        this.progressBar.setProgress(progress);
        if (listener != null)
            listener.onProgressStart();

        // The first tick comes after one second and then every second. A TimerTask or Timer
        // cannot be scheduled again once used or canceled, so each show() starts a fresh pair.
        timer.cancel();
        timer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Timer threads may not touch views, so each tick is handed to the handler, which
                // runs on the thread that created this dialog.
                progressHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(progressTask, 1000, 1000);
    }

    TimerTask progressTask;
    private int progress;

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The finish branch runs one tick after the bar reaches 100. Mode 1 takes ten
                    // steps of 10, any other mode twenty steps of 5, so the listener fires at
                    // about 11 s or 21 s.
                    if (progressBar.getProgress() < 100) {
                        if (stepMode == 1)
                            progress += 10;
                        else
                            progress += 5;
                        // The value written to the bar is capped at 100, while the progress field
                        // itself may run past it.
                        progressBar.setProgress(progress <= 100 ? progress : 100);
                    } else {
                        // The timer is stopped before the listener is notified, so
                        // onProgressFinish is called once only.
                        timer.cancel();

                        if (listener != null)
                            listener.onProgressFinish();
                    }
                    break;
            }
        }
    };

    public interface ProgressListener {
        void onProgressStart();

        void onProgressFinish();
    }
}
