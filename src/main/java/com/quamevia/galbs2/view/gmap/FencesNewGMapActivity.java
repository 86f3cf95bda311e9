/*
 * Lets the user place or edit a circular electronic fence on a Google map and sends it to the
 * server. The mode comes from the Intent's flags: 1 adds a fence around the stored or last known
 * position, 2 edits the fence passed in the extras, first drawing its centre, circle and radius. A
 * city and address search geocodes on a background thread and posts the result to
 * MapResultHandler, which, like a map tap, calls selectLocation to redraw marker and circle and
 * open the radius popup. The popup's seek bar sets radius and redraws the circle; its confirm
 * button copies centre and radius into the fence and posts an add or update request, whose success
 * notifies FencesActivity.handler and closes the screen.
 */
package com.quamevia.galbs2.view.gmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.Bind;

import com.cengalabs.flatui.views.FlatEditText;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.TextEncodingUtils;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.GoogleGeocodeUtils;
import com.quamevia.galbs2.utils.CoordTransformUtils;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.NumberTopSeekBar;
import com.quamevia.galbs2.view.activity.FencesActivity;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 视图 ： 1、搜索行为区域的搜索框和放大镜图标 2、在搜索结果出来以后，弹出半径设置的选项框
 */

public class FencesNewGMapActivity extends BaseSwipeBackActivity
		implements View.OnClickListener, View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener,
                   GoogleMap.OnMapClickListener {
	private SupportMapFragment mapFragment;
	private GoogleMap map;

	BitmapDescriptor markerIcon;
    InputMethodManager inputMethodManager;

    private PushMsgDaoImpl pushMsgDao;
	/**
	 * Current fence centre; set by initCenter, a search result, a map tap or the edited fence, and
	 * saved to settings in onDestroy.
	 */
	private LatLng center;
	private Circle circle;
    /**
     * Fence radius in metres; starts at 500 and onProgressChanged keeps it at 500 plus 20 per
     * seek-bar step.
     */
    private int radius = 500;
	private String fenceName;
	EleFence fence;
	private int fencePosition;
	/**
	 * The Intent's flags serve as the mode: 1 means add, 2 means edit; onClick sends an update for
	 * any value other than 1.
	 */
	private int intentFlags;
	/**
	 * Static so the search thread can post to it; initViews reassigns it, so it targets the latest
	 * activity.
	 */
	private static MapResultHandler mainHandler;

	// 附加控件
    private PopupWindow popupWindow;
	@Bind(R.id.position_search_city) EditText cityEt;
	@Bind(R.id.position_search_addr) EditText addrEt;
    @Bind(R.id.fences_new_ll) View root;
    private Button sureButton;
    private NumberTopSeekBar radiusSeekBar;
    View popupView;
    private ImageView searchButton;
    /**
     * True until the edited fence's radius has been loaded into the seek bar; until then onStart
     * also redraws the existing fence.
     */
    private boolean pendingRadiusInit = true;

    SettingsStore settingsStore = SettingsStore.getInstance();

    /** 在popup点击确认后，给HTTP服务器发送围栏添加的HTTP消息 */
	private void addFence(final EleFence eleFence) {
        RequestInfo requestInfo = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.ELETRONIC_FENCE_ADD);
        FencePacket2 fencePacket = new FencePacket2(AppUtils.isDefaultState(), eleFence, requestInfo);

        // A loaded hardware config with ssdw equal to 0 gets a toast and no request; when no
        // config is loaded the request is sent.
        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_wljh, Toast.LENGTH_LONG).show();
            return;
        }


        GAlHttp simpleHttp = new GAlHttp(getString(R.string.url_position), fencePacket);
        simpleHttp.post(this, CommandBuilder.buildFenceCommand(eleFence), new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The same fixed error code is shown for transport failures here and for
                // unparseable responses below.
                ErrorCodeHandler.showErrorToast(FencesNewGMapActivity.this, "FencesNewGMapActivity", -555);
            }
            @Override
            public void onSuccess2(String responseString) {
                try {
                    OnlyMsgIdResp fenceResponse = GsonHelper.fromJson(responseString, OnlyMsgIdResp.class);
                    // 保存推送数据
                    pushMsgDao.add(new PushMsg(fenceResponse.getMsgID(), "OPER_ADD_FENCE", ProtocolConstants.Command.ELETRONIC_FENCE_ADD));
                    // The push record above is stored whatever state comes back; only state 1
                    // passes the fence to FencesActivity as what 1 and finishes, any other state
                    // is shown as an error toast for that code.
                    int state = fenceResponse.getState();
                    if (state == 1) {
                        if (FencesActivity.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = eleFence;

                            FencesActivity.handler.sendMessage(msg);
                        }
                        finish();
                    } else {
                        ErrorCodeHandler.showErrorToast(FencesNewGMapActivity.this, "FencesNewGMapActivity", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorCodeHandler.showErrorToast(FencesNewGMapActivity.this, "FencesNewGMapActivity", -555);
                }
            }
        });
	}

    /** 在editing(地址修改)后，给HTTP服务器发送围栏修改的HTTP消息 */
	private void updateFence(final EleFence fence, String fenceNewName) {
        // An unchanged name is sent as an empty string, so the command carries a new name only
        // when it differs from the current title.
        if (fenceNewName.equals(fence.getTitle())) {
            fenceNewName = "";
        }

        RequestInfo requestInfo = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.ELETRONIC_FENCE_MODIFY);

        FencePacket fencePacket = new FencePacket(AppUtils.isDefaultState(), fenceNewName, fence, requestInfo);

        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_wljh, Toast.LENGTH_LONG).show();
            return;
        }

		GAlHttp simpleHttp = new GAlHttp(getString(R.string.url_position), fencePacket);
        final String cmd = CommandBuilder.buildFenceUpdateCommand(fenceNewName, fence);

		simpleHttp.post(this, cmd, new GAlHttp.ResultCallback() {
			@Override
			public void onFailure2(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ErrorCodeHandler.showErrorToast(FencesNewGMapActivity.this, "FencesNewGMapActivity", -555);
			}

			@Override
			public void onSuccess2(String responseString) {
				try {
                    OnlyMsgIdResp fenceResponse = GsonHelper.fromJson(responseString, OnlyMsgIdResp.class);
					int state = fenceResponse.getState();
					if (state == 1) {
                        // Unlike addFence, the push record is stored only for state 1.
                        pushMsgDao.add(new PushMsg(fenceResponse.getMsgID(), "OPER_UPDATE_FENCE", ProtocolConstants.Command.ELETRONIC_FENCE_MODIFY));
                        if (FencesActivity.handler != null) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            // Uses the fenceName field, the name from the Intent, to retitle the
                            // fence object before passing it with its list position in arg1 as
                            // what 2.
                            if (!fenceName.equals(fence.getTitle())) {
                                fence.setTitle(fenceName);
                            }
                            msg.obj = fence;
                            msg.arg1 = fencePosition;
                            FencesActivity.handler.sendMessage(msg);
                        }
                        finish();
					} else {
						ErrorCodeHandler.showErrorToast(FencesNewGMapActivity.this, "FencesNewGMapActivity", state);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorCodeHandler.showErrorToast(FencesNewGMapActivity.this, "FencesNewGMapActivity", -555);
				}
			}
		});

	}

    private void moveCameraTo(LatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    private void initCenter() {
        center = settingsStore.getFenceCenterGms();

        // When the stored centre's latitude and longitude text contain the digit strings checked
        // here, the last saved position replaces it after wgs84ToGcj02 conversion, but only if
        // that position exists with non-zero lat and lon.
        if (String.valueOf(center.latitude).contains("39.9096") && String.valueOf(center.longitude).contains("116.3972")) {
            Track last = settingsStore.getLastPosition();
            if (last != null && last.getLat() != 0.0 && last.getLon() != 0.0) {
                center = CoordTransformUtils.wgs84ToGcj02(last.getLat(), last.getLon());
            }
        }
    }

    /**
	 * 初始化地图以及显示地图上的一些控件
	 */
	private void initViews() {
        // The handler exists before any search can start.
        mainHandler = new MapResultHandler(this);
		initMap();
        searchButton = (ImageView) findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
		cityEt.setOnClickListener(this);
		addrEt.setOnClickListener(this);
        addrEt.setOnFocusChangeListener(this);
        cityEt.setOnFocusChangeListener(this);
	}

    /**
     * Builds the radius popup once in onCreate; showRadiusPopup changes its focus and touch
     * settings each time it is shown.
     */
    private void initRadiusMenu() {
        cityEt.setVisibility(View.VISIBLE);

        /** 设置半径弹出窗口 */
        popupView = View.inflate(this, R.layout.fences_new_radius_setting_menu, null);
         /* 确认按钮 */
        sureButton = (Button) popupView.findViewById(R.id.fences_new_radius_sure);
         /* 半径滑块 */
        radiusSeekBar = (NumberTopSeekBar) popupView.findViewById(R.id.fences_new_radius_fsb);
        radiusSeekBar.setTextSize(30);
        radiusSeekBar.setText(radius + getString(R.string.meters));
        sureButton.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
    }

    private void readIntent() {
		Intent intent = getIntent();

		fence = (EleFence) intent.getSerializableExtra("ADD_FENCE_KEY");
		fencePosition = intent.getIntExtra("UPDATE_FENCE_POSITION_KEY", -1);
		intentFlags = intent.getFlags();
		fenceName = intent.getStringExtra("UPDATE_FENCE_NAME_KEY");
        inputMethodManager = (InputMethodManager)this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Adds the map fragment under "map_position" unless the fragment manager already holds one;
     * the GoogleMap itself is taken from the fragment in onStart.
     */
    private void initMap() {
		if (map == null) {
            GoogleMapOptions options = new GoogleMapOptions().compassEnabled(false).zoomControlsEnabled(false);
            FragmentManager fm = getSupportFragmentManager();
            // A recreated screen keeps the map fragment it already holds.
            mapFragment = (SupportMapFragment) fm.findFragmentByTag("map_position");
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance(options);
                fm.beginTransaction().add(R.id.fecnes_new_fragment, mapFragment, "map_position").commit();
            }
        } else {
            map = mapFragment.getMap();
            if (center == null) {
                center = CoordTransformUtils.wgs84ToGcj02(116.407431, 39.914492);
            }
            moveCameraTo(center);
		}
	}


    /**
     * 显示查询到的围栏中心的点
     */
    private void showExistingFence() {
        // The circle below uses the current radius field; in edit mode the fence's own radius is
        // applied later in onWindowFocusChanged.
        center = new LatLng(fence.getLat(), fence.getLon());

        //先显示围栏中心标记
        showSearchResult(center);

        //然后画出围栏的半径
        drawCircle();
    }

    /**
     * 画圆圈：移除已有的circle，再以center为中心、radius为半径重新绘制
     */
    private void drawCircle() {
        // Colours are ARGB: a mostly transparent fill and a mostly opaque outline.
        CircleOptions circleOptions = new CircleOptions().fillColor(0x33FFA07A).strokeWidth(3).strokeColor(0x9FFF7256);

        circleOptions.center(center).radius(radius);

        // Removing the previous circle keeps exactly one on the map while the seek bar moves.
        if (circle != null) {
            circle.remove();
        }
        circle = map.addCircle(circleOptions);
    }

    /** 设置半径的弹出窗口 */
    private void showRadiusPopup() {
        popupWindow.setAnimationStyle(R.style.MenuPopWin);
        // Not focusable, so the search fields keep keyboard input while the popup is open; it sits
        // at the bottom of root, 10 pixels up.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 10);
    }

    /**
	 * 在地图上展示查询的中心点
	 */
	private void searchAddress() {
		// 获取输入的城市和地址
		String cityStr = cityEt.getText().toString();
		String addrStr = addrEt.getText().toString();
		// Both fields must be non-blank, that is, neither empty nor only whitespace.
		if (!TextUtils.isEmpty(cityStr) && !TextUtils.isEmpty(cityStr.trim()) && !TextUtils.isEmpty(addrStr) && !TextUtils.isEmpty(addrStr.trim())) {
            if (!AppUtils.isNetworkConnected(this)) {
				ToastUtils.showToastWithDuration(this, getString(R.string.network_exception), Toast.LENGTH_LONG);
				return;
			}

            // If either field contains CJK text the city comes first, e.g. city "A" and address
            // "B" give "A市--B"; otherwise the address leads, giving "B,--A".
            final boolean cityZh = TextEncodingUtils.containsCjk(cityStr)
                    || TextEncodingUtils.containsCjk(addrStr);
			final String address = cityZh ?
                    String.format("%s市%s%s", cityStr.trim(), "--", addrStr.trim()) : //中文格式
                    String.format("%s,%s%s", addrStr.trim(), "--", cityStr.trim()); //国外的地址格式

            new Thread() {
				@Override
				public void run() {
					// Geocoding runs off the main thread; the result returns through mainHandler
					// as what 1000 when nothing is found or 1001 with the LatLng in obj.
					LatLng current = GoogleGeocodeUtils.geocodeAddress(address, cityZh);
					Message msg = mainHandler.obtainMessage();
					if (current == null) {
						msg.what = 1000;
					} else {
						msg.what = 1001;
						msg.obj = current;
					}
					msg.sendToTarget();
				}
			}.start();

            inputMethodManager.hideSoftInputFromWindow(addrEt.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(cityEt.getWindowToken(), 0);
		} else {
			ToastUtils.showToastWithDuration(this, getString(R.string.city_or_address_not_empty), Toast.LENGTH_SHORT);
		}
	}
    //用来初始化搜索结果的
    static class MapResultHandler extends Handler {
        /**
         * A weak reference so a late geocode reply does not keep a destroyed activity in memory;
         * replies for a finishing activity are dropped.
         */
        private WeakReference<FencesNewGMapActivity> activityRef;

        public MapResultHandler(FencesNewGMapActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                FencesNewGMapActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    if (msg.what == 1001) {
                        activity.selectLocation((LatLng) msg.obj);
                    }
                    if (msg.what == 1000) {
                        Toast.makeText(activity, activity.getString(R.string.sorry_nofind), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public void showSearchResult(LatLng current) {
        // Clears every overlay first, so only the new centre marker and the circle drawn next
        // remain.
        applyExistTitle();
        addCenterMarker(current);
    }

    public void addCenterMarker(LatLng latLng) {
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.fences_mark);
        MarkerOptions fencesMarkerOptions = new MarkerOptions().position(latLng).icon(markerIcon).draggable(false);
        map.addMarker(fencesMarkerOptions);

        moveCameraTo(latLng);
    }
    /**
     * 选择位置 ： 搜索结果带详细地址
     */
    public void selectLocation(LatLng current) {
        //隐藏虚拟输入框
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(cityEt.getWindowToken(), 0);
        }

        // Order matters: the clear inside showSearchResult runs before drawCircle, otherwise it
        // would erase the new circle.
        center = current;

        //绘制中心标记到地图
        showSearchResult(current);

        //绘制初始圆圈
        drawCircle();

        //显示弹出窗口，设置围栏半径
        showRadiusPopup();
    }

    /** 当前头部返回时，setting menu的消失 */
	@Override
	protected void onHeadBackClick() {
		super.onHeadBackClick();
		// popupWindow is built in onCreate, so it exists whenever the back button is handled.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

    /** 清除地图上的所有覆盖物 */
	public void applyExistTitle() {
		if (map != null) {
			map.clear();
		}
	}


    /** 菜单的按钮点击、向服务器发送HTTP请求消息 */
    @Override
    public void onClick(View v) {
        // Clicking either search field closes the popup so the field can be edited.
        switch (v.getId()) {
            case R.id.position_search_city:
            case R.id.position_search_addr:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.iv_search:
                searchAddress();
                break;
            case R.id.fences_new_radius_sure:
                // Confirm copies the current radius and centre into the fence before choosing add
                // (mode 1) or update (any other mode).
                fence.setRadius(radius);
                fence.setLat(center.latitude);
                fence.setLon(center.longitude);
                if (intentFlags == 1) {
                    addFence(fence);
                } else {
                    updateFence(fence, fenceName);
                }
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initCenter runs before any view exists; the centre it picks is where onStart moves the
        // camera in add mode.
        initCenter();
        setContentView(R.layout.fences_new_layout);
        initViews();
        initRadiusMenu();
        pushMsgDao = PushMsgDaoImpl.getInstance();
		// readIntent runs last in onCreate; the mode, fence and name it sets are needed by onStart
		// and the confirm button.
		readIntent();
    }

	@Override
	protected void onDestroy() {
		// Drops pending geocode replies so none arrive after destruction, then stores the last
		// centre for the next visit.
		mainHandler.removeCallbacksAndMessages(null);
        settingsStore.setFenceCenter(center).commit();
		super.onDestroy();
	}

    /**
     * Same search as searchAddress, for an edit field's right-hand icon; FlatUI's FlatEditText has none, so nothing calls it.
     */
    public void onDrawableRightClick(View v) {
        // 获取输入的城市和地址
        String cityStr = cityEt.getText().toString();
        String addrStr = addrEt.getText().toString();
        if (!TextUtils.isEmpty(cityStr) && !TextUtils.isEmpty(cityStr.trim()) && !TextUtils.isEmpty(addrStr) && !TextUtils.isEmpty(addrStr.trim())) {
            if (!AppUtils.isNetworkConnected(this)) {
                ToastUtils.showToastWithDuration(this, getString(R.string.network_exception), Toast.LENGTH_LONG);
                return;
            }

            // Builds the same address string and posts to the same handler as searchAddress.
            final boolean cityZh = TextEncodingUtils.containsCjk(cityStr)
                    || TextEncodingUtils.containsCjk(addrStr);
            final String address = cityZh ?
                    String.format("%s市%s%s", cityStr.trim(), "--", addrStr.trim()) : //中文格式
                    String.format("%s,%s%s", addrStr.trim(), "--", cityStr.trim()); //国外的地址格式

            new Thread() {
                @Override
                public void run() {
                    LatLng current = GoogleGeocodeUtils.geocodeAddress(address, cityZh);
                    Message msg = mainHandler.obtainMessage();
                    if (current == null) {
                        msg.what = 1000;
                    } else {
                        msg.what = 1001;
                        msg.obj = current;
                    }
                    msg.sendToTarget();
                }
            }.start();

            inputMethodManager.hideSoftInputFromWindow(addrEt.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(cityEt.getWindowToken(), 0);
        } else {
            ToastUtils.showToastWithDuration(this, getString(R.string.city_or_address_not_empty), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // e.g. progress 0 gives 500 m, progress 25 gives 1000 m.
        radius = 500 + progress * 20;
        //绘制新圆圈
        drawCircle();
        radiusSeekBar.setText(radius + getString(R.string.meters));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap selects that point directly, with no geocoding.
        selectLocation(latLng);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map is fetched here, after onCreate has added the fragment, and the map-click
        // listener is set each time the screen starts.
        map = mapFragment.getMap();
        map.setOnMapClickListener(this);
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.fences_mark);

        //刚刚启动时要做的工作
        if (intentFlags == 1) {
            moveCameraTo(center);
        } else if (intentFlags == 2 && pendingRadiusInit) {
            showExistingFence();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!pendingRadiusInit) {
            return;
        }

        // Runs once, at the first window focus in edit mode; integer division truncates, e.g.
        // radius 1010 gives progress 25, and setProgress may set radius to 1000 through
        // onProgressChanged, so radius and label are reset to the exact 1010 next.
        if (intentFlags == 2 && hasFocus) {
            pendingRadiusInit = false;

            //聚焦时需要设定半径
            int progress = (fence.getRadius() - 500) / 20;
            radiusSeekBar.setProgress(progress);
            radius = fence.getRadius();
            radiusSeekBar.setText(radius + getString(R.string.meters));
            showRadiusPopup();
        }
    }

}
