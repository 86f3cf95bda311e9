/*
 * Lets the user pick a track reporting interval of 5, 15, 30, 45 or 60 minutes and save it. Each
 * time the fragment starts, setupViews wires the five image buttons and the save control and
 * selects the stored interval; tapping an image only moves selectedIndex and the highlight, while
 * save runs applyInterval. With tracking switched on, saving posts a track-switch command carrying
 * the new interval and the stored start and end times, and stores the choice only on a state-1
 * reply; with it off, the choice is stored at once. savedIndex, selectedIndex and previousIndex
 * are shared by the click handler, applyInterval and its callbacks.
 */
package com.quamevia.galbs2.view.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.dao.impl.PushMsgDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.PayloadPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

public class TrackIntervalSetFragment extends BaseFragment implements View.OnClickListener {
  @Bind(R.id.track_interval_set_save) TextView save;
  @Bind(R.id.track_interval_set_time) TextView selectedTime;
  /**
   * Filled in setupViews in interval order so index i lines up with intervalMinutes[i] and
   * minuteLabels[i].
   */
  private ImageView[] imageViews;
  private TextView[] textViews;
  @Bind(R.id.track_interval_5m_iv) ImageView tImg5m;
  @Bind(R.id.track_interval_15m_iv) ImageView tImg15m;
  @Bind(R.id.track_interval_30m_iv) ImageView tImg30m;
  @Bind(R.id.track_interval_45m_iv) ImageView tImg45m;
  @Bind(R.id.track_interval_60m_iv) ImageView tImg60m;

  @Bind(R.id.track_interval_5m_tv) TextView tv5m;
  @Bind(R.id.track_interval_15m_tv) TextView tv15m;
  @Bind(R.id.track_interval_30m_tv) TextView tv30m;
  @Bind(R.id.track_interval_45m_tv) TextView tv45m;
  @Bind(R.id.track_interval_60m_tv) TextView tv60m;

  private final int defaultInterval = 5;
  /**
   * Selectable intervals in minutes; positions 0 to 4 are the indices held in selectedIndex,
   * savedIndex and used for the view arrays.
   */
  private int[] intervalMinutes = {5,15,30,45,60};
  PushMsgDaoImpl pushMsgDao = PushMsgDaoImpl.getInstance();

  /**
   * Display texts from the track_min_arr resource; updateSelection reads indices 0 to 4, so it
   * needs at least five entries.
   */
  private String[] minuteLabels;
  /**
   * Highlight drawable for the selected label, read from the theme in onCreateView.
   */
  private int backgroundRes;
  /**
   * selectedIndex is the highlighted choice, savedIndex the last stored one, and previousIndex the
   * stored one at the last tap, restored if the request fails.
   */
  private int selectedIndex;
  private int savedIndex;
  private int previousIndex;
  private SettingsStore userSettings = SettingsStore.getInstance();

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Maps stored minutes to an index; any value not in intervalMinutes falls back to index 1, that
   * is 15 minutes. Example: 30 gives 2, and 10 gives 1.
   */
  private int indexOfInterval(int interval) {
    for (int i = 0; i < intervalMinutes.length; i++) {
      if (intervalMinutes[i] == interval) {
        return i;
      }
    }
    return 1;
  }

  /**
   * setupViews runs on every start, so the highlight returns to the stored interval each time the
   * fragment starts.
   */
  @Override public void onStart() {
    super.onStart();

    setupViews();

  }

  private void setupViews() {
    minuteLabels = activity.getResources().getStringArray(R.array.track_min_arr);

    imageViews = new ImageView[5];
    imageViews[0] = tImg5m;
    imageViews[1] = tImg15m;
    imageViews[2] = tImg30m;
    imageViews[3] = tImg45m;
    imageViews[4] = tImg60m;

    textViews = new TextView[5];
    textViews[0] = tv5m;
    textViews[1] = tv15m;
    textViews[2] = tv30m;
    textViews[3] = tv45m;
    textViews[4] = tv60m;

    for (ImageView iv : imageViews) {
      iv.setOnClickListener(this);
    }

    save.setOnClickListener(this);


    // Starting with the shown index equal to savedIndex leaves save disabled until another
    // interval is tapped.
    savedIndex = indexOfInterval(userSettings.getTrackIntervalTime());
    previousIndex = savedIndex;
    updateSelection(savedIndex);
  }

  private void applyInterval(final int i) {
    // The activation and guardian checks only show toasts and re-enable save. savedIndex moves on
    // only once the choice has been stored.
    if (SettingsStore.getInstance()
        .isDeviceActivated(SettingsStore.getInstance().getAccount())
        && !SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
      ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.app_no_activate)+"");
      updateSelection(selectedIndex);
    }else if(GalbsAllData.getAppConfig() != null && !Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)){
      Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
      updateSelection(selectedIndex);
    }else {
      // With tracking on, the new interval is sent together with the stored start and end times
      // and the command password.
      if (userSettings.isTrackSwitchOn()) {
        int startTime = userSettings.getTrackTimeStart();
        int endTime = userSettings.getTrackTimeEnd();
        final int interval = intervalMinutes[i];

        RequestInfo req =
            new RequestInfo(this.activity, ProtocolConstants.ModuleType.LOCATION, ProtocolConstants.Command.TRACK_SWITCH);
        String commandPassword = SettingsStore.getInstance().getPassword();
        PayloadPacket payloadPacket = new PayloadPacket(true, commandPassword, interval, startTime, endTime, req);
        // The same start, end and interval also go into a text command passed with the post.
        String content = CommandBuilder.buildTripleCommand(startTime, endTime, interval);
        GAlHttp simpleHttp = new GAlHttp(getString(R.string.url_position), payloadPacket);
        // If the hardware config reports ssgj as 0, the request is not sent and only a toast is
        // shown.
        if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssgj == 0) {
          ToastUtils.showToastWithDuration(this.activity, R.string.no_support_ssgj, Toast.LENGTH_LONG);
          updateSelection(selectedIndex);
        } else {
          simpleHttp.post(this.activity, content, new GAlHttp.ResultCallback() {
            @Override public void onSuccess2(String response) {
              try {
                OnlyMsgIdResp resp = GsonHelper.fromJson(response, OnlyMsgIdResp.class);
                int state = resp.getState();
                switch (state) {
                  // On state 1 the returned message id is recorded as an OPEN_TRACK push message,
                  // then both the index and its minutes are persisted.
                  case 1:
                    PushMsg pushMsg =
                        new PushMsg(resp.getMsgID(), "OPEN_TRACK", ProtocolConstants.Command.TRACK_SWITCH);
                    pushMsgDao.add(pushMsg);
                    savedIndex = i;
                    userSettings.setTrackIntervalIndex(i)
                        .setTrackIntervalTime(intervalMinutes[i])
                        .commit();
                    // If the selection has not changed since save was tapped, savedIndex now
                    // equals selectedIndex and this refresh disables save again.
                    updateSelection(selectedIndex);

                    ToastUtils.showToastWithDuration(TrackIntervalSetFragment.this.activity,
                        TrackIntervalSetFragment.this.activity.getString(R.string.set_success), Toast.LENGTH_LONG);
                    break;
                  default:
                    ErrorCodeHandler.showErrorToast(TrackIntervalSetFragment.this.activity,
                        "TrackIntervalSetFragment", state);
                    // Save becomes clickable again because savedIndex still differs from the
                    // selection.
                    updateSelection(selectedIndex);
                    break;
                }
              } catch (Exception e) {
                ToastUtils.showToast(TrackIntervalSetFragment.this.activity,
                    TrackIntervalSetFragment.this.activity.getString(R.string.server_data_abnormal));
                updateSelection(selectedIndex);
              }
            }

            @Override public void onFailure2(int arg0, Header[] arg1, String arg2, Throwable arg3) {
              // On a network failure, the selection goes back to the earlier saved choice.
              selectedIndex = previousIndex;
              updateSelection(previousIndex);
              ErrorCodeHandler.showErrorToast(TrackIntervalSetFragment.this.activity, "TrackIntervalSetFragment", -555);
            }
          });
        }
      } else {
        // With tracking off nothing is sent; savedIndex moves on and the choice is stored locally
        // right away.
        savedIndex = i;
        updateSelection(selectedIndex);
        this.userSettings.setTrackIntervalIndex(i)
            .setTrackIntervalTime(intervalMinutes[i])
            .commit();

        ToastUtils.showToastWithDuration(this.activity, this.activity.getString(R.string.set_success),
            Toast.LENGTH_LONG);
      }
    }
  }

  /**
   * Highlights the image and label at index, shows its text, and disables save when index equals
   * savedIndex; an index outside 0 to 4 clears every highlight and leaves the text as it was.
   */
  private void updateSelection(int index) {
    for (int i = 0; i < 5; i++) {
      if (i == index) {
        imageViews[i].setSelected(true);
        textViews[i].setBackgroundResource(backgroundRes);
        selectedTime.setText(minuteLabels[i]);
      } else {
        imageViews[i].setSelected(false);
        textViews[i].setBackgroundResource(0);
      }
      // The save state depends only on index, so each pass of the loop gives the same result.
      if (savedIndex == index) {
        save.setClickable(false);
        save.setSelected(true);
      } else {
        save.setSelected(false);
        save.setClickable(true);
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.track_interval_set_fragment, container, false);
    ButterKnife.bind(this, view);

    // Reads the theme's highlight drawable for selected labels, falling back to track_time_popup,
    // and recycles the array as TypedArray requires.
    TypedArray a = getActivity().obtainStyledAttributes(new int[] { R.attr.trace_time_interval_background_picture });
    backgroundRes = a.getResourceId(0, R.drawable.track_time_popup);
    a.recycle();

    return view;
  }

  @Override public void onClick(View v) {
    int vId = v.getId();
    // previousIndex is reset to the stored choice on every tap, so a failed save rolls back to
    // what was last stored.
    previousIndex = savedIndex;
    switch (vId) {
      // Each image tap only changes the highlighted choice; nothing is stored until save is
      // tapped.
      case R.id.track_interval_5m_iv:
        selectedIndex = 0;
        break;
      case R.id.track_interval_15m_iv:
        selectedIndex = 1;
        break;
      case R.id.track_interval_30m_iv:
        selectedIndex = 2;
        break;
      case R.id.track_interval_45m_iv:
        selectedIndex = 3;
        break;
      case R.id.track_interval_60m_iv:
        selectedIndex = 4;
        break;
      case R.id.track_interval_set_save:
        // Save is disabled while applyInterval runs; savedIndex moves on only once the choice is
        // stored.
        save.setClickable(false);
        save.setSelected(true);
        applyInterval(selectedIndex);
        return;
    }
    updateSelection(selectedIndex);
  }
}
