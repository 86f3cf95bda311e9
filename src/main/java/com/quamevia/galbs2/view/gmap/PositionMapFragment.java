/*
 * Shows a tracked device's last reported position, its geofence circles and the phone's own
 * location on a Google Map, inside a fragment that also hosts a boom menu. onCreateView builds the
 * views, the location helper and the static message handler. onActivityCreated creates the
 * Handler, adds the SupportMapFragment and sends the fence and track HTTP queries. onStart takes
 * the map from that fragment, and onResume draws the stored position and starts a 30-minute
 * refresh. Server replies are parsed into Track and EleFence objects, the latest track is stored
 * in SettingsStore, and redraws go through PositionHandler message codes. The static firstLoad
 * flag decides whether a fetched track is drawn at once or only when its time differs from
 * currentTrack.
 */
package com.quamevia.galbs2.view.gmap;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.FetchFencesResp;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.BoomMenuHelper;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GoogleGeocodeUtils;
import com.quamevia.galbs2.utils.LocationHelper;
import com.quamevia.galbs2.utils.LocationPoller;
import com.quamevia.galbs2.utils.MenuActionHandler;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.Main;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Acts as the map's info-window and marker click listener, and as the LocationPoller callback that
 * starts and stops the refresh animation.
 */
public class PositionMapFragment extends BaseFragment implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, LocationPoller.PollCallback {
    /**
     * Static, so other code can post message codes to the current instance; each onCreateView
     * replaces it, and fetchTrack sends code 3 through it.
     */
    public static PositionHandler messageHandler;
    /**
     * Shared by all instances. onStart sets it to true so the next fetched track is drawn at once;
     * it is cleared after that first draw and in onDestroy.
     */
    private static boolean firstLoad = true;
    private SupportMapFragment mapFragment;
    /**
     * Null until initMap runs in onStart, which is why several methods check it before drawing.
     */
    private GoogleMap map;
    private Activity hostActivity;
    private FragmentManager fragmentManager;
    /**
     * One list that is kept for the fragment's life: fetchFences clears and refills it before
     * drawing.
     */
    private List<EleFence> fences;
    /**
     * Icon for the phone-location marker only; showDeviceMarker uses a local icon with the same
     * name instead.
     */
    private BitmapDescriptor markerIcon;
    private View animationView;//刷新按钮
    private LocationPoller locationButtonHelper;//刷新按钮事件类
    private LinearLayout deviceLocationButton;//刷新手表位置按钮
    private LinearLayout appLocationButton;//刷新APP 位置按钮
    private LocationHelper locationTracker;//手机定位类
    private Marker deviceMarker;//设备Marker
    /**
     * Created in initMapAndData, so onResume and showDeviceMarker depend on onActivityCreated
     * having run first.
     */
    public Handler handler;
    /**
     * The track whose info is shown; fetchTrack compares its formatted date with each new result
     * to decide whether to redraw, and showDeviceMarker hands it to MarkerInfoAdapter.
     */
    private Track currentTrack;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions =
            new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).build();

    BoomMenuButton boomMenuButton;
    MenuActionHandler menuSpeaker;
    ArrayList<String> menuItems;
    BoomMenuHelper buttonBuilder;
    PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

    /**
     * Posted 5000 ms after showDeviceMarker opens the info window; any exception from the marker
     * is swallowed.
     */
    private Runnable hideInfoWindowTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (map != null && deviceMarker != null) {
                    deviceMarker.hideInfoWindow();
                }
            } catch (Exception ex) {

            }
        }
    };
    //用于定时获取设备位置信息
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchTrack();
            handler.postDelayed(this, 30 * 60 * 1000);//30分钟
        }
    };
    /**
     * Persistent store for the last device position, battery level and fence centre; each setter
     * is followed by commit() to save it.
     */
    SettingsStore deviceLocator = SettingsStore.getInstance();
    /**
     * When true, fetchTrack redraws even if the track time has not changed, and shows a toast if
     * the server returns no track.
     */
    private boolean waitingForLocation = false;
    private Marker appLocationMarker = null;
    /**
     * 点击地图事件处理
     */
    private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng point) {


        }
    };
    /**
     * Hides the floating menu button while the boom animation is showing and makes it visible
     * again once the boom has hidden.
     */
    OnBoomListener boomListener = new OnBoomListener() {
        @Override
        public void onClicked(int buttonIndex, BoomButton boomButton) {
        }

        @Override
        public void onBackgroundClick() {

        }

        @Override
        public void onBoomWillHide() {

        }

        @Override
        public void onBoomDidHide() {
            if (boomMenuButton != null)
                boomMenuButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBoomWillShow() {

            if (boomMenuButton != null)
                boomMenuButton.setVisibility(View.GONE);
        }

        @Override
        public void onBoomDidShow() {

        }
    };
    /**
     * Dispatches by the clicked button's label text, not its index, so MenuActionHandler must
     * recognise the same strings that initBoomMenu or setMenuItems put on the buttons.
     */
    OnBMClickListener boomButtonListener = new OnBMClickListener() {

        @Override
        public void onBoomButtonClick(int index) {
            if (boomMenuButton != null) {
                String name = boomMenuButton.getBoomButton(index).getTextView().getText().toString();
                menuSpeaker.onMenuItemSelected(name);
            }

        }
    };

    /**
     * The device button is refused with a toast unless the current account is activated. Polling
     * starts only when the poller is idle, so repeated taps do not restart a poll that is already
     * running.
     */
    private View.OnClickListener locationClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.display_device_location:
                            if (!SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
                                ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.app_no_activate) + "");
                                return;
                            }
                            if (locationButtonHelper != null && locationButtonHelper.isIdle()) {  //如果空闲状态才允许再次点击更新
                                locationButtonHelper.startPolling();
                            }

                            break;
                        // Requests the phone location with errors shown to the user.
                        case R.id.display_app_location:
                            requestLocation(true);
                            break;
                    }
                }
            };

    /**
     * One-shot use of the location helper: after the first fix or error, updates are stopped,
     * though only once the map exists.
     */
    LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {
        @Override
        public void onLocation(Location location) {
            showLocation(location);
            if (map != null) {
                locationTracker.stopUpdates();
            }
        }

        @Override
        public void onError(String errMsg) {
            if (errMsg != null) {
                ToastUtils.showToast(hostActivity, errMsg);
            }
            if (map != null) {
                locationTracker.stopUpdates();
            }
        }
    };

    /**
     * 在地图中显示手机定位
     *
     * @param location
     */
    private void showLocation(Location location) {
        if (map != null) {
            if (appLocationMarker != null) {
                appLocationMarker.remove();
            }
            if (location != null) {//定位失败使用北京的经纬度坐标
                LatLng location1 = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions options = new MarkerOptions().icon(markerIcon).position(location1).title(getResources().getString(R.string.app_current_location));
                appLocationMarker = map.addMarker(options);
                // The marker is placed at the raw fix, and the camera is centred on that same point.
                map.moveCamera(CameraUpdateFactory.newLatLng(location1));

            } else {
                //MARKER BEIJING INFO
                LatLng location1 = new LatLng(39.91684625681369, 116.39081239700317);
                MarkerOptions options = new MarkerOptions().position(location1).title("Marker in BeiJing");
                appLocationMarker = map.addMarker(options);
                map.moveCamera(CameraUpdateFactory.newLatLng(location1));
            }
        }
    }

    /**
     * The BoomMenuHelper is created before initBoomMenu because the menu buttons are built with
     * it.
     */
    private void initViews(View view) {
        buttonBuilder = new BoomMenuHelper(hostActivity);
        locationButtonHelper = new LocationPoller(hostActivity, this);
        deviceLocationButton = (LinearLayout) view.findViewById(R.id.display_device_location);
        appLocationButton = (LinearLayout) view.findViewById(R.id.display_app_location);
        animationView = view.findViewById(R.id.display_get_location_animation);
        deviceLocationButton.setOnClickListener(locationClickListener);
        appLocationButton.setOnClickListener(locationClickListener);
        initBoomMenu(view);
    }

    /**
     * 显示设备位置在地图上
     */
    private void showDeviceLocation(LatLng location) {
        currentTrack = deviceLocator.getLastPosition();
        if (currentTrack != null) {
            if (deviceMarker != null) {
                deviceMarker.remove();
            }
            location = new LatLng(currentTrack.getLat(), currentTrack.getLon());
            showDeviceMarker(location);
        }
        if (location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        }

    }

    /**
     * 处理设备位置推送事件
     *
     * @param resp
     */
    private void handleLocationPush(LocationPushResp resp) {
        // A pushed update ends polling, so the refresh animation stops through onStopped.
        if (locationButtonHelper != null) {
            locationButtonHelper.stopPolling();
        }
        // A battery value of 0 is read as "not reported" and replaced by the stored level; the
        // result is saved and sent to Main.uiHandler as code 4 with the level in arg1.
        int ele = resp.getBattery();
        if (ele == 0) {
            ele = deviceLocator.getBatVol();
        }
        deviceLocator.setBatVol(ele).commit();
        if (Main.uiHandler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.arg1 = ele;
            Main.uiHandler.sendMessage(msg);
        }
        // Only opStatus 1 is handled. The data is copied and sorted by Track's natural order, and
        // element 0 becomes the stored last position.
        if (resp.getOpStatus() == 1) {
            List<Track> ll = new ArrayList<Track>();
            ll.addAll(resp.getDatas());
            Collections.sort(ll);
            if (!ll.isEmpty()) {
                Track la = ll.get(0);
                deviceLocator.setLastPosition(la).commit();
                if (firstLoad) {
                    currentTrack = la;
                    firstLoad = false;
                }
                // A null target makes showDeviceLocation read back the track that was just stored.
                showDeviceLocation((LatLng) null);

            }

        }
    }

    private void openUrl(String url) {
        if (url != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            hostActivity.startActivity(intent);
        }
    }

    /**
     * 绘制电子围栏
     *
     * @param fences
     */
    private void drawFences(List<EleFence> fences) {
        clearMap();
        LatLng location = null;
        if (fences != null && !fences.isEmpty()) {
            int count = fences.size();
            // One CircleOptions is reused: each pass resets its centre and radius before
            // addCircle, so every fence shares the same fill and stroke. After the loop, location
            // holds the last fence's centre.
            CircleOptions circleOptions =
                    new CircleOptions()
                            .fillColor(getResources().getColor(R.color.map_fences_fill))
                            .strokeWidth(3)
                            .strokeColor(getResources().getColor(R.color.map_fences_stroke));
            for (int i = 0; i < count; i++) {
                EleFence fence = fences.get(i);
                location = new LatLng(fence.getLat(), fence.getLon());
                circleOptions.center(location).radius(fence.getRadius());
                map.addCircle(circleOptions);

            }

        } else {
            // With no fences, the camera falls back to the stored fence centre.
            location = deviceLocator.getFenceCenterGms();
        }
        showDeviceLocation(location);

    }

    /**
     * The layout style is looked up by item count, with four items here. The loop runs to the
     * style's pieceNumber, not to menuItems.size(), so the style map must never give more pieces
     * than there are items, or get(i) throws.
     */
    private void initBoomMenu(View view) {
        boomMenuButton = (BoomMenuButton) view.findViewById(R.id.bmb);
        boomMenuButton.setOnBoomListener(boomListener);
        menuSpeaker = new MenuActionHandler(hostActivity);
        menuItems = new ArrayList<String>();
        menuItems.add(getString(R.string.main_page_top_menu_position));
        menuItems.add(getString(R.string.main_page_top_menu_trace));
        menuItems.add(getString(R.string.main_page_top_menu_fence));
        menuItems.add(getString(R.string.call_out));
        boomMenuButton.setButtonPlaceEnum((ButtonPlaceEnum) BoomMenuHelper.getBoomStyleMap(menuItems.size()).get(
                BoomMenuHelper.BoomStyleKey.BUTTON_STYLE));
        boomMenuButton.setPiecePlaceEnum((PiecePlaceEnum) BoomMenuHelper.getBoomStyleMap(menuItems.size()).get(
                BoomMenuHelper.BoomStyleKey.PIECE_STYLE));
        boomMenuButton.clearBuilders();

        for (int i = 0; i < boomMenuButton.getPiecePlaceEnum().pieceNumber(); i++) {
            boomMenuButton.addBuilder(buttonBuilder.createButton(menuItems.get(i), i, hostActivity).listener(boomButtonListener));
        }
        menuSpeaker.initMenu();
    }

    /**
     * Does not remove an earlier device marker; callers do that before calling. The info window
     * adapter is built with the currentTrack of this moment.
     */
    private void showDeviceMarker(LatLng location) {

        BitmapDescriptor markerIcon = GoogleGeocodeUtils.getDefaultMarkerIcon(hostActivity);
        MarkerOptions options =
                new MarkerOptions().position(location).icon(markerIcon);
        // 在地图上添加Marker，并显示
        deviceMarker = map.addMarker(options);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));

        map.setInfoWindowAdapter(new MarkerInfoAdapter(currentTrack));
        deviceMarker.showInfoWindow();
        // Removing the pending hide first means repeated calls restart the 5 s timer instead of
        // stacking several hides.
        handler.removeCallbacks(hideInfoWindowTask);
        handler.postDelayed(hideInfoWindowTask, 5000L);

    }

    /**
     * 刷新手机位置
     */
    private void requestLocation(boolean showErr) {
        if (locationTracker != null && map != null) {
            locationTracker.requestLocation(locationCallback, this, showErr);
        }
    }

    /**
     * mapFragment must already have been added by setupMapFragment, which onActivityCreated calls
     * before onStart.
     */
    private void initMap() {
        map = this.mapFragment.getMap();

        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(mapClickListener);
        Log.i("PositionGMapFragment", "mGMap is :" + map);

    }

    /**
     * A failure to initialise the Maps SDK is only logged, and setup goes on.
     */
    private void initMapAndData() {
        try {
            MapsInitializer.initialize(hostActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();
        fences = new ArrayList<EleFence>();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.test_picture_my_location);

        setupMapFragment();
    }


    /**
     * Sends nothing when neither mobile nor Wi-Fi is connected. The request body is an EmptyPacket
     * for the fence-list command, posted to the position URL.
     */
    private void fetchFences() {
        NetworkStatus status = new NetworkStatus(hostActivity);
        boolean connected = status.isMobileConnected() || status.isWifiConnected();
        if (connected) {
            RequestInfo info = new RequestInfo(hostActivity,
                    ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.ELETRONIC_FENCE_LIST_QUERY);
            EmptyPacket packet = new EmptyPacket(info);
            TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    // Empty bodies are ignored. State 1 replaces the fence list and redraws it,
                    // any other state is shown as an error toast with that code, and a parse
                    // exception shows the server-data toast.
                    if (!TextUtils.isEmpty(content)) {

                        try {

                            FetchFencesResp resp = GsonHelper.fromJson(
                                    content,
                                    FetchFencesResp.class);
                            int state = resp.getState();
                            if (state == 1) {
                                fences.clear();
                                fences.addAll(resp.getItems());
                                drawFences(fences);
                            } else {
                                ErrorCodeHandler.showErrorToast(hostActivity, "PositionGMapFragment",
                                        state);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToastWithDuration(hostActivity, hostActivity.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content,
                                      Throwable error) {
                    // Transport failures always report the fixed code -555 to ErrorCodeHandler.
                    ErrorCodeHandler
                            .showErrorToast(hostActivity, "PositionGMapFragment", -555);
                }
            };
            byte[] data = packet.newWriter().toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(data);
            HttpHelper.post(hostActivity, hostActivity.getString(R.string.url_position), entity, null, handler);

        }
    }


    /**
     * On the first call map is still null, so a SupportMapFragment with compass and zoom controls
     * disabled is added into the position container. Otherwise the listeners are attached again
     * and the camera moves to a fixed coordinate at zoom 13.
     */
    private void setupMapFragment() {
        if (map == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.compassEnabled(false).zoomControlsEnabled(false);
            fragmentManager = getFragmentManager();
            mapFragment = SupportMapFragment.newInstance(options);
            fragmentManager.beginTransaction().add(R.id.position, mapFragment,
                    "map_position").commit();

        } else {
            map.setOnInfoWindowClickListener(this);
            map.setOnMarkerClickListener(this);
            LatLng location = new LatLng(39.914492, 116.407431);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
            Log.i("PositionGMapFragment", "mGMap goto  :" + location);
        }
    }

    /**
     * Sends nothing when offline or when no current pupil record exists. Otherwise it asks for the
     * three days of track that end at the query end time.
     */
    private void fetchTrack() {
        NetworkStatus status = new NetworkStatus(hostActivity);
        boolean connected =
                status.isMobileConnected() || status.isWifiConnected();
        if (connected) {
            PupilInfo deviceInfo = pupilInfoDao.getCurrPupil();

            if (deviceInfo != null) {
                RequestInfo info =
                        new RequestInfo(hostActivity,
                                ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_QUERY);
                Time time = new Time();
                time.setToNow();
                //将time转换成Date
                Date now = new Date(time.toMillis(false));
                // endDate starts as now and is replaced by the record's end-valid time when one is
                // present; one day is then added to it.
                Date endDate = new Date(time.toMillis(false));

                String startTime;
                int pupilValideState = -1;
                try {
                    if (!TextUtils.isEmpty(deviceInfo.getEndValidTime())) {
                        endDate = AppConstants.dateFormat.parse(deviceInfo.getEndValidTime());
                    }
                    endDate = new Date(endDate.getTime() + 24 * 60 * 60 * 1000);
                    // If parsing throws, pupilValideState stays at -1, which is treated the same
                    // as still within the validity period.
                    pupilValideState = now.compareTo(endDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The query ends now while the validity end plus one day has not passed, and ends
                // at that limit otherwise. For example, an end-valid time of midnight on day D
                // gives endDate of midnight on D+1, and a request made after that ends at D+1.
                if (pupilValideState <= 0) {       //当前时间未超过有效期截止时间
                    startTime = AppConstants.dateTimeFormat.format(now);
                } else {

                    startTime = AppConstants.dateTimeFormat.format(endDate);

                }
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                //起始时间为截止时间往前3天
                String beginAt = AppConstants.dateTimeFormat.format(new Date(endDate.getTime() - 24 * 60 * 60 * 1000 * 3));
                try {
                    beginAt = AppConstants.dateTimeFormat.format(new Date(AppConstants.dateTimeFormat.parse(startTime).getTime() - 24 * 60 * 60 * 1000 * 3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both limits are converted to local date-time strings before they are packed with
                // the request info.
                String beginLocalTime = DateTimeUtils.toLocalDateTimeString(beginAt);
                String endLocalTime = DateTimeUtils.toLocalDateTimeString(startTime);
                NameValuePacket packet =
                        new NameValuePacket(beginLocalTime, endLocalTime,
                                info);
                TextHttpResponseHandler handler =
                        new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, String content) {
                                if (!TextUtils.isEmpty(content)) {
                                    try {
                                        TrackFindResp resp =
                                                GsonHelper.fromJson(
                                                        content,
                                                        TrackFindResp.class);

                                        int state = resp.getState();
                                        // State 1: tracks are sorted by natural order and element
                                        // 0 is stored as the last position.
                                        if (state == 1) {

                                            List<Track> track =
                                                    new ArrayList<Track>();
                                            track.addAll(resp.getDatas());
                                            Collections.sort(track);
                                            if (!track.isEmpty()) {
                                                Track lastTrack = track.get(0);
                                                deviceLocator.setLastPosition(lastTrack).commit();
                                                // On the first load the track is drawn at once.
                                                // Later results trigger code 3 only when the
                                                // formatted date differs from currentTrack, or when
                                                // a location is awaited.
                                                if (firstLoad) {
                                                    currentTrack = lastTrack;
                                                    firstLoad = false;
                                                    showDeviceLocation((LatLng) null);

                                                } else {
                                                    if (currentTrack != null
                                                            && currentTrack.getFormatDate().equals
                                                            (lastTrack.getFormatDate())) {
                                                        if (waitingForLocation) {
                                                            waitingForLocation = false;
                                                            currentTrack = lastTrack;
                                                            Message msg = Message.obtain();
                                                            msg.what = 3;
                                                            messageHandler.sendMessage(msg);
                                                        }
                                                    } else {
                                                        currentTrack = lastTrack;
                                                        Message msg = Message.obtain();
                                                        msg.what = 3;
                                                        messageHandler.sendMessage(msg);
                                                    }
                                                }


                                            } else {
                                                //如果存储的当前最后位置不为空显示存储的当前最后位置
                                                if (deviceLocator.getLastPosition() != null) {

                                                    currentTrack = deviceLocator.getLastPosition();
                                                    //显示当前位置信息
                                                    Message msg = Message.obtain();
                                                    msg.what = 3;
                                                    messageHandler.sendMessage(msg);
                                                } else if (waitingForLocation) {
                                                    ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.no_get_device_location));
                                                    waitingForLocation = false;
                                                } else if (firstLoad) {
                                                    firstLoad = false;
                                                    messageHandler.sendEmptyMessageDelayed(7, 3000);
                                                }
                                            }


                                            // Same battery rule as a push: 0 falls back to the
                                            // stored level, which is saved and sent as code 4.
                                            int ele = resp.getBattery();
                                            if (ele == 0) {
                                                ele = deviceLocator.getBatVol();
                                            }
                                            deviceLocator.setBatVol(ele).commit();
                                            if (Main.uiHandler != null) {
                                                Message msg = Message.obtain();
                                                msg.what = 4;
                                                msg.arg1 = ele;

                                                Main.uiHandler.sendMessage(msg);
                                            }

                                        } else {
                                            ErrorCodeHandler
                                                    .showErrorToast(hostActivity,
                                                            "PositionGMapFragment",
                                                            state);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showToastWithDuration(hostActivity, hostActivity.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String content,
                                                  Throwable error) {
                                // As with fences, any transport failure shows the fixed code -555.
                                ErrorCodeHandler.showErrorToast(hostActivity,
                                        "PositionGMapFragment",
                                        -555);
                            }
                        };

                byte[] data = packet.newWriter().toByteArray();
                ByteArrayEntity entity = new ByteArrayEntity(data);
                HttpHelper.post(hostActivity, hostActivity.getString(R.string.url_position), entity, null, handler);
            }
        }
    }

    /**
     * Same guarded hide as hideInfoWindowTask, reached through handler code 8.
     */
    private void hideDeviceInfoWindow() {
        try {
            if (map != null && deviceMarker != null) {
                deviceMarker.hideInfoWindow();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Called by LocationPoller when polling ends; hides the spinner view.
     */
    @Override
    public void onStopped() {
        if (animationView != null) {
            animationView.clearAnimation();
            animationView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by LocationPoller with the animation to run on the spinner view; a null animation
     * leaves the view unchanged.
     */
    @Override
    public void onStarted(Animation animation) {
        if (animationView != null && animation != null) {
            animationView.setVisibility(View.VISIBLE);
            animationView.startAnimation(animation);
        }
    }

    /**
     * Needs a stored position. When the Google Maps app's data directory is absent, it shows a
     * toast and opens the store page. Otherwise it starts a directions intent to lat,lon, and only
     * if an activity can resolve it.
     */
    private void navigateToDevice() {
        Track lastLocation = deviceLocator.getLastPosition();
        if (lastLocation != null) {
            if (!AppUtils.hasAppDataDir("com.google.android.apps.maps")) {
                ToastUtils.showToast(hostActivity, getString(R.string.google_map_is_inavailable));
                openUrl("https://play.google.com/store/apps/details?id=com.google.android.apps.maps");
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://maps.google.com/maps?daddr=" + lastLocation.getLat() +
                        "," + lastLocation.getLon()));
                if (intent.resolveActivity(hostActivity.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Rebuilds the boom buttons with the same style lookup as initBoomMenu. A null list keeps the
     * current buttons, and the menu button is made visible in either case.
     */
    public void setMenuItems(ArrayList menuItems) {

        if (menuItems != null) {
            this.menuItems = menuItems;
            boomMenuButton.setButtonPlaceEnum((ButtonPlaceEnum) BoomMenuHelper.getBoomStyleMap(this.menuItems.size()).get(
                    BoomMenuHelper.BoomStyleKey.BUTTON_STYLE));
            boomMenuButton.setPiecePlaceEnum((PiecePlaceEnum) BoomMenuHelper.getBoomStyleMap(this.menuItems.size()).get(
                    BoomMenuHelper.BoomStyleKey.PIECE_STYLE));
            boomMenuButton.clearBuilders();

            for (int i = 0; i < boomMenuButton.getPiecePlaceEnum().pieceNumber(); i++) {
                boomMenuButton.addBuilder(buttonBuilder.createButton(this.menuItems.get(i), i, hostActivity).listener(boomButtonListener));
            }
        }
        boomMenuButton.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the device's position now, e.g. when the network comes back.
     */
    public void refresh() {
        fetchTrack();
    }

    /**
     * Removes every marker and circle; needs the map to exist.
     */
    public void clearMap() {
        map.clear();
    }

    /**
     * Calls initMenu again on the existing MenuActionHandler, if there is one.
     */
    public void releaseMenuSpeaker() {
        if (menuSpeaker != null) {
            menuSpeaker.initMenu();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler and the map container are set up before the two network queries are sent.
        initMapAndData();
        fetchFences();
        fetchTrack();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_position, container,
                        false);
        // The activity and location helper are stored before initViews, because the menu and
        // poller are built from hostActivity.
        hostActivity = this.getActivity();
        locationTracker = LocationHelper.getInstance(hostActivity);
        // Replaces the static handler, so messages go to the newest instance.
        PositionMapFragment.messageHandler = new PositionHandler(this);
        initViews(view);

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared flag and stops the periodic refresh; a task already running is not
        // affected.
        firstLoad = false;
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only the device marker's window opens the navigation dialog; confirming navigates and
        // then dismisses it, cancelling only dismisses.
        if (marker.equals(deviceMarker)) {
            DialogHelper.showConfirm(hostActivity, getResources().getString(R.string.navigation_dialog_title_stirng), getResources().getString(R.string.navigation_dialog_message_stirng), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToDevice();
                    DialogHelper.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogHelper.dismiss();
                }
            });
        }


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map does not do its default camera move. The
        // device marker's window is opened and closed 5000 ms later through code 8.
        if (marker.equals(deviceMarker)) {
            deviceMarker.showInfoWindow();
            messageHandler.sendEmptyMessageDelayed(8, 5000);
        } else if (marker.equals(appLocationMarker)) {
            ToastUtils.showToast(hostActivity, getResources().getString(R.string.app_current_location));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the stored position again each time the fragment resumes, before the first refresh
        // 100 ms later.
        showDeviceLocation((LatLng) null);
        handler.postDelayed(refreshTask, 100);
    }

    @Override
    public void onStart() {

        super.onStart();
        // The map is taken before firstLoad is reset, so the next fetched track is drawn at once.
        initMap();

        PositionMapFragment.firstLoad = true;
    }

    /**
     * Keeps only a weak reference, so queued messages do not keep the fragment alive. Every
     * message is dropped when the fragment is gone or its user-visible hint is false.
     */
    public static class PositionHandler extends Handler {

        WeakReference<PositionMapFragment> activityRef;

        PositionHandler(PositionMapFragment fragment) {
            this.activityRef = new WeakReference<PositionMapFragment>(
                    fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef != null) {
                PositionMapFragment f = activityRef.get();
                if (f != null && f.getUserVisibleHint()) {
                    switch (msg.what) {
                        // Code 3 redraws the device marker from the stored last position.
                        case 3: {//刷新设备位置
                            f.showDeviceLocation((LatLng) null);
                        }
                        break;
                        // Code 1 expects a List of EleFence in obj.
                        case 1: {  //刷新栅栏
                            @SuppressWarnings("unchecked")
                            List<EleFence> fences = (List<EleFence>) msg.obj;
                            f.drawFences(fences);
                            break;

                        }
                        // Code 4 expects a LocationPushResp in obj.
                        case 4: { // 刷新电量位置

                            f.handleLocationPush((LocationPushResp) msg.obj);
                            break;

                        }

                        // Code 5 sleeps 5000 ms on the handler's thread, then redraws; an
                        // interrupt is logged and skips the redraw.
                        case 5: {  //检查定位状态信息
                            try {
                                Thread.sleep(5000);
                                f.showDeviceLocation((LatLng) null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Code 6 expects an ArrayList of label strings in obj.
                        case 6: {  //刷新菜单
                            Bundle data = msg.getData();
                            ArrayList<String> list = (ArrayList<String>) msg.obj;
                            f.setMenuItems(list);
                            break;
                        }
                        // Codes 2, 7 and 8 re-query fences, request the phone location without
                        // error toasts, and hide the device info window.
                        case 2: {  //查询栅栏
                            f.fetchFences();
                            break;
                        }
                        case 7: {  //刷新APP定位
                            f.requestLocation(false);
                            break;
                        }
                        case 8: {
                            f.hideDeviceInfoWindow();
                            break;
                        }

                    }

                }
            }
        }

    }

    /**
     * getInfoWindow always returns a view, so the map uses that view as the whole window, and the
     * null from getInfoContents is not consulted.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private View infoView;
        private Track track;

        public MarkerInfoAdapter(Track track) {
            this.track = track;
            Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
        }

        /**
         * Inflates a fresh view on every call from the track given to the constructor, not from
         * the marker. The time is normalised and prefixed with two spaces, and the divider and
         * go-to-device hint are made visible.
         */
        private void fillInfoView(Marker marker) {

            infoView = getActivity().getLayoutInflater().inflate(R.layout.map_mark_position_google_info, null);
            infoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView timeView = (TextView) infoView.findViewById(R.id.map_mark_position_time);
            TextView textView = (TextView) infoView.findViewById(R.id.map_mark_position_text);
            timeView.setText("  " + DateTimeUtils.normalizeDateString(track.getFormatDate()));
            textView.setText(track.getLocation());
            infoView.findViewById(R.id.vervical_divider).setVisibility(View.VISIBLE);
            infoView.findViewById(R.id.go_to_device).setVisibility(View.VISIBLE);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoView(marker);
            return infoView;
        }
    }

}
