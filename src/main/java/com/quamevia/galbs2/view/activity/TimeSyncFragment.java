/*
 * Shows the current local time as six digit images (hh:mm:ss) that refresh about once a second,
 * and sends a time sync request from a button. A Handler loop drives the refresh: each message
 * with what 1 reads the time, redraws, and posts the next message one second later, but only while
 * running is true. startClock sets the flag and posts the first message; clearing the flag ends
 * the loop at the next tick. onResume and being shown start the clock, onPause and being hidden
 * stop it, and CareFragment calls startClock and stopClock too. The sync button checks activation
 * and online state before sending the request, and a tip dialog reports the result.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.ModePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DeviceOnlineCheckUtil;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class TimeSyncFragment extends Fragment {

    private int spareIntC = 0;
    private int spareIntD = 0;

    private int spareIntE = 0;
    /**
     * Last time read by readCurrentTime, in 24-hour form.
     */
    private int hour = 0, minute = 0, second = 0;
    private ImageView hourTensImage = null, hourOnesImage = null, minuteTensImage = null, minuteOnesImage = null, secondTensImage = null, secondOnesImage = null;
    private Button syncButton = null;
    private DialogHelper dialog = null;
    private int spareIntQ = 0;
    private Activity activity;

    /**
     * Index i holds the image for digit i; initViews replaces these defaults with drawables from
     * the theme.
     */
    private int[] digitImageRes = new int[]{R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine};
    /**
     * Guards the tick loop; a tick that finds it false is dropped and not posted again.
     */
    private boolean running = false;

    /**
     * The Handler is bound to the Looper of the thread that creates the fragment, and the view
     * updates in handleMessage run there.
     */
    final Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (running) {
                        readCurrentTime();
                        showTime();
                        // Each tick posts the next, so the loop keeps going only as long as
                        // running stays true.
                        Message msg1 = tickHandler.obtainMessage(1);
                        tickHandler.sendMessageDelayed(msg1, 1000);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Builds a RequestInfo for the setting module's time sync switch command and wraps flag in a
     * ModePacket. It then posts to url_setting_manager with a command built from the request's
     * timestamp. Here it is called only with 1.
     */
    private void syncTime(int flag) {
        RequestInfo requestInfo = new RequestInfo(activity, ProtocolConstants.ModuleType.SETTING, ProtocolConstants.Command.SETTING_TIME_SYNC_SWITCH);
        ModePacket param = new ModePacket(flag, requestInfo);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), param);
        String command = CommandBuilder.buildSearchCommand(requestInfo.getTimestamp());
        http.post(activity, command, new GAlHttp.ResultCallback() {
            @Override
            public void onSuccess2(String body) {
                try {
                    OnlyMsgIdResp respmsg = GsonHelper.fromJson(body, OnlyMsgIdResp.class);
                    // A state of 1 counts as success; any other state, and any exception while
                    // parsing or reading the reply, shows the failure tip.
                    if (1 == respmsg.getState()) {
                        SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_sucess);
                    } else {
                        SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_fail);
                    }
                } catch (Exception e) {
                    SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_fail);
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String body, Throwable error) {
                // A failed HTTP call shows the same failure tip as a bad reply.
                SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_fail);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews(View parent) {

        // Ten theme attributes in digit order, so ta index i is the image for digit i; any that
        // are undefined fall back to the zero drawable.
        TypedArray ta = activity.obtainStyledAttributes(new int[]{
                R.attr.sync_time_number_0_picture,
                R.attr.sync_time_number_1_picture, R.attr.sync_time_number_2_picture, R.attr.sync_time_number_3_picture,
                R.attr.sync_time_number_4_picture, R.attr.sync_time_number_5_picture, R.attr.sync_time_number_6_picture,
                R.attr.sync_time_number_7_picture, R.attr.sync_time_number_8_picture, R.attr.sync_time_number_9_picture});
        for (int i = 0; i < digitImageRes.length; i++) {
            digitImageRes[i] = ta.getResourceId(i, R.drawable.zero);
        }
        ta.recycle();

        hourTensImage = (ImageView) parent.findViewById(R.id.IV_hour_0);
        hourOnesImage = (ImageView) parent.findViewById(R.id.IV_hour_1);
        minuteTensImage = (ImageView) parent.findViewById(R.id.IV_minute_0);
        minuteOnesImage = (ImageView) parent.findViewById(R.id.IV_minute_1);
        secondTensImage = (ImageView) parent.findViewById(R.id.IV_secnod_0);
        secondOnesImage = (ImageView) parent.findViewById(R.id.IV_second_1);
        // Draws the time once right away, so the digits are not blank until the first tick, which
        // comes a second after startClock.
        readCurrentTime();
        showTime();
        syncButton = (Button) parent.findViewById(R.id.BT_sync_time);
        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not activated for the stored account: show a toast and send nothing.
                if (!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())) {
                    ToastUtils.showToast(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                } else {
                    // The request goes out only from the online callback; offline shows a long
                    // toast instead.
                    DeviceOnlineCheckUtil.checkOnline(activity, new DeviceOnlineCheckUtil.OnlineCheckCallback() {
                        @Override
                        public void onOnline() {
                            syncTime(1);
                        }

                        @Override
                        public void onOffline() {
                            ToastUtils.showLongToast(activity, activity.getString(R.string.user_offline_please_try_later));
                        }
                    });

                }
            }
        });
    }

    private void readCurrentTime() {// 读取当前时间
        Date curDate = new Date();
        // Formats as "yyyy-MM-dd HH:mm:ss" and keeps the part after the space; for a time part
        // "09:05:07", this gives hour 9, minute 5 and second 7.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curDate);
        String[] dateStrArr = dateStr.split(" ");
        String timeStr = dateStrArr[1];
        if (timeStr != null) {
            hour = Integer.parseInt(timeStr.split(":")[0]);
            minute = Integer.parseInt(timeStr.split(":")[1]);
            second = Integer.parseInt(timeStr.split(":")[2]);
        }
    }

    /**
     * 更新时间
     */
    private void showTime() {// 显示界面
        // Each pair shows value / 10 and value % 10: 47 gives 4 and 7, and 7 gives 0 and 7.
        if (second >= 10) {
            secondTensImage.setImageResource(digitImageRes[second / 10]);
            secondOnesImage.setImageResource(digitImageRes[second % 10]);
        } else {
            secondTensImage.setImageResource(digitImageRes[0]);
            secondOnesImage.setImageResource(digitImageRes[second]);
        }

        if (minute >= 10) {
            minuteTensImage.setImageResource(digitImageRes[minute / 10]);
            minuteOnesImage.setImageResource(digitImageRes[minute % 10]);
        } else {
            minuteTensImage.setImageResource(digitImageRes[0]);
            minuteOnesImage.setImageResource(digitImageRes[minute]);
        }

        if (hour >= 10) {
            hourTensImage.setImageResource(digitImageRes[hour / 10]);
            hourOnesImage.setImageResource(digitImageRes[hour % 10]);
        } else {
            hourTensImage.setImageResource(digitImageRes[0]);
            hourOnesImage.setImageResource(digitImageRes[hour]);
        }
    }

    public void startClock() {
        running = true;
        // The first tick comes one second later; no redraw happens at once.
        tickHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public void stopClock() {
        // Only clears the flag; any message already posted still arrives and is dropped by
        // handleMessage.
        running = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View timeSyncView = inflater.inflate(R.layout.time_sync, container, false);
        // activity must be set before initViews, which reads the theme and shows toasts through
        // it.
        activity = getActivity();
        initViews(timeSyncView);
        return timeSyncView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startClock();
        } else {
            running = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick loop while the fragment is paused; onResume starts it again.
        running = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        startClock();
    }

}
