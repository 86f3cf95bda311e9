/*
 * Lets the user place a circular fence on a Baidu map, set its radius with a slider in a bottom
 * popup, and submit it as a new or edited fence. A center can come from a map tap, a tapped
 * address suggestion, or a geocode result. Each of these ends in onCenterChosen, which clears the
 * map, draws the marker and circle, and opens the popup. onCreate reads the intent last, and
 * onStart fetches the map each time it runs. The popup's confirm button copies the radius and
 * center into the fence and posts it. On success the fence goes to FencesActivity's handler and
 * the screen finishes.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.Bind;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.FencePacket;
import com.quamevia.galbs2.request.FencePacket2;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PushMsgDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.SuggestionSearcher;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.NumberTopSeekBar;
import com.quamevia.galbs2.view.adapter.SuggestionAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FencesNewActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, BaiduMap.OnMapClickListener,
        OnGetGeoCoderResultListener {
    /**
     * Holds the screen weakly, so queued messages do not keep a finished screen alive. Messages
     * that arrive after the screen is gone or finishing are dropped. Message 1001 carries a LatLng
     * to use as the new center; message 1000 shows the not-found toast.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<FencesNewActivity> activityRef;

        public ActivityHandler(FencesNewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != activityRef) {
                FencesNewActivity activity = activityRef.get();
                if (null != activity && !activity.isFinishing()) {
                    if (msg.what == 1001) {
                        activity.onCenterChosen((LatLng) msg.obj);
                    }
                    if (msg.what == 1000) {
                        Toast.makeText(activity, activity.getString(R.string.sorry_nofind), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Bind(R.id.position_search_addr)
    EditText addrEt;
    @Bind(R.id.position_search_city)
    EditText cityEt;

    @Bind(R.id.fences_new_ll)
    View root;

    InputMethodManager inputMethodManager;
    EleFence fence;
    /**
     * Comes from the intent's flags. onStart treats 1 as a new fence and 2 as an edited one, and
     * onClick sends every value other than 1 down the update path.
     */
    private int operation;
    private int centerPictureResId;
    private Overlay radiusOverlay;
    /**
     * The name the fence had when the edit began. It is used to detect a rename and is put back on
     * the fence sent to the list after a successful update.
     */
    private String originalName;
    private BaiduMap baiduMap;
    private NumberTopSeekBar radiusSeekBar;
    private ListView searchResultList;
    private PopupWindow radiusPopup;
    private LatLng centerPoint;
    private ImageView searchIcon;
    private Button radiusSureButton;
    private SuggestionAdapter searchAdapter;
    private PushMsgDaoImpl pushMsgDao;
    /**
     * Index of the edited fence in FencesActivity's list, or -1 when the intent has none. It is
     * passed back as arg1.
     */
    private int fencePosition;
    SupportMapFragment mapFragment;
    View radiusMenuView;
    GeoCoder geoCoder = null;

    BitmapDescriptor centerMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.fences_mark);
    SettingsStore locationHelper = SettingsStore.getInstance();

    /**
     * Also the slider's zero point: onProgressChanged maps progress p to 500 + 20p metres.
     */
    private int radius = 500;// 默认半径为500m
    /**
     * Cleared on the first window focus in edit mode. While it is true, onStart redraws the stored
     * fence.
     */
    private boolean pendingRadiusInit = true;//是否需要初始化设置栏
    private SuggestionSearcher suggestionSearcher = SuggestionSearcher.getInstance();
    private List<SuggestionResult.SuggestionInfo> suggestions = null;

    /**
     * An empty result goes through the activity handler to the not-found toast. A found list is
     * posted to resultHandler and handled on the thread that created that handler.
     */
    private SuggestionSearcher.SuggestionCallback searchCallback = new SuggestionSearcher.SuggestionCallback() {

        @Override
        public void onSuggestionsEmpty() {
            handler.sendEmptyMessage(1000);
        }

        @Override
        public void onSuggestionsFound(List<SuggestionResult.SuggestionInfo> suggestionList) {
            resultHandler.obtainMessage(1, suggestionList).sendToTarget();
        }
    };
    /**
     * Replaces the suggestion list with the result and drops entries that have no point. It then
     * shows the list and gives the adapter the filtered list together with the trimmed address
     * text.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    suggestions = (List<SuggestionResult.SuggestionInfo>) msg.obj;
                    removeInvalidSuggestions();
                    searchResultList.setVisibility(View.VISIBLE);
                    searchAdapter.updateSuggestions(suggestions, addrEt.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * The clicked position indexes suggestions, the same filtered list the adapter was last given.
     * The entry's point becomes the new center through message 1001, and the list is then hidden.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (suggestions != null && suggestions.size() > 0) {
                LatLng pt = suggestions.get(position).pt;
                Message msg = handler.obtainMessage();
                msg.obj = pt;
                msg.what = 1001;
                msg.sendToTarget();
                searchResultList.setVisibility(View.GONE);
                //移动到指定位置
            }
        }
    };
    /**
     * Static, and replaced in readIntent on each creation. searchCallback, the suggestion click
     * and geocode results all post through it.
     */
    private static ActivityHandler handler;


    /**
     * When a hardware config exists and its ssdw field is 0, only a toast is shown and nothing is
     * sent; with no config the request goes out. On success the reply's message id is stored as a
     * push message before the state is checked. State 1 sends the fence as message 1 to
     * FencesActivity and closes this screen; any other state shows that code. A network failure or
     * an unparsable reply shows code -555.
     */
    private void addFence(final EleFence fence) {
        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION,
                ProtocolConstants.Command.ELETRONIC_FENCE_ADD);
        final FencePacket2 packet = new FencePacket2(fence, info);
        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_wljh, Toast.LENGTH_LONG).show();
        } else {
            new GAlHttp(getString(R.string.url_position), packet).post(this,
                    CommandBuilder.buildFenceCommand(fence),
                    new GAlHttp.ResultCallback() {
                        @Override
                        public void onFailure2(int statusCode, Header[] headers, String message, Throwable cause) {
                            ErrorCodeHandler.showErrorToast(FencesNewActivity.this, "FencesNewActivity", -555);
                        }

                        @Override
                        public void onSuccess2(String message) {
                            try {
                                OnlyMsgIdResp resp = GsonHelper.fromJson(message, OnlyMsgIdResp.class);
                                pushMsgDao.add(
                                        new PushMsg(resp.getMsgID(), "OPER_ADD_FENCE",
                                                ProtocolConstants.Command.ELETRONIC_FENCE_ADD));
                                int state = resp.getState();
                                if (state == 1) {
                                    if (FencesActivity.handler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = fence;
                                        FencesActivity.handler.sendMessage(msg);
                                    }
                                    finish();
                                } else {
                                    ErrorCodeHandler.showErrorToast(FencesNewActivity.this, "FencesNewActivity", state);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorCodeHandler.showErrorToast(FencesNewActivity.this, "FencesNewActivity", -555);
                            }
                        }
                    });
        }
    }

    /**
     * Example: editing a fence titled Home without renaming it gives an old name equal to the
     * title, so an empty string is sent; renaming it to Work sends Home. Unlike addFence, the push
     * message is stored only when the state is 1.
     */
    private void updateFence(final EleFence fence, String old) {
        // 名称与围栏标题相同时传空字符串
        if (old.equals(fence.getTitle())) {
            old = "";
        }
        final RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION,
                ProtocolConstants.Command.ELETRONIC_FENCE_MODIFY);
        FencePacket packet = new FencePacket(old, fence, info);
        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_wljh, Toast.LENGTH_LONG).show();
        } else {
            new GAlHttp(getString(R.string.url_position), packet).post(this,
                    CommandBuilder.buildFenceUpdateCommand(
                            old, fence),
                    new GAlHttp.ResultCallback() {
                        @Override
                        public void onFailure2(int statusCode, Header[] headers, String message, Throwable cause) {
                            ErrorCodeHandler.showErrorToast(FencesNewActivity.this, "FencesNewActivity", -555);
                        }

                        @Override
                        public void onSuccess2(String message) {
                            try {
                                OnlyMsgIdResp resp = GsonHelper.fromJson(message, OnlyMsgIdResp.class);
                                int state = resp.getState();
                                if (state == 1) {
                                    pushMsgDao.add(
                                            new PushMsg(resp.getMsgID(), "OPER_UPDATE_FENCE",
                                                    ProtocolConstants.Command.ELETRONIC_FENCE_MODIFY));
                                    if (FencesActivity.handler != null) {
                                        Message msg = Message.obtain();
                                        msg.what = 2;

                                        // 向FencesActivity发送区域修改的消息，传入其在列表中的位置和原本的名称
                                        if (!originalName.equals(fence.getTitle())) {
                                            // The fence handed back carries the name from the
                                            // start of the edit, so a renamed fence reaches the
                                            // list under its earlier title.
                                            fence.setTitle(originalName);
                                        }
                                        msg.obj = fence;
                                        msg.arg1 = fencePosition;
                                        FencesActivity.handler.sendMessage(msg);

                                    }
                                    finish();
                                } else {
                                    ErrorCodeHandler.showErrorToast(FencesNewActivity.this, "FencesNewActivity",
                                            state);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorCodeHandler.showErrorToast(FencesNewActivity.this, "FencesNewActivity", -555);
                            }
                        }
                    });
        }
    }


    /**
     * Reuses the current zoom and moves only the target, so the user's zoom survives each new
     * center.
     */
    private void centerMap(LatLng center) {
        float zoomLevel = baiduMap.getMapStatus().zoom;
        MapStatus mapStatus = new MapStatus.Builder().target(center).zoom(zoomLevel).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }


    /**
     * Starts from the stored fence center, which onDestroy writes. When the decimal text of that
     * point contains both fixed digit strings, a stored last track position with non-zero
     * coordinates replaces it, after conversion from GPS to Baidu coordinates. This only sets the
     * field; the map does not exist yet.
     */
    private void initCenterPoint() {
        centerPoint = locationHelper.getFenceCenter();
        if (String.valueOf(centerPoint.latitude).contains("39.9096") && String.valueOf(centerPoint.longitude).contains
                ("116.3972")) {
            Track track = locationHelper.getLastPosition();
            if (track != null && track.getLat() != 0.0d && track.getLon() != 0.0d) {
                centerPoint = BaiduCoordUtils.convertFromGps(track.getLat(), track.getLon());
            }
        }
    }

    /**
     * Runs last in onCreate, so handler, fence and operation are set only after initMap and
     * initRadiusMenu. fence comes from the ADD_FENCE_KEY extra in both add and edit mode, and
     * onClick writes into it.
     */
    private void readIntent() {
        handler = new ActivityHandler(this);
        Intent intent = getIntent();
        fence = (EleFence) intent.getSerializableExtra("ADD_FENCE_KEY");
        fencePosition = intent.getIntExtra("UPDATE_FENCE_POSITION_KEY", -1);
        operation = intent.getFlags();
        originalName = intent.getStringExtra("UPDATE_FENCE_NAME_KEY");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    /**
     * Redraws an edited fence from its stored latitude and longitude. The circle first uses the
     * current radius field; onWindowFocusChanged later moves the slider, whose callback redraws
     * it.
     */
    private void initFromFence() {
        centerPoint = new LatLng(fence.getLat(), fence.getLon());
        markCenter(centerPoint);
        drawRadiusCircle();
    }

    /**
     * Reads the theme's center picture attribute, falling back to fences_mark, and replaces the
     * marker icon made at field initialization.
     */
    private void initMap() {
        int[] attrs = {R.attr.center_of_set_fence_picture};
        TypedArray typedArray = obtainStyledAttributes(attrs);
        centerPictureResId = typedArray.getResourceId(0, R.drawable.fences_mark);
        typedArray.recycle();
        centerMarkerIcon = BitmapDescriptorFactory.fromResource(centerPictureResId);

        // The map starts tilted at overlook -20 and zoom 15, with the compass and zoom buttons
        // off.
        MapStatus mapStatus = new MapStatus.Builder().overlook(-20).zoom(15.f).build();
        BaiduMapOptions bmo = new BaiduMapOptions().mapStatus(mapStatus).compassEnabled(false).zoomControlsEnabled(false);
        // A recreated screen keeps the map fragment it already holds.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("fences_new");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance(bmo);
            getSupportFragmentManager().beginTransaction().add(R.id.fecnes_new_fragment, mapFragment, "fences_new").commit();
        }

        searchIcon = (ImageView) findViewById(R.id.iv_search);
        // Geocode results come back to onGetGeoCodeResult on this screen.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        searchIcon.setOnClickListener(this);
        cityEt.setOnClickListener(this);
        addrEt.setOnClickListener(this);
        addrEt.setOnFocusChangeListener(this);
        cityEt.setOnFocusChangeListener(this);
        // Results requested from suggestionSearcher are delivered to searchCallback.
        suggestionSearcher.setCallback(searchCallback);
    }

    /**
     * Builds the suggestion list and the radius popup. The popup is not focusable, so the search
     * fields keep their input, and touches outside it do not close it. The code dismisses it on
     * confirm, on a click or focus in a search field, and on back.
     */
    private void initRadiusMenu() {
        suggestions = new ArrayList<>();
        searchResultList = (ListView) findViewById(R.id.search_address_result);
        searchAdapter = new SuggestionAdapter(this, suggestions);
        radiusMenuView = LayoutInflater.from(this).inflate(R.layout.fences_new_radius_setting_menu, null,
                false);
        radiusSureButton = (Button) radiusMenuView.findViewById(R.id.fences_new_radius_sure);
        radiusSeekBar = (NumberTopSeekBar) radiusMenuView.findViewById(R.id.fences_new_radius_fsb);
        radiusSeekBar.setTextSize(30);
        // The label starts at the default radius, for example 500 followed by the metres unit.
        radiusSeekBar.setText(radius + getResources().getString(R.string.unit_of_measurement_meters));
        radiusSureButton.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        radiusPopup = new PopupWindow(radiusMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        radiusPopup.setAnimationStyle(R.style.MenuPopWin);
        radiusPopup.setFocusable(false);
        radiusPopup.setTouchable(true);
        radiusPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        radiusPopup.setOutsideTouchable(false);
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(itemClickListener);
    }

    private void showRadiusMenu() {
        // Anchored to root at the bottom, 10 pixels up, so root must already be attached to a
        // window.
        radiusPopup.showAtLocation(root, Gravity.BOTTOM, 0, 10);
    }

    /**
     * Removes the previous circle before adding the new one, so slider moves leave one circle on
     * the map. The radius is in metres: progress 10 draws 700 m.
     */
    private void drawRadiusCircle() {
        CircleOptions co = new CircleOptions().fillColor(0x33FFA07A).stroke(new Stroke(3, 0x9FFF7256));
        co.center(centerPoint).radius(radius);
        if (radiusOverlay != null) {
            radiusOverlay.remove();
        }
        radiusOverlay = baiduMap.addOverlay(co);
    }

    /**
     * The address must contain non-space text and the city must be non-empty, otherwise a toast is
     * shown; an address of only spaces is refused. Only the address is trimmed before the request,
     * and the keyboard is hidden once the request is sent.
     */
    private void searchAddress() {
        String address = addrEt.getText().toString();
        String city = cityEt.getText().toString();
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim()) || TextUtils.isEmpty(city)) {
            ToastUtils.showToastWithDuration(this, getString(R.string.city_or_address_not_empty), Toast.LENGTH_SHORT);
        } else {
            suggestionSearcher.requestSuggestions(address.trim(), city);
            inputMethodManager.hideSoftInputFromWindow(addrEt.getWindowToken(), 0);
        }
    }

    /**
     * Removes entries whose point is null and steps the index back after each removal, so the
     * entry that shifts into that slot is checked too. Example: in [a, b, c] where b and c lack
     * points, removing b at index 1 moves c to index 1, which is tested next. Null entries
     * themselves stay.
     */
    private void removeInvalidSuggestions() {
        if (suggestions != null && suggestions.size() >= 1) {
            for (int i = 0; i < suggestions.size(); i++) {
                if (suggestions.get(i) != null && suggestions.get(i).pt == null) {
                    suggestions.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Clearing the map removes every overlay, including the old marker and circle, before the new
     * marker is placed. Callers therefore draw the circle after this call.
     */
    public void markCenter(LatLng center) {
        applyExistTitle();
        addMarker(center);
    }

    public void addMarker(LatLng latLng) {
        // The marker cannot be dragged; moving the center takes another tap or search.
        MarkerOptions mo = new MarkerOptions().position(latLng).icon(centerMarkerIcon).draggable(false);
        baiduMap.addOverlay(mo);
        centerMap(latLng);
    }

    /**
     * The order matters: markCenter clears the map, so drawRadiusCircle must run after it, and the
     * popup opens last.
     */
    public void onCenterChosen(LatLng centerPoint) {
        this.centerPoint = centerPoint;
        markCenter(centerPoint);
        drawRadiusCircle();
        showRadiusMenu();
    }

    @Override
    protected void onHeadBackClick() {
        super.onHeadBackClick();
        if (radiusPopup.isShowing()) {
            radiusPopup.dismiss();
        }
    }

    /**
     * Does nothing until onStart has fetched the map.
     */
    public void applyExistTitle() {
        if (null != baiduMap) {
            baiduMap.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.position_search_city:
            case R.id.position_search_addr:
                if (radiusPopup.isShowing()) {
                    radiusPopup.dismiss();
                }
                break;
            case R.id.iv_search:
                searchAddress();
                break;
            case R.id.fences_new_radius_sure:
                // Confirm copies the slider radius and the chosen center into the fence from the
                // intent before sending. The popup closes at once, whatever the request's outcome.
                fence.setRadius(radius);
                fence.setLat(centerPoint.latitude);
                fence.setLon(centerPoint.longitude);
                if (operation == 1) {
                    addFence(fence);
                } else {
                    updateFence(fence, originalName);
                }
                radiusPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCenterPoint();
        setContentView(R.layout.fences_new_layout);

        initMap();
        initRadiusMenu();
        pushMsgDao = PushMsgDaoImpl.getInstance();
        readIntent();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        geoCoder.destroy();
        centerMarkerIcon.recycle();
        locationHelper.setFenceCenter(centerPoint).commit();
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (radiusPopup.isShowing()) {
                radiusPopup.dismiss();
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(FencesNewActivity.this, getString(R.string.sorry_nofind), Toast.LENGTH_LONG).show();
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 1001;
        message.obj = result.getLocation();
        message.sendToTarget();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }

    @Override
    public void onMapClick(LatLng point) {
        onCenterChosen(point);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        radius = 500 + (progress * 20);
        drawRadiusCircle();
        radiusSeekBar.setText(radius + getString(R.string.meters));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map is fetched here because the fragment's map only exists after the transaction has
        // run. An edited fence is drawn from its stored values only before the first window
        // focus, so a later onStart keeps the point the user picked.
        baiduMap = mapFragment.getBaiduMap();
        baiduMap.setOnMapClickListener(this);
        if (operation == 1) {
            centerMap(centerPoint);
        } else if (operation == 2 && pendingRadiusInit) {
            initFromFence();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingRadiusInit) {
            if (operation == 2 && hasFocus) {
                pendingRadiusInit = false;
                int progress = (fence.getRadius() - 500) / 20;
                radiusSeekBar.setProgress(progress);
                radius = fence.getRadius();
                radiusSeekBar.setText(radius + getResources().getString(R.string.unit_of_measurement_meters));
                showRadiusMenu();
            }
        }
    }
}
