/*
 * Shows a device's recent location tracks in an expandable list grouped under sticky date headers,
 * fetched from the position service once the host activity is created. onCreateView binds the list
 * view, then onActivityCreated builds the adapter before requesting data, so the response handler
 * has an adapter to fill. requestTrackHistory posts a query for about two days ending either now
 * or one day past the pupil's end-valid time, whichever is earlier. It stores the sorted reply in
 * the shared tracks list. Taps on an item or a header open one track or a whole day's tracks, and
 * the all-day button handled in onClick expands or collapses its section.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.request.NameValuePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.adapter.TrackHistoryAdapter;
import com.quamevia.galbs2.view.gmap.AllDayTrackGmapActivity;
import com.quamevia.galbs2.view.gmap.ShareLocationGMapActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TrackHistoryFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomProgressDialog.TimeoutListener,
        StickyListHeadersListView.OnHeaderClickListener {

    /**
     * Singleton source of the current pupil, whose end-valid time bounds the track query window.
     */
    private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

    @Bind(R.id.track_history_list)
    ExpandableStickyListHeadersListView listView;
    /**
     * Filled by the query response and read by onItemClick, which looks tracks up by the clicked
     * list position.
     */
    List<Track> tracks = new ArrayList<>();
    TrackHistoryAdapter trackAdapter;

    /**
     * Tapping a header opens the all-day view for that header's date; the adapter maps the header
     * id to its tracks and section title, and a null title or a null or empty track list shows the
     * loading-exception toast instead. Nothing happens before the adapter exists.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
        if(trackAdapter != null){
            ArrayList<Track> tracks = trackAdapter.getTracksByHeaderId(headerId);
            String dateString = trackAdapter.getSectionTitle((int)headerId);
            if(tracks != null && tracks.size() > 0 && dateString!= null){
                openAllDayTrack(dateString, tracks);
            } else {
                ToastUtils.showToast(activity, activity.getString(R.string.track_loading_exception));
            }
        }
    }

    /**
     * Passes this fragment to the adapter and registers it for header and item taps; listView must
     * already be bound by onCreateView.
     */
    private void initListView() {
        trackAdapter = new TrackHistoryAdapter(activity, this);
        listView.setAdapter(trackAdapter);
        listView.setOnHeaderClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        requestTrackHistory();
    }

    /**
     * Shows a progress dialog with a 30-second timeout that reports to onTimeout, then posts a
     * track query whose window comes from the current pupil's end-valid time.
     */
    void requestTrackHistory() {
        DialogHelper.showProgressDialog(activity, activity.getString(R.string.geting_history_track), 30 * 1000, this);
        RequestInfo req = new RequestInfo(this.activity, ProtocolConstants.ModuleType.LOCATION,
                ProtocolConstants.Command.TRACK_QUERY);

        Time time = new Time();
        time.setToNow();
        Date today = new Date(time.toMillis(true));
        Date expired = new Date(time.toMillis(true));
        boolean isBeforeExpired = false;
        try {
            // The end-valid time is moved one day later so the pupil counts as valid through that
            // whole day. Example: if it parses to the start of day D, expired is the start of D+1,
            // and a query made any time on day D is still before expiry.
            expired = AppConstants.dateFormat.parse(pupilInfoDao.getCurrPupil().getEndValidTime());
            expired.setTime(expired.getTime() + 24 * 60 * 60 * 1000); // Real expired date add 1 day
            expired = new Date(expired.getTime());
            isBeforeExpired = today.compareTo(expired) <= 0;
        } catch (ParseException e) {
            // An unparsable end-valid time is treated as not expired, so the window ends now.
            e.printStackTrace();
            isBeforeExpired = true;
        }
        String endValiddate = null;
        // The window ends at the earlier of now and the shifted expiry. Example: with expiry at
        // D+1 and today D+3, the end is D+1; with today D, the end is now.
        if (isBeforeExpired) { // Today is before the expired date
            endValiddate = AppConstants.dateTimeFormat.format(today);
        } else { // Today is after expired date
            endValiddate = AppConstants.dateTimeFormat.format(expired);
        }

        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        // Fallback start, three days before the shifted expiry; it is kept only if re-parsing the
        // end string below fails.
        String startTime = AppConstants.dateTimeFormat.format(new Date(expired.getTime() - 3 * 24 * 60 * 60
                * 1000L));

        // The query covers the two days before the end date up to the end date
        try {
            // The end is re-parsed from its formatted string, so the start keeps the end's clock
            // time exactly two days earlier; an end on day D+1 gives a start on day D-1.
            startTime = AppConstants.dateTimeFormat.format(new Date(AppConstants.dateTimeFormat.parse(endValiddate).getTime()
                    - 2 * 24 * 60 * 60 * 1000L));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both bounds are converted by DateTimeUtils to local date-time strings before being
        // packed into the request.
        final String startTimeLoc = DateTimeUtils.toLocalDateTimeString(startTime);
        final String endTimeLoc = DateTimeUtils.toLocalDateTimeString(endValiddate);

        NameValuePacket packet = new NameValuePacket(startTimeLoc, endTimeLoc, req);
        com.loopj.android.http.TextHttpResponseHandler handle = new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // An empty body is ignored without touching the list or the progress dialog.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        TrackFindResp resp = GsonHelper.fromJson(response, TrackFindResp.class);
                        int state = resp.getState();
                        switch (state) {
                        // State 1 replaces the list with the sorted results; an empty result is
                        // not passed to the adapter.
                        case 1:
                            tracks.clear();
                            tracks.addAll(resp.getDatas());
                            Collections.sort(tracks);
                            if (!tracks.isEmpty()) {
                                trackAdapter.setTracks(tracks);
                            }
                            break;
                        // Any other state is shown as an error toast keyed by that state code.
                        default:
                            ErrorCodeHandler.showErrorToast(activity, "TrackHistoryFragment", state);
                            break;
                        }
                        DialogHelper.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToastWithDuration(activity, activity.getString(R.string.server_data_abnormal),
                                Toast.LENGTH_LONG);
                        DialogHelper.dismissProgressDialog();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errString, Throwable arg3) {
                // Network and HTTP failures are reported through the same error handler with the
                // fixed code -555.
                ErrorCodeHandler.showErrorToast(activity, "TrackHistoryFragment", -555);
                DialogHelper.dismissProgressDialog();
            }
        };
        // The packet is serialised to bytes and sent as the raw POST body to the url_position
        // address.
        byte[] data = packet.newWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(data);
        HttpHelper.post(activity, activity.getString(R.string.url_position), entity, null, handle);
    }

    @Override
    public void onTimeout() {
        ToastUtils.showToastWithDuration(activity, activity.getString(R.string.get_track_timeout), Toast.LENGTH_LONG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initListView();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Expands or collapses the section whose header holds the tapped all-day button; the
        // header text is read from the button's parent layout and matched to a section position by
        // the adapter.
        switch (v.getId()) {
        case R.id.display_all_day_track:
            View layout = (View) v.getParent();
            TextView mTextView = (TextView) layout.findViewById(R.id.track_history_list_head);
            // A missing header text, a missing adapter or an unknown date (position -1) only shows
            // the loading-exception toast.
            if (mTextView == null) {
                ToastUtils.showToast(activity, activity.getString(R.string.track_loading_exception));
                return;
            }
            String date = mTextView.getText().toString().trim();
            if (trackAdapter == null) {
                ToastUtils.showToast(activity, activity.getString(R.string.track_loading_exception));
                return;
            }
            int position = trackAdapter.getSectionPosition(date);
            if (-1 == position) {
                ToastUtils.showToast(activity, activity.getString(R.string.track_loading_exception));
                break;
            }
            // If the section is collapsed, it expands; otherwise it collapses.
            if (listView.isHeaderCollapsed(position)) {
                listView.expand(position);
            } else {
                listView.collapse(position);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding here fills listView before onActivityCreated uses it.
        View view = inflater.inflate(R.layout.track_history_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens one track in the share-location screen, either the default-state activity or the
        // GMap one, with flag 2 and the track itself as extras.
        Track track = tracks.get(position);
        Intent intent = new Intent(activity, ShareLocationActivity.class);
        if (AppUtils.isDefaultState()) {
            intent = new Intent(activity, ShareLocationActivity.class);
            intent.putExtra("FLAG_KEY", 2);
            intent.putExtra("SHARE_LOCATION_TRACK", track);
        } else {
            intent = new Intent(activity, ShareLocationGMapActivity.class);
            intent.putExtra("FLAG_KEY", 2);
            intent.putExtra("SHARE_LOCATION_TRACK", track);
        }

        startActivity(intent);
    }

    private void openAllDayTrack(String dateString, ArrayList<Track> tracks) {
        // Hands the header's whole-day tracks and its date title to the all-day screen, choosing
        // the default or GMap activity the same way onItemClick does.
        Intent intent;
        if (AppUtils.isDefaultState()) {
            intent = new Intent(activity, AllDayTrackActivity.class);
        } else {
            intent = new Intent(activity, AllDayTrackGmapActivity.class);
        }
        intent.putExtra("ALL_DAY_TRACKS", tracks);
        intent.putExtra("TRACK_DATE", dateString);
        startActivity(intent);
    }


}
