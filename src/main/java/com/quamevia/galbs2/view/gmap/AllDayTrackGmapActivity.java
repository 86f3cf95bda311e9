/*
 * Shows one day's tracked positions on a Google map. Every point gets a marker, and consecutive
 * points are joined by a polyline. One point at a time is highlighted with its own marker and an
 * info window that closes after 5 seconds. onCreate adds the map fragment and reads the track list
 * and date from the Intent, and onStart fetches the map and draws everything, ending with the
 * first track highlighted. A marker tap finds the track by position in trackByPosition and calls
 * showTrack again, which swaps the highlight marker, recentres the camera and restarts the shared
 * hide timer.
 */
package com.quamevia.galbs2.view.gmap;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.utils.GoogleGeocodeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 最基本的显示位置地图...
 */
public class AllDayTrackGmapActivity extends BaseSwipeBackActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Icon for the highlight marker, fetched again from GoogleGeocodeUtils on each showTrack call.
     */
    BitmapDescriptor markerIcon;

    /*谷歌地图fragment*/
    private SupportMapFragment mapFragment;
    /*谷歌地图*/
    GoogleMap map = null;
    /**
     * Main-thread handler that runs hideInfoWindowTask; showTrack and onInfoWindowClick cancel any
     * pending run before posting, so at most one hide is queued.
     */
    Handler handler = new Handler();

    /**
     * Filled from the Intent extra in applyExistTitle and drawn in onStart; drawTracks needs it
     * non-null and non-empty.
     */
    List<Track> tracks = null;
    String trackDate = null;
    private Track track;
    private Polyline trackPolyline;
    /**
     * The single highlight marker; showTrack removes the previous one before adding the next, so
     * at most one exists at a time.
     */
    private Marker trackMarker;
    /**
     * Maps each point's LatLng to its Track so onMarkerClick can recover the track; LatLng
     * compares by value, so of two tracks at identical coordinates only the later one is kept.
     */
    private Map<LatLng, Track> trackByPosition = new HashMap<>();

    /**
     * Point icon resource and line colour, read from the current theme in applyStyleAttrs with
     * built-in fallbacks.
     */
    private int pointIconId;
    private int lineColor;

    /**
     * Closes the highlight marker's info window; any exception thrown while hiding is ignored.
     */
    private Runnable hideInfoWindowTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (map != null && trackMarker != null) {
                    trackMarker.hideInfoWindow();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Adds the map fragment under the tag "position_new" unless one with that tag exists; the
     * GoogleMap itself is fetched later, in setupMap.
     */
    private void initMapFragment() {
        if (map == null) {
            // A recreated screen keeps the map fragment it already holds.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("position_new");
        }
        if (map == null && mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions().compassEnabled(false).zoomControlsEnabled(false);
            mapFragment = SupportMapFragment.newInstance(options);
            getSupportFragmentManager().beginTransaction().add(R.id.position_new_fragment, mapFragment, "position_new").commit();
            if (map != null) {
                map.setOnInfoWindowClickListener(this);
                LatLng osLatLng = new LatLng(116.407431, 39.914492);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(osLatLng, 15));
            }
        }
    }

    /**
     * Info window adapter bound to one Track: whichever marker asks, it shows that track's time
     * and location, so showTrack installs a fresh adapter for each highlighted track.
     */
    class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private Track track;
        private View infoView;

        public TrackInfoWindowAdapter(Track track) {
            this.track = track;
            Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
        }

        /**
         * Returning a non-null view makes the map use it as the whole window, so getInfoContents
         * is not consulted.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoView(marker);
            return infoView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        private void fillInfoView(Marker marker) {
            // A new view is inflated on every request, so text from an earlier track never carries
            // over.
            infoView = getLayoutInflater().inflate(R.layout.map_mark_position_google_info, null);
            infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView timeTv = (TextView) infoView.findViewById(R.id.map_mark_position_time);
            TextView infoTv = (TextView) infoView.findViewById(R.id.map_mark_position_text);

            timeTv.setText("  " + formatTime(track.getCreateTime()));
            infoTv.setText(track.getLocation());
        }
    }

    private String formatTime(Date time) {
        // 24-hour clock with two spaces between date and time, so the text ends like "  14:05:09".
        SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
        return sdfFormat.format(time);
    }

    private void applyStyleAttrs(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(
                new int[]{
                        R.attr.app_default_logo_picture,
                        R.attr.today_trace_position_point_icon,
                        R.attr.today_trace_draw_line_color,
                        R.attr.position_center_icon
                }
        );
        // The index reads entry 1 then entry 2 of the attribute array, so the point icon comes
        // from the second attribute and the line colour from the third.
        int index = 1;
        pointIconId = typedArray.getResourceId(index++, R.drawable.track_point_red);
        lineColor = typedArray.getColor(index++, context.getResources().getColor(R.color.map_fences_stroke));
        // Recycling must come after both reads, since the TypedArray cannot be used afterwards.
        typedArray.recycle();
    }

    /**
     * Highlights one track: replaces the previous highlight marker, centres the camera at zoom 15,
     * installs an adapter for this track and opens its window; map must already be set by
     * setupMap.
     */
    private void showTrack(Track track) {
        if (trackMarker != null) {
            trackMarker.remove();
        }

        markerIcon = GoogleGeocodeUtils.getDefaultMarkerIcon(this);
        LatLng latLng = new LatLng(track.getLat(), track.getLon());

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(markerIcon);
        trackMarker = map.addMarker(markerOptions);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        map.setInfoWindowAdapter(new TrackInfoWindowAdapter(track));
        trackMarker.showInfoWindow();
        // Each call cancels any pending hide task before posting a new one, so the current marker's
        // window stays open for the full 5 seconds.
        handler.removeCallbacks(hideInfoWindowTask);
        handler.postDelayed(hideInfoWindowTask, 5000);
    }

    /**
     * Adds one non-draggable marker per track from a single reused MarkerOptions, repositioned
     * before each addMarker, rebuilds trackByPosition and the polyline, then highlights the first
     * track; an empty list fails at tracks.get(0).
     */
    private void drawTracks(List<Track> tracks) {
        int iconId = pointIconId;
        BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromResource(iconId);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(iconDescriptor);
        markerOptions.draggable(false);

        trackByPosition.clear();
        int pointCount = tracks.size();
        List<LatLng> pointList = new ArrayList<LatLng>();
        for (Track track : tracks) {
            LatLng latLng = new LatLng(track.getLat(), track.getLon());
            pointList.add(latLng);

            markerOptions.position(latLng);
            trackByPosition.put(latLng, track);
            map.addMarker(markerOptions);
        }

        if (trackPolyline != null) {
            trackPolyline.remove();
        }
        // A line needs at least two points, and lists of 10000 or more get markers but no line;
        // e.g. 1 point draws no line, 3 points draw two segments.
        if (pointCount > 1 && pointCount < 10000) {
            PolylineOptions polylineOptions = new PolylineOptions().width(15).color(lineColor).addAll(pointList);
            trackPolyline = map.addPolyline(polylineOptions);
        }

        track = tracks.get(0);

        showTrack(track);
    }

    /**
     * 从Intent读取轨迹列表和日期
     */
    private void applyExistTitle() {
        // Reads the day's tracks and its date label; with no date extra the "today" string is
        // used, which onCreate then sets as the title.
        Intent intent = getIntent();
        tracks = (ArrayList<Track>) intent.getSerializableExtra("ALL_DAY_TRACKS");
        trackDate = intent.getStringExtra("TRACK_DATE");
        if (trackDate == null) {
            trackDate = getString(R.string.today);
        }
    }

    private void setupMap() {
        // Called from onStart, after onCreate has added the fragment; the listeners route marker
        // and window taps back to this activity.
        map = mapFragment.getMap();
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.position_activity);
        ButterKnife.bind(this);

        initMapFragment();
        applyStyleAttrs(this);
        applyExistTitle();
        setTitleText(trackDate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        setupMap();
        // Drawing follows setupMap because every step of drawTracks uses map.
        drawTracks(tracks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the open window keeps it open: it is shown again and the 5-second timer
        // restarts.
        trackMarker.showInfoWindow();
        handler.removeCallbacks(hideInfoWindowTask);
        handler.postDelayed(hideInfoWindowTask, 5000);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng latLng = marker.getPosition();
        // Returning true consumes the tap, so the map's default handling (centring, opening the
        // tapped marker's own window) is replaced by showTrack.
        Track track = trackByPosition.get(latLng);
        showTrack(track);
        return true;
    }
}
