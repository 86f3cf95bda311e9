/*
 * Displays a day's location tracks on a Baidu map as markers joined by a line and lets the user
 * inspect each point. onCreate reads style attributes, then the tracks and date from the intent,
 * then sets up the map and the shared info-window view, and finally draws the points, since each
 * step uses fields the one before sets. Selecting a marker recenters on it and shows a window with
 * time and address; a Runnable on the handler swaps it for a head-photo-only window five seconds
 * later, and clicking the window brings the detailed one back and restarts that delay.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.BaiduCoordUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllDayTrackActivity extends BaseSwipeBackActivity implements BaiduMap.OnMarkerClickListener, InfoWindow.OnInfoWindowClickListener {
    private BaiduMap baiduMap;
    /**
     * Head-photo-only window, shown once the delay expires.
     */
    private InfoWindow pointInfoWindow;
    /**
     * Window with time and location, shown right after a point is selected or the window is
     * clicked.
     */
    private InfoWindow currentInfoWindow;
    private Track currentTrack;
    private TextView timeText;
    private TextView locationText;
    private ImageView headPhoto;
    private int defaultLogoRes;
    private int pointIconRes;
    private DisplayImageOptions displayOptions;
    private int lineColor;

    Handler handler = new Handler();
    View markerInfoView;
    View positionView;
    BitmapDescriptor pointIcon;
    /**
     * Receives the marker options in drawTrackPoints; since one MarkerOptions object is reused, it
     * holds that object once per track.
     */
    List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    BitmapDescriptor headIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
    List<Track> tracks = null;
    String trackDate = null;

    ImageLoader imageLoader = ImageLoader.getInstance();
    PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

    private String formatTrackTime(Date trackTime) {
        // A new formatter is built on each call; the pattern puts two spaces between date and
        // time.
        SimpleDateFormat preFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss", Locale.CHINA);
        return preFormat.format(trackTime);
    }

    private void applyStyleAttributes(Context context) {
        // Indices 0, 1 and 2 below follow this array's order; each lookup falls back to a built-in
        // resource or colour when the theme lacks the attribute.
        int[] attrs = {R.attr.app_default_logo_picture, R.attr.today_trace_position_point_icon, R.attr.today_trace_draw_line_color };
        TypedArray attributes = context.obtainStyledAttributes(attrs);

        defaultLogoRes = attributes.getResourceId(0, R.drawable.ic_launcher);
        pointIconRes = attributes.getResourceId(1, R.drawable.track_point_red); 
        lineColor = attributes.getColor(2, context.getResources().getColor(R.color.map_fences_stroke));
        attributes.recycle();
        
        // The default logo serves both while loading and for an empty URL; images are cached in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
        .showImageOnLoading(defaultLogoRes)
        .showImageForEmptyUri(defaultLogoRes)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        pointIcon=BitmapDescriptorFactory.fromResource(pointIconRes);
    }

    private void showTrackPoint(Track track) {
        // Track coordinates are converted from GPS values before they are placed on the map.
        LatLng ll = BaiduCoordUtils.convertFromGps(track.getLat(), track.getLon());
        // Only the centre moves; the current zoom level is kept.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(baiduMap.getMapStatus().zoom).build());
        baiduMap.setMapStatus(update);
        String text = formatTrackTime(track.getCreateTime());
        // One window shows time and location, the other only the head photo; the latter replaces it after a delay
        positionView.setVisibility(View.VISIBLE);
        timeText.setText(text);
        locationText.setText(track.getLocation());
        // fromView makes a bitmap of markerInfoView as it is at this call, so hiding positionView
        // between the two calls yields two different windows from one view.
        currentInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markerInfoView), ll, -47, this);
        positionView.setVisibility(View.GONE);
        pointInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(markerInfoView), ll, -47, this);
        baiduMap.showInfoWindow(currentInfoWindow);
        // Removing the pending callback first keeps only the latest selection's five-second timer,
        // so two quick clicks give a single swap.
        handler.removeCallbacks(refreshInfoWindow);
        handler.postDelayed(refreshInfoWindow, 5000);
    }

    private void drawTrackPoints(List<Track> tracks) {
        // One MarkerOptions object is repositioned and given a new bundle each pass before being
        // added, so each marker carries its own Track under the bundle key.
        MarkerOptions options = new MarkerOptions().icon(pointIcon).draggable(false);
        int trackPoints = tracks.size();
        List<LatLng> mapTrackPoints = new ArrayList<LatLng>(trackPoints);
        for (Track track : tracks) {
            LatLng ll = BaiduCoordUtils.convertFromGps(track.getLat(), track.getLon());
            mapTrackPoints.add(ll);
            options.position(ll);
            Bundle bundle = new Bundle();
            bundle.putSerializable("galbs.view.activity.TRACK_POINT_BUNDLE", track);
            options.extraInfo(bundle);
            baiduMap.addOverlay(options);
            overlays.add(options);
        }
        // A line needs at least two points and is skipped at 10000 or more; one track gives a lone
        // marker, 500 tracks give markers plus a line.
        if (trackPoints > 1 && trackPoints < 10000) {
            OverlayOptions polylineOptions = new PolylineOptions().width(15).color(lineColor).points(mapTrackPoints);
            baiduMap.addOverlay(polylineOptions);
        }
        // The first track is selected on open; an empty list makes get(0) throw, and a null list
        // already fails at size().
        currentTrack = tracks.get(0);
        showTrackPoint(currentTrack);
    }

    private Runnable refreshInfoWindow = new Runnable() {
        public void run() {
            try {
                if (baiduMap != null && pointInfoWindow != null) {
                    // The head photo is reloaded before the photo window shows; any exception here
                    // is caught and ignored, so the delayed call just ends.
                    imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhoto, displayOptions);
                    baiduMap.showInfoWindow(pointInfoWindow);
                }
            } catch (Exception e) {

            }
        }
    };

    @SuppressWarnings("unchecked")
    private void applyExistTitle() {
        Intent intent = getIntent();
        // The cast is unchecked, so a list holding something other than Track fails only when an
        // element is read as a Track.
        tracks = (ArrayList<Track>) intent.getSerializableExtra("ALL_DAY_TRACKS");
        trackDate = intent.getStringExtra("TRACK_DATE");
        // Without a TRACK_DATE extra the title shows the localized today string.
        if(trackDate == null) trackDate = getString(R.string.today); 
    }

    private void initMapView() {
        baiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
        if (baiduMap != null)
            baiduMap.setOnMarkerClickListener(this);

        // One inflated view backs every info window; it gets wrap-content params because it has no
        // parent to supply them.
        markerInfoView = View.inflate(this, R.layout.map_mark_position_info, null);
        markerInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        timeText = (TextView) markerInfoView.findViewById(R.id.map_mark_position_time);
        locationText = (TextView) markerInfoView.findViewById(R.id.map_mark_position_text);
        headPhoto = (ImageView) markerInfoView.findViewById(R.id.map_mark_head_photo);
        // Needs displayOptions, so applyStyleAttributes must have run before this method.
        imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhoto, displayOptions);

        positionView = markerInfoView.findViewById(R.id.map_mark_position);
        // Uses trackDate, which applyExistTitle must set first.
        setTitleText(trackDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_day_track);

        applyStyleAttributes(this);        
        applyExistTitle();
        ButterKnife.bind(this);

        initMapView();
        // Relies on baiduMap, pointIcon and markerInfoView set by the calls above.
        drawTrackPoints(tracks);
    }

    @Override
    public void onDestroy() {
        // Pending swaps are dropped before the map is destroyed, so refreshInfoWindow cannot run
        // against it afterwards.
        handler.removeCallbacksAndMessages(null);
        ((MapView) findViewById(R.id.bmapView)).onDestroy();
        if (headIcon != null)
            headIcon.recycle();
        if (pointIcon != null)
            pointIcon.recycle();
        super.onDestroy();
    }

    @Override
    public void onInfoWindowClick() {
        // Restores the detailed window and restarts the five-second timer, as showTrackPoint does.
        baiduMap.showInfoWindow(currentInfoWindow);
        handler.removeCallbacks(refreshInfoWindow);
        handler.postDelayed(refreshInfoWindow, 5000);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle bundle = marker.getExtraInfo();
        // The Track comes back from the bundle drawTrackPoints attached, under the same key.
        Track track = (Track) bundle.getSerializable("galbs.view.activity.TRACK_POINT_BUNDLE");
        showTrackPoint(track);
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets tilt to -20 and zoom to 17; later point selections keep that zoom.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().overlook(-20).zoom(17).build());
        baiduMap.setMapStatus(update);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
