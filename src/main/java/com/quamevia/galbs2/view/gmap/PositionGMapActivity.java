/*
 * Shows the current pupil's latest location on a Google map and refreshes it on demand. onCreate
 * loads theme resources, prepares the map fragment, builds the static handler, refresh runnable
 * and animation, then sends a location command and asks for the electronic fence list. When the
 * location reply says the device is online, or when the SMS listener reports a sent message, a
 * one-minute window starting at serverTime is stored and fetchTrack is posted five seconds later;
 * it polls every ten seconds for up to six tries. A found track is saved with the battery level,
 * other screens are notified, and a marker is drawn whose info window hides itself after five
 * seconds. A two-minute timeout message stops a refresh that never finished.
 */
package com.quamevia.galbs2.view.gmap;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.FetchFencesResp;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.GoogleGeocodeUtils;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.BatteryView;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.PositionFragment2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 开放给父母的地理位置界面，负责刷新位置
 */
public class PositionGMapActivity extends BaseSwipeBackActivity implements android.view.View.OnClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener {
    /**
     * Created in applyExistTitle and set back to null in onDestroy; requestPosition only starts
     * the spin and the timeout while it is non-null.
     */
    private Animation refreshAnimation = null;
    /**
     * Kept in step by animationListener; onClick refuses a second refresh while it is true, and
     * the timeout message only acts while it is true.
     */
    private boolean animating = false;
    /**
     * A message with this code carries a LocationPushResp in obj, which PositionHandler passes to
     * handleLocationResult.
     */
    private static final int MSG_REQUEST_REFRESH_OK = 1;
    /**
     * Number of fetchTrack replies allowed to come back empty. Trace: the first query runs 5 s
     * after the trigger, and each empty reply bumps retryCount and reposts 10 s later, so the
     * sixth empty reply (retryCount 6) ends the polling about 55 s after the trigger, plus request
     * time.
     */
    private static final int MAX_TIMES = 6;

    /**
     * Reset to 0 on every requestPosition, so each refresh gets its full set of tries.
     */
    private int retryCount = 0;
    /**
     * Start of the track query window that fetchTrack sends; taken from the server reply, or from
     * the device clock in the SMS path.
     */
    private String serverTime;
    /**
     * Always serverTime plus 60 s, e.g. a server time of 10:00:00 gives a deadline of 10:01:00.
     */
    private String deadline;// 获取最新轨迹的截止时间
    private PupilInfo pupil;
    /**
     * Set to the last element of a non-empty track list, and also written to trackStore as the
     * last position.
     */
    private Track currentTrack;  //the location returned from the web server

    private static final int MSG_REQUEST_LOCATION_TIMEOUT = 2;
    /**
     * 1000 * 60 * 2 = 120000 ms.
     */
    private final int timeoutMs = 1000 * 60 * 2;  //2分钟
    /**
     * Both ids are read from theme attributes in loadResources, with built-in drawables as
     * fallbacks.
     */
    private int logoResId;
    private int refreshIconResId;

    /**
     * Static and replaced by applyExistTitle on each creation, so it always belongs to the newest
     * activity; every delayed runnable and the timeout message in this class go through it.
     */
    public static PositionHandler handler;

    PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    private GoogleMap map;

    /**
     * 地图Fragment
     */
    SupportMapFragment mapFragment;
    /**
     * Chosen per location type in showPosition; fetchTrack passes a null type.
     */
    BitmapDescriptor markerIcon;

    /**
     * Shared store for the last position and the battery level; every setter here is followed by
     * commit() so the value is saved at once.
     */
    private SettingsStore trackStore = SettingsStore.getInstance();


    /**
     * Does nothing for a null track. Otherwise it removes the previous marker so at most one stays
     * on the map, centers on the new point at zoom 15, and installs a fresh adapter bound to this
     * track before opening its window.
     */
    private void showPosition(Track track, String locationType) {
        if (track != null) {
            if (marker != null) {
                marker.remove();
            }
            LatLng laLng = new LatLng(track.getLat(), track.getLon());
            markerIcon = GoogleGeocodeUtils.getMarkerIconForType(locationType, this);
            MarkerOptions options = new MarkerOptions().position(laLng).icon(markerIcon);
            marker = map.addMarker(options);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(laLng, 15f));

            // The adapter keeps the track and type it was made with, so a new one is needed for
            // each position; battery and online state are read from the store and pupil when the
            // window renders.
            map.setInfoWindowAdapter(new PositionInfoWindowAdapter(track, locationType));
            marker.showInfoWindow();

            // This needs the static handler, which is only set in applyExistTitle. Any earlier
            // queued hide task is dropped so it cannot close the new window ahead of time.
            handler.removeCallbacks(hideInfoRunnable);
            handler.postDelayed(hideInfoRunnable, 5000);    //5s后强制隐藏
        }
    }

    /**
     * Scheduled 5 s after a window is shown or clicked; any exception while hiding is swallowed.
     */
    private Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (map != null)
                    marker.hideInfoWindow();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Holds the single marker showPosition keeps on the map; null until the first position is
     * shown.
     */
    public Marker marker;

    /**
     * Built in applyExistTitle; each run calls fetchTrack. It is posted from the online check, the
     * SMS path and the retry branch, and removed in handleLocationResult and onDestroy.
     */
    private Runnable locationRunnable;
    /**
     * One list per activity, emptied and refilled by each successful fence query.
     */
    List<EleFence> fences;

    /**
     * 定位的结果处理
     */
    private void handleLocationResult(LocationPushResp resp) {
        // A pushed result replaces polling, so any fetchTrack still queued is dropped before the
        // result is handled.
        handler.removeCallbacks(locationRunnable);
        operationText.clearAnimation();
        // Only opStatus 1 takes the success path; every other value falls through to the failure
        // toast at the end.
        int status = resp.getOpStatus();
        if (status == 1) {
            List<Track> tracks = resp.getDatas();
            if (tracks == null || tracks.isEmpty()) {
                ToastUtils.showToastWithDuration(this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
                return;
            }

            // The newest point is taken to be the last entry of the list.
            currentTrack = tracks.get(tracks.size() - 1);  //最后一个轨迹
            //update the 'last' position once received the new track!!!
            trackStore.setLastPosition(currentTrack).commit();

            // Code 3 with no payload goes to PositionFragment2's handler here, while fetchTrack
            // sends the same code to PositionMapFragment's handler.
            if (PositionFragment2.handler != null) {
                Message message = Message.obtain();
                message.what = 3;
                PositionFragment2.handler.sendMessage(message);
            }

            int power = resp.getBattery();
            // A reported 0 keeps the stored level: with 80 stored, a reply of 0 saves and sends
            // 80, while a reply of 45 saves and sends 45.
            power = power == 0 ? trackStore.getBatVol() : power;
            trackStore.setBatVol(power).commit();
            // Code 4 carries the battery level in arg1 to Main's UI handler, if that screen has
            // one set.
            if (Main.uiHandler != null) {
                Message message = Message.obtain();
                message.what = 4;
                message.arg1 = power;
                Main.uiHandler.sendMessage(message);
            }

            showPosition(currentTrack, resp.getLocationType());
            return;
        }

        ToastUtils.showToastWithDuration(this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
    }

    /**
     * Tracks whether the refresh icon is spinning by setting animating on start and clearing it on
     * end.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }
    };

    /**
     * Handles the reply to the location command. With state 1 it scans the online list for the
     * entry whose phone matches the current pupil and records whether that device is online. An
     * empty response does nothing, and any parse error is only printed.
     */
    private GAlHttp.ResultCallback resultCallback = new GAlHttp.ResultCallback() {
        @Override
        public void onSuccess2(String response) {
            int state = 0;
            if (!TextUtils.isEmpty(response)) {
                try {
                    CommonResponse res = GsonHelper.fromJson(response, CommonResponse.class);
                    state = res.getState();
                    if (state == 1) {
                        List<CommonResponse.OnlinePupil> items = res.getOnlineItems();
                        for (CommonResponse.OnlinePupil info : items) {
                            String phone = info.getPhone();
                            if (pupil.getPhone().equals(phone)) {
                                // The online flag set here is what the info window later shows as
                                // the online or offline icon.
                                if (info.getOnline() == 1) {    //终端在线,OK:判断时间
                                    pupil.setIsOnline(true);
                                    serverTime = res.getServerTime();
                                    // The query window is anchored to the server's clock, not the
                                    // phone's, and spans one minute from that time.
                                    Date now = AppConstants.dateTimeFormat.parse(serverTime);
                                    long time = now.getTime();
                                    deadline = AppConstants.dateTimeFormat.format(new Date(time + 60 * 1000));
                                    // The 5 s delay gives the device time to report before the
                                    // first track query.
                                    handler.postDelayed(locationRunnable, 5 * 1000); //5s后提交获取信任的位置信息
                                } else {
                                    pupil.setIsOnline(false);
                                    // For an offline device no poll is scheduled; the dialog
                                    // button closes the dialog and stops the spin.
                                    DialogHelper.showMessageDialogWithOption(PositionGMapActivity.this, getString(R.string.user_offline),
                                            getString(R.string.user_offline_please_try_later),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogHelper.dismissDialog();
                                                    operationText.clearAnimation();
                                                }
                                            }, false);
                                }
                            }
                        }
                    } else {
                        // A state other than 1 stops the spin here and shows the mapped error
                        // text.
                        operationText.clearAnimation();     //查询在线失败，取消刷新动画！
                        ErrorCodeHandler.showErrorToast(PositionGMapActivity.this, "PositionGMapActivity", state);
                    }
                } catch (Exception e) {
                    // On this path the spin is not stopped here, so the two-minute timeout message
                    // is what ends it.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure2(int statusCode, Header[] headers, String responseBody, Throwable tx) {
            // Request failures go through the same error helper, using the fixed code -555 that
            // the other failure handlers in this class also use.
            ErrorCodeHandler.showErrorToast(PositionGMapActivity.this,
                    "PositionGMapActivity", -555);
        }
    };

    /**
     * On timeout it shows a message dialog whose button closes both that dialog and the progress
     * dialog.
     */
    private CustomProgressDialog.ProgressCallback progressCallback = new CustomProgressDialog.ProgressCallback() {
        private View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.dismissDialog();
                DialogHelper.dismissProgressDialog();
            }
        };

        @Override
        public void onTimeout() {
            DialogHelper.showMessageDialog(PositionGMapActivity.this, getString(R.string.get_position),
                    getString(R.string.get_position_timeout), dismissListener);
        }
    };

    /**
     * Used when the location command goes out by SMS instead of the HTTP reply path.
     */
    private GAlHttp.SmsListener smsListener = new GAlHttp.SmsListener() {

        @Override
        public void onSmsSent() {
            Date now = new Date();
            // With no server time available the window starts at the phone's clock; formatting
            // then parsing keeps only the precision the shared format holds.
            serverTime = AppConstants.dateTimeFormat.format(now);
            try {
                long time = AppConstants.dateTimeFormat.parse(serverTime).getTime();
                deadline = AppConstants.dateTimeFormat.format(new Date(time + 60 * 1000));
                handler.postDelayed(locationRunnable, 5 * 1000); //5s后提交获取信任的位置信息
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSmsFailed(Throwable ex) {
            // Only a toast is shown; no poll is scheduled, so the spin runs until the timeout
            // message.
            ToastUtils.showToastWithDuration(PositionGMapActivity.this, getString(R.string.send_sms_failure_please_permission), Toast.LENGTH_LONG);
        }

    };

    /**
     * Reads two theme attributes and falls back to built-in drawables when the theme leaves them
     * out; recycle() returns the TypedArray once both ids are read.
     */
    private void loadResources() {
        TypedArray arr = obtainStyledAttributes(new int[]{R.attr.app_default_logo_picture, R.attr.trace_history_fresh_picture});
        logoResId = arr.getResourceId(0, R.drawable.ic_launcher);
        refreshIconResId = arr.getResourceId(1, R.drawable.weather_refersh);
        arr.recycle();
    }

    /**
     * Must run before requestPosition and showPosition, since it creates the handler, the fetch
     * runnable and the refresh animation they use, and it binds the current pupil whose phone and
     * online state are read later.
     */
    private void applyExistTitle() {
        fences = new ArrayList<EleFence>();
        pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        // A new handler per activity, so a timeout queued for an older instance stays on that
        // instance's handler.
        handler = new PositionHandler(this);
        locationRunnable = new Runnable() {
            @Override
            public void run() {
                fetchTrack();
            }
        };

        operationText.setBackgroundResource(refreshIconResId);
        operationText.setOnClickListener(this);
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.fresh_position);
        refreshAnimation.setAnimationListener(animationListener);
    }

    /**
     * Starts one refresh: resets the try count, starts the spin and the timeout, then sends the
     * location command unless the device config rules it out.
     */
    private void requestPosition() {
        retryCount = 0;
        if (refreshAnimation != null) {
            operationText.startAnimation(refreshAnimation);

            // 超时检测
            handler.removeMessages(MSG_REQUEST_LOCATION_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_LOCATION_TIMEOUT, timeoutMs);
        }

        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.LOCATION);
        EmptyPacket packet = new EmptyPacket(info);
        GAlHttp http = new GAlHttp(getString(R.string.url_position), packet);
        http.setOnSmsListener(smsListener);
        // When the config's ssdw field is 0 nothing is sent; the timeout stays queued but does
        // nothing once the spin has stopped.
        if (GalbsAllData.getHdConfig() != null
                && GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_ddsw, Toast.LENGTH_LONG).show();
            operationText.clearAnimation();
        } else {
            // The reply goes to resultCallback, and if the command goes out as an SMS, smsListener
            // is told instead.
            http.post(this, CommandBuilder.buildUnitCommand(), resultCallback);
        }
    }

    // 获取最新轨迹
    private void fetchTrack() {
        // Queries tracks between serverTime and deadline; both must already be set by the online
        // check or the SMS path.
        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_QUERY);
        NameValuePacket packet = new NameValuePacket(serverTime, deadline, info);
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        TrackFindResp res = GsonHelper.fromJson(response, TrackFindResp.class);
                        int state = res.getState();
                        if (state == 1) {
                            List<Track> tracks = res.getDatas();
                            // A non-empty list ends the polling and follows the same save, notify
                            // and draw steps as handleLocationResult.
                            if (tracks != null && !tracks.isEmpty()) {    //未找到数据的话,隔10秒再重新获取
                                operationText.clearAnimation();
                                currentTrack = tracks.get(tracks.size() - 1);  //最后一个轨迹
                                //update the 'last' position once received the new track!!!
                                trackStore.setLastPosition(currentTrack).commit();

                                if (PositionMapFragment.messageHandler != null) {
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    PositionMapFragment.messageHandler.sendMessage(message);
                                }

                                int power = res.getBattery();
                                power = power == 0 ? trackStore.getBatVol() : power;
                                trackStore.setBatVol(power).commit();
                                if (Main.uiHandler != null) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.arg1 = power;
                                    Main.uiHandler.sendMessage(message);
                                }

                                showPosition(currentTrack, null);
                            } else {
                                // An empty list counts as one failed try; the progress message
                                // shows the count, e.g. the third try shows 3.
                                retryCount += 1;

                                DialogHelper.setProgressMessage(String.format(getString(R.string.geting_n_times_position), retryCount));
                                if (retryCount < MAX_TIMES) {    //6
                                    // Polling continues until MAX_TIMES, then the spin stops and a
                                    // failure toast is shown.
                                    handler.postDelayed(locationRunnable, 1000 * 10); //10s后提交获取信任的位置信息
                                } else {
                                    operationText.clearAnimation();
                                    ToastUtils.showToastWithDuration(PositionGMapActivity.this,
                                            getString(R.string.get_position_failure), Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            operationText.clearAnimation();     //查询失败，取消刷新动画！
                            ErrorCodeHandler.showErrorToast(PositionGMapActivity.this,
                                    "PositionGMapActivity", state);
                        }
                    } catch (Exception e) {
                        // A parse error stops neither the spin nor polling, so the timeout message
                        // ends the refresh.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable tx) {
                ErrorCodeHandler.showErrorToast(PositionGMapActivity.this,
                        "PositionGMapActivity", -555);

                operationText.clearAnimation();     //查询失败，取消刷新动画！
            }
        };

        // The packet is serialized into the raw request body; all three requests in this class go
        // to url_position and differ only in the command given to RequestInfo.
        byte[] bytes = packet.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(this, getString(R.string.url_position), entity, null, responseHandler);
    }

    /**
     * 绘制电子围栏
     */
    private void drawFences(List<EleFence> fences) {
        // A null or empty list draws nothing.
        if (fences == null || fences.isEmpty()) {
            return;
        }

        int size = fences.size();
        // One options object is shared by every circle and only center and radius change per
        // fence; the colors are ARGB, with fill alpha 0x33 (about 20% opaque) and stroke alpha
        // 0x9F.
        CircleOptions options = new CircleOptions().fillColor(0x33FFA07A).strokeWidth(3).strokeColor(0x9FFF7256);
        for (int i = 0; i < size; i++) {
            EleFence fence = fences.get(i);
            options.center(new LatLng(fence.getLat(), fence.getLon()))
                    .radius(fence.getRadius());
            // Circles drawn earlier are not removed here, so each successful fetch adds a new set
            // on top of the old one.
            map.addCircle(options);
        }
    }

    /**
     * 获取电子围栏
     */
    private void fetchFences() {
        // Asks for the pupil's fence list; a successful reply replaces fences and draws them on
        // the map.
        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.ELETRONIC_FENCE_LIST_QUERY);
        EmptyPacket packet = new EmptyPacket(info);
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        FetchFencesResp res = GsonHelper.fromJson(response, FetchFencesResp.class);
                        int state = res.getState();
                        if (state == 1) {
                            // Clearing before adding keeps the list to what the latest reply
                            // holds.
                            fences.clear();
                            fences.addAll(res.getItems());
                            // 画围栏
                            drawFences(fences);
                        } else {
                            ErrorCodeHandler.showErrorToast(PositionGMapActivity.this,
                                    "PositionGMapActivity", state);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable tx) {
                ErrorCodeHandler.showErrorToast(PositionGMapActivity.this,
                        "PositionGMapActivity", -555);
            }
        };

        byte[] bytes = packet.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(this, getString(R.string.url_position), entity, null, responseHandler);
    }

    /**
     * Looks up the map fragment by the "position_new" tag so a recreated activity reuses the
     * existing fragment rather than adding a second; a new one has compass and zoom controls off.
     * The map object itself is taken in onStart.
     */
    private void initMap() {
        if (map == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("position_new");
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().compassEnabled(false).zoomControlsEnabled(false));

                getSupportFragmentManager().beginTransaction().add(R.id.position_new_fragment, mapFragment, "position_new").commit();
            }

            if (map != null) {
                this.map = mapFragment.getMap();

                map.setOnMarkerClickListener(this);
                map.setOnInfoWindowClickListener(this);

                LatLng home = new LatLng(116.407431, 39.914492);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(home, 15f));    //缩放级别15
            }
        }
    }

    /**
     * Only the header's refresh button is handled; a tap while the icon spins only shows a toast,
     * so one refresh runs at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headBar_operation://刷新定位请求
                if (animating)
                    ToastUtils.showToast(this, getString(R.string.now_refreshing_position));
                else {
                    this.requestPosition();
                }
                break;
        }
    }

    /**
     * Order matters: loadResources supplies refreshIconResId to applyExistTitle, and
     * applyExistTitle creates the handler and animation that requestPosition uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.position_activity);

        loadResources();
        initMap();

        applyExistTitle();

        requestPosition();
        fetchFences();
    }

    /**
     * Pending fetch and hide runnables are dropped so they cannot run after the activity is gone.
     * The timeout message is removed only when the static handler still belongs to this activity,
     * since a newer instance may own it by then.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(locationRunnable);
        handler.removeCallbacks(hideInfoRunnable);
        if (handler.activityRef.get() == this) {
            handler.removeMessages(MSG_REQUEST_LOCATION_TIMEOUT);
        }
        map.clear();

        refreshAnimation = null;
        super.onDestroy();
    }

    /**
     * A tap on the window shows it again and restarts the 5 s hide timer, removing the old one so
     * it cannot close the window early.
     */
    @Override
    public void onInfoWindowClick(Marker clickedMarker) {
        this.marker.showInfoWindow();

        handler.removeCallbacks(hideInfoRunnable);
        handler.postDelayed(hideInfoRunnable, 5000);    //5s后强制隐藏
    }

    /**
     * Returning false lets the map do its default marker-click handling, which centers the marker
     * and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker clickedMarker) {
        return false;
    }

    /**
     * The map is read from the fragment on every start, and the marker and window listeners are
     * attached to it there.
     */
    @Override
    protected void onStart() {
        super.onStart();

        this.map = mapFragment.getMap();
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
    }

    /**
     * Renders the marker window for one track. It supplies the whole window frame, so the map's
     * default frame is not used.
     */
    class PositionInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        View infoView;
        private Track track;
        /**
         * Holds the location type string, which the local TextView of the same name in
         * refreshInfoView shadows; the code reaches the field through this.locationText.
         */
        private String locationText;


        public PositionInfoWindowAdapter(Track track, String locationText) {
            this.track = track;
            this.locationText = locationText;
            // This first view is replaced on each render, since refreshInfoView inflates a new one
            // every time.
            infoView = getLayoutInflater().inflate(R.layout.map_mark_local_position, null);
            Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
        }

        // 使用自定义的InfoWindow样式时，必须添加这个回调
        @Override
        public View getInfoContents(Marker marker) {
            // The map only asks for contents when getInfoWindow returns null, and getInfoWindow
            // always returns a view here.
            return null;
        }

        /**
         * Builds a new view from the track, the location type, the stored battery level and the
         * pupil's online flag.
         */
        private void refreshInfoView(Marker marker) {
            // 获取自定义的InfoWindow布局，进行自定义布局
            infoView = getLayoutInflater().inflate(R.layout.map_mark_local_position, null);

            // 设置参数WRAP_CONTENT按内容自适应大小
            infoView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView timeText = (TextView) infoView
                    .findViewById(R.id.map_mark_position_time);
            TextView locationText = (TextView) infoView
                    .findViewById(R.id.map_mark_position_text);
            ImageView loginImageView = (ImageView) infoView
                    .findViewById(R.id.map_mark_online_img);
            TextView batteryVolText = (TextView) infoView
                    .findViewById(R.id.map_mark_battery_vol);
            BatteryView batteryImageView = (BatteryView) infoView
                    .findViewById(R.id.image_battery_vol);
            View imageAvatarLayout = infoView
                    .findViewById(R.id.map_mark_layout_photo);
            imageAvatarLayout.setVisibility(View.GONE);//不显示头像

            // The two leading spaces set the time off from whatever sits before it in the layout.
            timeText.setText("  " + DateTimeUtils.normalizeDateString(track.getFormatDate()));
            // The raw type string is mapped to an AppEnums.LocationProvider and its text is added
            // after the address.
            String locationType = AppEnums.LocationProvider.parse(this.locationText).toString();
            locationText.setText(track.getLocation() + locationType);

            // Battery comes from the store, not the track, so the window shows the level saved
            // last by either result path.
            int power = trackStore.getBatVol();
            batteryVolText.setText(power + "%");
            batteryImageView.setLevel(power);

            // Reflects the online flag last set by the online check in resultCallback.
            loginImageView.setImageResource(pupil.getIsOnline() ? R.drawable.ic_online : R.drawable.ic_offline);
        }

        // 使用自定义的InfoWindow样式时，必须添加这个回调
        @Override
        public View getInfoWindow(Marker marker) {
            // Rebuilt on every render, so a window opened again shows the current battery and
            // online state.
            refreshInfoView(marker);
            return infoView;
        }
    }

    /**
     * Static so queued messages hold the activity only through a weak reference. It overrides
     * dispatchMessage instead of handleMessage and handles the two message codes itself;
     * everything else goes to the default dispatch.
     */
    public static final class PositionHandler extends Handler {

        WeakReference<PositionGMapActivity> activityRef;

        public PositionHandler(PositionGMapActivity g) {
            this.activityRef = new WeakReference(g);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Null once the activity has been collected; the call below then throws, and the
                // catch at the end swallows it.
                PositionGMapActivity g = activityRef.get();
                switch (msg.what) {
                    case MSG_REQUEST_REFRESH_OK:
                        LocationPushResp res = (LocationPushResp) msg.obj;
                        g.handleLocationResult(res);
                        break;
                    case MSG_REQUEST_LOCATION_TIMEOUT:
                        // Acts only while the refresh spin is still running, meaning no result,
                        // failure or offline answer has stopped it within two minutes.
                        if (g.refreshAnimation != null && g.animating) {
                            g.operationText.clearAnimation();
                            DialogHelper.showMessageDialog(g, g.getString(R.string.get_position),
                                    g.getString(R.string.get_position_timeout), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogHelper.dismissDialog();
                                        }
                                    });
                        }
                        break;
                    // Posted runnables arrive with what 0, which matches neither case, so the
                    // default dispatch is what runs them.
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

}
