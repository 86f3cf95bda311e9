/*
 * Runs one locate cycle for the current pupil. startPolling gives the callback a spinning
 * animation and posts a locate request. A successful reply with the pupil online in poll mode sets
 * a time window around the server time and schedules a track query 5 seconds later. Empty track
 * replies retry every 20 seconds, up to six queries. A found track stores its last point and the
 * battery level, then sends messages to the map and main screens. The idle flag, handler and
 * pollRunnable are shared by these steps, and every stop path goes through stopPolling, which
 * clears queued queries and notifies the callback.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LocationResp;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.PositionFragment2;
import com.quamevia.galbs2.view.gmap.PositionMapFragment;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class LocationPoller {
	private final String tag = LocationPoller.class.toString();
	private final int pollIntervalMs = 120000;
	private final int animationDurationMs = 400;
	private Animation rotation;
	/**
	 * False from startPolling until stopPolling; onAnimationEnd reads it to decide whether the
	 * cycle ended without a result.
	 */
	private boolean idle = true; // 是否空闲中, 初始值
	/**
	 * failCount counts empty track replies in the current cycle; battery holds the last level
	 * stored by queryTrack.
	 */
	private int failCount = 0, battery = 50;// battery:手表电量
	private LocationResp location; // 查找手表位置设计，位置信息类集合，设置在线状态
    private PupilInfo pupil;  // 当前跟踪的用户
    private Track lastTrack; // 最后的键表跟踪信息
    private SettingsStore deviceInfo = SettingsStore.getInstance();
    // 查找位置的起始时间; 结束时间
    private String startTime, endTime;
    /**
     * The same Runnable instance is used to post and to cancel, so removeCallbacks in stopPolling
     * can find a pending query. queryTrack reads startTime and endTime, which only the locate
     * reply sets, so it must not run before that reply.
     */
    private Runnable pollRunnable;
    Context context;
    private PollCallback callback;

    /**
     * 请求定位结果的回调接口
     *
     */
    public static interface PollCallback {
        void onStarted(Animation animation);

        void onStopped();
    }

    /**
     * The current pupil is read once, in init, so a poller keeps tracking the pupil that was
     * current when it was built.
     */
    public LocationPoller(Context context, PollCallback callback) {
        this.context = context;
        this.callback = callback;

        init();
    }

    // 初始化
    private void init() {
        initAnimation();
        pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();

        // 当系统第二次调用该方法查询轨迹
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                queryTrack();
            }
        };
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // Pivot values of 0.5 relative to the view turn the image around its own center.
        rotation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(animationDurationMs);
        // The first run plus 300 repeats at 400 ms each gives 301 × 400 = 120400 ms, about two
        // minutes. If the callback starts the animation, that caps how long a cycle waits before
        // onAnimationEnd stops it.
        rotation.setRepeatCount(300);
        rotation.setAnimationListener(animationListener);
    }

    /**
     * 当动画结束时, 若仍未定位成功则提示失败, 并停止轮询
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            if(callback != null) {
                // If stopPolling has already run, idle is true and no toast appears; stopPolling
                // still runs again and calls onStopped a second time.
                if(idle == false) {
                    ToastUtils.showLongToast(context, context.getString(R.string.get_position_failure));
                }

                stopPolling();
            }
        }
    };

    /**
     * 请求定位的回调接口
     */
    private GAlHttp.ResultCallback responseListener = new GAlHttp.ResultCallback() {

        /**
         * 成功时调用
         */
        @Override
        public void onSuccess2(String content) {
            // An empty reply changes nothing, so the cycle stays open until the animation ends.
            if (!TextUtils.isEmpty(content)) {
                try {
                    location = GsonHelper.fromJson(content, LocationResp.class);
                    int state = location.getState();
                    /**
                     * 服务器返回成功时, 检查当前用户的在线状态
                     */
                    if (state == 1) { // 成功
                        // Only the entry whose phone matches the current pupil is acted on. If
                        // none matches, nothing is scheduled and the animation end closes the
                        // cycle.
                        for(CommonResponse.OnlinePupil onlinePupil:location.getOnlineItems()) {
                            String phone = onlinePupil.getPhone();
                            if(pupil.getPhone().equals(phone)) {
                                if(onlinePupil.getOnline() == 1) {
                                    // 在线
                                    if(LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex() == location.getDataReceMode()) {
                                        pupil.setIsOnline(true);
                                        // 以服务器时间为基准计算查询时间段
                                        startTime = location.getServerTime();

                                        // 开始时间为服务器时间前30秒, 结束时间为服务器时间后5分钟
                                        long time = AppConstants.dateTimeFormat.parse(startTime).getTime();
                                        startTime = AppConstants.dateTimeFormat.format(new Date(time - 30 * 1000));
                                        endTime = AppConstants.dateTimeFormat.format(new Date(time + 300 * 1000));
                                        // 等待5秒钟后再次轮询
                                        handler.postDelayed(pollRunnable, 5000);
                                    }
                                } else {
                                    // 不在线
                                    pupil.setIsOnline(false);
                                    // Polling is stopped when the user taps the dialog button, or
                                    // when the animation ends, whichever comes first.
                                    DialogHelper.showDialog(context, context.getString(R.string.user_offline),
                                            context.getString(R.string.user_offline_please_try_later), new View.OnClickListener() {
							@Override
							public void onClick(View view) {
					            stopPolling();
								DialogHelper.dismissDialog();
                                DialogHelper.dismiss();
							}
						}, false);
                                }
                            }
                        }
                    } else {
                    	//失败
                        stopPolling();
                        // A state other than 1 is passed on to ErrorCodeHandler for the toast
                        // text.
                        ErrorCodeHandler.showErrorToast(context, tag, state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPolling();
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
                }
            }
        }

        /**
         * 失败时调用
         */
        @Override
        public void onFailure2(int errorCode, Header[] arg1, String arg2, Throwable arg3) {
            stopPolling();
            // Every failure stops polling; each error code except -111 also shows the error toast
            // for code -555.
            if(-111 != errorCode) {
                ErrorCodeHandler.showErrorToast(context, tag, -555);
            }
        }
    };

    private GAlHttp.SmsListener failureListener = new GAlHttp.SmsListener() {
        @Override
        public void onSmsSent() {

        }

        @Override
        public void onSmsFailed(Throwable e) {
        }
    };
    
    /**
     * 开始轮询, 并请求定位
     */
    public void startPolling() {
        // idle is cleared before the request so onAnimationEnd knows the cycle is still open.
        // Without a callback, no request is sent.
        idle = false;
        if(callback != null) {
            callback.onStarted(rotation);

            requestPosition();
        }
    }

    /**
     * 停止轮询, 并通知回调
     */
    public void stopPolling() {
        idle = true;
        // Drops any queued queryTrack so that a stopped cycle fires no more track requests.
        handler.removeCallbacks(pollRunnable);
        if(callback != null) {
            callback.onStopped();
        }
    }

    /**
     * 立即请求定位
     */
    private void requestPosition() {
        // Resets the counter so the six-query limit counts from zero in each cycle.
        failCount = 0;
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.LOCATION);
        EmptyPacket p = new EmptyPacket(requestInfo);
        GAlHttp http = new GAlHttp(context.getResources().getString(R.string.url_position), p);
        http.setOnSmsListener(failureListener);

        // When the device config is present and its ssdw is 0, the cycle stops with a toast before
        // anything is posted; a null config lets the request go ahead.
        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
            stopPolling();
            ToastUtils.showLongToast(context, context.getResources().getString(R.string.no_support_ddsw));
            return;
        }

        String unitSms = CommandBuilder.buildUnitCommand();
        // The reply arrives at responseListener, which decides whether a track query follows.
        http.post(context, unitSms, responseListener);
    }

    // 用于延时再次查询轨迹
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    // 查询轨迹
    private void queryTrack() {
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_QUERY);
        // Requests tracks between the startTime and endTime set by the last locate reply.
        NameValuePacket p = new NameValuePacket(startTime, endTime, requestInfo);

        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                try {
                    // 查询有无轨迹数据
                    if (!TextUtils.isEmpty(response)) {
                        TrackFindResp trackResp = GsonHelper.fromJson(response, TrackFindResp.class);
                        int state = trackResp.getState();
                        if (state == 1) {
                            List<Track> listTracks = trackResp.getDatas();
                            // 轨迹数据值不为空时, 则中止再次查询. 有数据时
                            if(listTracks != null && !listTracks.isEmpty()) {
                                // Polling stops before the result is handled, and the last element
                                // of the list becomes the stored position.
                                stopPolling();
                                lastTrack = listTracks.get(listTracks.size() - 1);
                                deviceInfo.setLastPosition(lastTrack).commit();

                                // AppUtils.isDefaultState chooses which screen gets message 3. If
                                // that screen's static handler is null, no message is sent.
                                if(AppUtils.isDefaultState()) {
                                    if(PositionFragment2.handler != null) {
                                        Message message = Message.obtain();
                                        message.what = 3;
                                        PositionFragment2.handler.sendMessage(message);
                                    }
                                } else {
                                    if(PositionMapFragment.messageHandler != null) {
                                        Message message = Message.obtain();
                                        message.what = 3;
                                        PositionMapFragment.messageHandler.sendMessage(message);
                                    }
                                }

                                // 保存手表电量
                                battery = trackResp.getBattery();
                                // A battery value of 0 counts as missing and is replaced by the
                                // stored level; for example, a reply of 0 with 70 stored keeps 70.
                                if(battery == 0) {
                                    battery = deviceInfo.getBatVol();
                                }
                                deviceInfo.setBatVol(battery).commit();
                                if(Main.uiHandler != null) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.arg1 = battery;
                                    // Main receives message 4 with the battery level in arg1.
                                    Main.uiHandler.sendMessage(message);
                                }
                            } else {
                                // 暂无轨迹数据, 稍后继续查询
                                failCount++;
                                DialogHelper.setMessage(String.format(
                                        context.getString(R.string.geting_n_times_position), failCount));
                                // Empty replies 1 to 5 each post another query 20 s later, and the
                                // sixth stops the cycle. That allows at most six queries spread
                                // over 100 s after the first.
                                if(failCount < 6) {
                                    handler.postDelayed(pollRunnable, 20000);
                                } else {
                                    stopPolling();
                                    ToastUtils.showToastWithDuration(context, context.getString(R.string.get_position_failure), Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            stopPolling();
                            ErrorCodeHandler.showErrorToast(context, tag, state);
                        }
                    }
                } catch (Exception e) {
                    stopPolling();
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure on the track query stops the cycle with the -555 toast.
                ErrorCodeHandler.showErrorToast(context, tag, -555);
                stopPolling();
            }
        };

        // The packet is serialized to bytes and posted raw to the same url_position endpoint as
        // the locate request.
        byte[] packetData = p.newWriter().toByteArray();
        ByteArrayEntity byteArrayEntity = new ByteArrayEntity(packetData);
        HttpHelper.post(context, context.getString(R.string.url_position), byteArrayEntity, null, responseHandler);
    }

	/**
     * Returns true if the polling is in idle state, false otherwise.
     */
    public boolean isIdle() {
        return idle;
    }
}
