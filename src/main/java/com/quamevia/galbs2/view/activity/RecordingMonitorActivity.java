package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.dao.impl.RecordingDaoImpl;
import com.quamevia.galbs2.utils.RecordingPhotoSaver;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.RecordingMonitorResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.adapter.RecordingAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * Recording monitor, opened from the main menu: asks the watch to record its surroundings
 * (RECORD_MONITOR). The recording comes back as a push, which PushReceiver hands to uiHandler
 * (what 3 with the RecordingMonitorResp, what 4 when the push can't be read); it is stored and
 * listed, a tap plays it in RecordingPlayActivity, which asks for a reload (what 5) after a
 * rename.
 */
public class RecordingMonitorActivity extends BaseSwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, GAlHttp.SmsListener {

	public static android.os.Handler uiHandler;

	private RecordingDaoImpl recordingDao = RecordingDaoImpl.getInstance();
	private SettingsStore session = SettingsStore.getInstance();

	private List<Recording> recordings = new ArrayList<Recording>();
	private RecordingAdapter adapter;
	private ListView listView;
	private TextView stateText;
	private Recording selectedRecording;
	private boolean waiting = false;

	static final class UiHandler extends android.os.Handler {
		WeakReference<RecordingMonitorActivity> weak;

		UiHandler(RecordingMonitorActivity activity) {
			weak = new WeakReference<RecordingMonitorActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordingMonitorActivity a = weak.get();
			if (a == null) {
				return;
			}
			switch (msg.what) {
			case 3:
				a.addRecording((RecordingMonitorResp) msg.obj);
				break;
			case 4:
				a.stopWaiting();
				ToastUtils.showToast(a, R.string.recording_monitor_failed);
				break;
			case 5:
				a.reloadRecordings();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_monitor);
		setTitleResource(R.string.call_center_menu_names_prompt);
		listView = (ListView) findViewById(R.id.recording_monitor_list);
		stateText = (TextView) findViewById(R.id.recording_monitor_state_tv);
		findViewById(R.id.recording_monitor_start_bt).setOnClickListener(this);
		adapter = new RecordingAdapter(this, recordings, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		reloadRecordings();
		uiHandler = new UiHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uiHandler instanceof UiHandler && ((UiHandler) uiHandler).weak.get() == this) {
			uiHandler = null;
		}
	}

	/** The newest recording first, as ActivityPhoto lists its photos. */
	private void reloadRecordings() {
		recordings.clear();
		List<Recording> stored = recordingDao.findByPupilNumber(session.getAccount());
		if (stored != null) {
			recordings.addAll(stored);
		}
		Collections.reverse(recordings);
		adapter.notifyDataSetChanged();
	}

	private void addRecording(RecordingMonitorResp resp) {
		stopWaiting();
		if (resp == null || resp.getDownFile() == null || resp.getDownFile().length() == 0) {
			return;
		}
		RecordingPhotoSaver.getInstance().saveNewRecording(this, resp);
		reloadRecordings();
	}

	private void stopWaiting() {
		waiting = false;
		stateText.setText(R.string.recording_monitor_start);
	}

	private void requestRecording() {
		RequestInfo requestInfo = new RequestInfo(this, ProtocolConstants.ModuleType.LOCATION,
				ProtocolConstants.Command.RECORD_MONITOR);
		GAlHttp http = new GAlHttp(getString(R.string.url_position), new EmptyPacket(requestInfo));
		http.setOnSmsListener(this);
		waiting = true;
		stateText.setText(R.string.recording_monitor_waiting);
		http.post(this, CommandBuilder.buildLogCommand(), new GAlHttp.ResultCallback() {
			@Override
			public void onSuccess2(String body) {
				try {
					CommonResponse response = GsonHelper.fromJson(body, CommonResponse.class);
					int state = response.getState();
					if (state != 1) {
						stopWaiting();
						ErrorCodeHandler.showErrorToast(RecordingMonitorActivity.this,
								"RecordingMonitorActivity", state);
						return;
					}
					List<CommonResponse.OnlinePupil> onlines = response.getOnlineItems();
					if (onlines != null) {
						for (CommonResponse.OnlinePupil online : onlines) {
							if (session.getAccount().equals(online.getPhone()) && online.getOnline() != 1) {
								stopWaiting();
								DialogHelper.showTipDialog(RecordingMonitorActivity.this,
										getString(R.string.user_offline),
										getString(R.string.user_offline_please_try_later),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												DialogHelper.dismissDialog();
											}
										}, false);
							}
						}
					}
				} catch (Exception e) {
					stopWaiting();
				}
			}

			@Override
			public void onFailure2(int httpStatus, Header[] headers, String body, Throwable error) {
				stopWaiting();
				ErrorCodeHandler.showErrorToast(RecordingMonitorActivity.this,
						"RecordingMonitorActivity", -555);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recording_monitor_start_bt:
			if (!waiting) {
				requestRecording();
			}
			break;
		case R.id.recording_del_img:
			selectedRecording = recordings.get((Integer) v.getTag());
			DialogHelper.showConfirmDialog(this, getString(R.string.recording_monitor_delete),
					selectedRecording.getName(), this, this);
			break;
		case R.id.dialog_button_sure:
			if (selectedRecording != null) {
				recordingDao.delRecording(selectedRecording);
				selectedRecording = null;
				reloadRecordings();
			}
			DialogHelper.dismissDialog();
			break;
		case R.id.dialog_button_cancel:
			selectedRecording = null;
			DialogHelper.dismissDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, RecordingPlayActivity.class);
		intent.putExtra("PLAY_RECORDING_KEY", recordings.get(position));
		startActivity(intent);
	}

	@Override
	public void onSmsSent() {
	}

	@Override
	public void onSmsFailed(Throwable error) {
		stopWaiting();
		ToastUtils.showToast(this, R.string.send_sms_failure_please_permission);
	}
}
