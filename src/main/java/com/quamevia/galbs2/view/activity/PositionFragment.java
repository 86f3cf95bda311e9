/*
 * Shows the user's location on a Baidu map inside a fragment and offers a boom menu for switching
 * features. Setup is split across the lifecycle. onCreateView builds the menu and buttons and
 * starts a location request, onActivityCreated adds the child map fragment, and onStart fetches
 * its BaiduMap. A location that arrives before onStart is therefore dropped by the null check in
 * showLocation. Results come back through locationCallback, which draws a single marker, recenters
 * the map and stops locating.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.BoomMenuHelper;
import com.quamevia.galbs2.utils.LocationHelper2;
import com.quamevia.galbs2.utils.MenuActionHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import java.util.ArrayList;

public class PositionFragment extends BaseFragment {

    private android.support.v4.app.FragmentManager fragmentManager;
    private SupportMapFragment mapFragment;
    private BaiduMap baiduMap;

    private static boolean isFirstLoad = true;
    private LinearLayout deviceLocationButton;
    private LinearLayout appLocationButton;
    /**
     * The only marker this fragment draws; it is kept so showLocation can remove the previous one
     * before adding a new one.
     */
    private Marker locationMarker;

    private Activity hostActivity;
    private LocationHelper2 locationHelper;
    /**
     * Shared singletons; settings supplies the account whose device activation the device-location
     * button checks.
     */
    PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    SettingsStore settings = SettingsStore.getInstance();

    BoomMenuHelper pieceFactory;
    ArrayList<String> menuItems;
    BoomMenuButton boomMenu;
    MenuActionHandler menuHandler;

    /**
     * Reuses a map fragment already registered under the tag, as after a restore, instead of
     * adding a second one. Otherwise it creates one tilted by -20 at zoom 15 with the compass and
     * zoom controls off, and adds it to the position container. mapFragment is set on both paths,
     * which bindMap relies on.
     */
    private void initMap() {
        fragmentManager = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag("map_position");
        if (mapFragment != null) return;
        MapStatus mapStatus = new MapStatus.Builder().overlook(-20).zoom(15).build();
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(mapStatus).compassEnabled(false)
                .zoomControlsEnabled(false));
        fragmentManager.beginTransaction().add(R.id.position, mapFragment, "map_position").commit();
    }

    /**
     * hostActivity must already be set, since the helpers and the menu buttons are built with it.
     */
    private void initViews(View rootView) {
        pieceFactory = new BoomMenuHelper(hostActivity);
        locationHelper = LocationHelper2.getInstance(hostActivity);
        deviceLocationButton = (LinearLayout) rootView.findViewById(R.id.display_device_location);
        appLocationButton = (LinearLayout) rootView.findViewById(R.id.display_app_location);
        deviceLocationButton.setOnClickListener(clickListener);
        appLocationButton.setOnClickListener(clickListener);


        //初始化菜单按钮
        boomMenu = (BoomMenuButton) rootView.findViewById(R.id.bmb);
        boomMenu.setOnBoomListener(boomListener);
        menuHandler = new MenuActionHandler(hostActivity);

        // 获取菜单项
        menuItems = new ArrayList<String>();
        menuItems.add(getString(R.string.main_page_top_menu_position));
        menuItems.add(getString(R.string.main_page_top_menu_trace));
        menuItems.add(getString(R.string.main_page_top_menu_fence));
        menuItems.add(getString(R.string.call_out));

        // Both enums come from the style map chosen by the item count (four here), so the button
        // and piece layouts agree.
        boomMenu.setButtonPlaceEnum((ButtonPlaceEnum) BoomMenuHelper.getBoomStyleMap(menuItems.size())
                .get(BoomMenuHelper.BoomStyleKey.BUTTON_STYLE));
        boomMenu.setPiecePlaceEnum((PiecePlaceEnum) BoomMenuHelper.getBoomStyleMap(menuItems.size()).
                get(BoomMenuHelper.BoomStyleKey.PIECE_STYLE));
        boomMenu.clearBuilders();
        // The loop runs to the piece count of the chosen layout and indexes menuItems with it, so
        // that count must not exceed menuItems.size() or get(i) throws. Every button shares
        // boomButtonListener, which routes by label.
        for (int i = 0; i < boomMenu.getPiecePlaceEnum().pieceNumber(); i++) {
            boomMenu.addBuilder((BoomButtonBuilder) pieceFactory.createButton(menuItems.get(i), i,hostActivity).listener(boomButtonListener));
        }

        boomMenu.setVisibility(View.VISIBLE);


        // The initial request passes byClick false; the app-location button later passes true.
        requestLocation(false);

    }

    /**
     * The device button shows a toast and stops when the current account's device is not
     * activated. The app button asks for a fresh location marked as user-initiated.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.display_device_location:
                    String user = settings.getAccount();
                    if (!settings.isDeviceActivated(user)) {
                        ToastUtils.showToast(hostActivity, "" + hostActivity.getResources().getString(R.string.device_no_activate));
                        return;
                    }
                    break;
                case R.id.display_app_location:
                    requestLocation(true);
                    break;
            }
        }
    };

    /**
     * Drops the fix while the map is not bound yet. Otherwise it replaces the old marker so at
     * most one is shown, then centers on the point at zoom 20, closer than the initial 15.
     */
    private void showLocation(BDLocation location) {
        if (baiduMap == null) return;
        //改变地图中心点
        if (locationMarker != null) locationMarker.remove();
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.test_picture_my_location);

        MarkerOptions options = new MarkerOptions()
                .position(point)
                .icon(bitmapDescriptor);
        locationMarker = (Marker) baiduMap.addOverlay(options);

        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(20).build());
        baiduMap.setMapStatus(update);
    }

    private void requestLocation(boolean byClick) {
        // locationHelper is null only before initViews runs, so earlier calls do nothing.
        if (locationHelper == null) return;
        locationHelper.requestLocation(locationCallback, this, byClick);
    }

    /**
     * Both outcomes stop locating, so each request gives a one-shot fix rather than a continuous
     * stream.
     */
    LocationHelper2.LocationCallback locationCallback = new LocationHelper2.LocationCallback() {
        @Override
        public void onLocationReceived(BDLocation result) {
            showLocation(result);
            if (locationHelper != null) {
                locationHelper.stopLocating();
            }
        }

        @Override
        public void onLocationFailed(String error) {
            if (locationHelper != null) {
                ToastUtils.showToast(hostActivity, error);
                locationHelper.stopLocating();
            }
        }
    };


    /**
     * Hides the boom button while its menu is shown and brings it back once the menu has fully
     * hidden; the other events are left empty.
     */
    OnBoomListener boomListener = new OnBoomListener() {
        @Override
        public void onBackgroundClick() {
        }

        @Override
        public void onBoomWillHide() {
        }

        @Override
        public void onBoomDidHide() {
            if (boomMenu != null) {
                boomMenu.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBoomWillShow() {
            if (boomMenu != null) {

                boomMenu.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBoomDidShow() {
        }

        @Override
        public void onClicked(int index, BoomButton boomButton) {
        }
    };

    /**
     * Reads the tapped button's label and passes that text, not the index, to menuHandler, so
     * routing depends on the labels built from menuItems.
     */
    OnBMClickListener boomButtonListener = new OnBMClickListener() {
        @Override
        public void onBoomButtonClick(int index) {
            if (boomMenu != null) {
                String text = boomMenu.getBoomButton(index).getTextView().getText().toString();
                menuHandler.onMenuItemSelected(text);
            }
        }
    };

    /**
     * Must run after initMap has set mapFragment; onStart follows onActivityCreated, which keeps
     * that order.
     */
    private void bindMap() {
        baiduMap = mapFragment.getBaiduMap();
        baiduMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * Returning true reports the tap as consumed; every marker click shows the same
     * current-location toast.
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.app_current_location));
            return true;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_position, container, false);
        hostActivity = getActivity();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindMap();

    }


}
