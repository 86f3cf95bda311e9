/*
 * Shows the photos stored for the current account and lets the user request a new photo from the
 * device, using a spinning button as a 60-second progress indicator. Pressing the button starts
 * the rotation and posts a ping command; the shared animation listener keeps isRecording and the
 * status text in step with the spin. Results arrive on the static handler, which adds a new photo,
 * reloads the list or shows a toast. onPause stores the exit time while a request is running, and
 * onResume restarts the spin for whatever is left of the 60 seconds.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PhotoBean;
import com.quamevia.galbs2.dao.impl.PhotoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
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
import com.quamevia.galbs2.view.adapter.PhotoListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class ActivityPhoto extends BaseSwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CustomProgressDialog.ProgressDialogListener, GAlHttp.SmsListener {

	private Context activityContext;

	PhotoDaoImpl photoDao = PhotoDaoImpl.getInstance();
	private SettingsStore session = SettingsStore.getInstance();

	private PhotoListAdapter adapter;
	private List<PhotoBean> photos;

	private ListView listView;
	private PhotoBean selectedPhoto;
	private boolean confirmDlgState = false;

	private TextView leftTimeText;
	private View startLayout;

	private ImageView photoButton;
	private Animation animation = null;

	private int animCount = 0;
	private boolean isRecording = false;

	/**
	 * Set in initViews to a MyHandler bound to the latest instance, so messages sent to it reach
	 * that activity.
	 */
	public static android.os.Handler handler;

	/**
	 * Holds the activity only weakly, so the static handler field does not keep a closed activity
	 * alive; once it is collected, incoming messages are dropped.
	 */
	static final class MyHandler extends android.os.Handler {

		WeakReference<ActivityPhoto> weak;

		public MyHandler(ActivityPhoto mainDataActivity) {
			super();
			weak = new WeakReference<ActivityPhoto>(mainDataActivity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			ActivityPhoto ma = weak.get();
			if (ma != null) {
				switch (msg.what) {
				case 2:
					ma.showProgressDlg_60();
					break;
				// The spin is stopped even when the message carries no response object.
				case 3:
					if (msg.obj != null) {
						RecordingMonitorResp resp = (RecordingMonitorResp) msg.obj;
						if (resp != null)
							ma.getRecordingFile(resp);
					}
					ma.photoButton.clearAnimation();
					break;
				case 5:
					ma.reloadPhotos();
					break;
				case 6:
					if (ma != null) {
						if (!ma.isFinishing()) {
							ma.photoButton.clearAnimation();
							ToastUtils.showLongToast(ma,
									R.string.untake_photo);
						}
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Saves a finished photo: it does nothing when the download file is null or empty. The bean is
	 * added first to get its id, then renamed with that id and updated; for id 7 the name becomes
	 * the new-photo string followed by "7". It is put at the head of the list only when its target
	 * phone is the current account.
	 */
	private void getRecordingFile(RecordingMonitorResp resp) {
		if (resp != null) {
			String dwonFile = resp.getDownFile();
			if (dwonFile != null && !TextUtils.isEmpty(dwonFile)) {
				PhotoBean bean = new PhotoBean(getString(R.string.new_photo),
						session.getMyPhone(), session.getAccount(), dwonFile, "",
						resp.getServerTime());
				long beanId = photoDao.add(bean);
				bean.setName(getString(R.string.new_photo) + beanId);
				photoDao.update(bean);
				
				if(bean.getToPhone().equals(session.getAccount())){
					photos.add(0,bean);
				}
				bindAdapter();
			}
		}
	}

	/**
	 * Shared by the long button animation and the shorter resume animation built in
	 * applyExistTitle.
	 */
	Animation.AnimationListener pingAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animCount = 0;
			isRecording = true;
			leftTimeText.setText(getString(R.string.photo_file_generating));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			animCount++;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isRecording = false;
			leftTimeText.setText(getString(R.string.start_15s_photo));
			// animCount only reaches the repeat count when every repeat has run, so an animation
			// ended early skips the timeout dialog.
			if (animCount >= animation.getRepeatCount()) {
				DialogHelper.showMessageDialog(ActivityPhoto.this,
						getString(R.string.photo_timeout),
						R.string.photo_time_out, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogHelper.dismissDialog();
							}
						});
			}
		}
	};

	/**
	 * Resumes a request still running when the screen was paused; -1 means none was running.
	 * Example: paused 20000 ms ago gives (60000 - 20000) / 500 - 1 = 79 repeats, which is 80 turns
	 * of 500 ms, ending at the original 60-second mark. At 59000 ms or more nothing restarts.
	 */
	private void applyExistTitle() {
		long exitTime = session.getPhotoMonitorExitTime();
		if (-1 != exitTime) {
			Time t = new Time();
			t.setToNow();
			long tsLong = t.toMillis(true);

			long delTime = tsLong - exitTime;
			if (delTime < 59000) {
				RotateAnimation animation = new RotateAnimation(0.0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(500);
				animation.setFillAfter(false);
				animation.setRepeatCount((int) ((60000 - delTime) / 500 - 1));
				animation.setAnimationListener(pingAnimListener);
				photoButton.startAnimation(animation);
			}
		}
	}

	private void initViews() {
		startLayout = findViewById(R.id.photo_start_layout);
		listView = (ListView) findViewById(R.id.photo_list_view);
		leftTimeText = (TextView) findViewById(R.id.photo_left_time_tv);

		handler = new MyHandler(this);

		// A copy of the DAO result in reversed order; getRecordingFile inserts at index 0 to fit
		// that order.
		photos = new ArrayList<PhotoBean>(photoDao.findByPupilNumber(session.getAccount()));
		Collections.reverse(photos);
		bindAdapter();

		photoButton = (ImageView) findViewById(R.id.photo_img_bt);
		animation = new RotateAnimation(0.0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(500);
		animation.setFillAfter(false);
		// 119 repeats plus the first run gives 120 turns of 500 ms, or 60 seconds, the same span
		// used by the progress dialog and applyExistTitle.
		animation.setRepeatCount(119);
		animation.setAnimationListener(pingAnimListener);
	}

	/**
	 * Builds a new adapter on every call; reloadPhotos instead refills the same list and only
	 * notifies.
	 */
	private void bindAdapter() {
		adapter = new PhotoListAdapter(this, photos, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Posts the ping command with this activity as SMS listener. With state 1, if the account's
	 * entry is online the spin keeps running. Otherwise it stops, and when msgRecType is 2 an
	 * offline tip is shown; a missing config counts as -2, so no tip. Any other state, a parse
	 * exception or a failed request also stops the spin, and a failure is reported as code -555.
	 */
	private void requestPhoto() {
		RequestInfo requestInfo = new RequestInfo(this,
				ProtocolConstants.ModuleType.LOCATION,
				ProtocolConstants.Command.LOCATION_PHOTO_MINTOR);
		EmptyPacket req = new EmptyPacket(requestInfo);
		final String uri = getString(R.string.url_position);
		GAlHttp http = new GAlHttp(uri, req);
		http.setOnSmsListener(this);

		GAlHttp.ResultCallback resultCallback = new GAlHttp.ResultCallback() {
			@Override
			public void onSuccess2(String data) {

				try {
					CommonResponse response = GsonHelper.fromJson(data,
							CommonResponse.class);

					int error = response.getState();
					if (error == 1) {

						List<CommonResponse.OnlinePupil> onlines = response.getOnlineItems();

						boolean onLine = false;
						for (CommonResponse.OnlinePupil online : onlines) {
							if (SettingsStore.getInstance().getAccount()
									.equals(online.getPhone())) {
								onLine = (1 == online.getOnline()) ? true
										: false;
								break;
							}
						}
						if (onLine) {
							return;
						}

						int msgRecType = (GalbsAllData.getAppConfig() == null ? -2
								: GalbsAllData.getAppConfig().msgRecType);
						if (2 == msgRecType) {
							View.OnClickListener listener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									operationText.clearAnimation();
									DialogHelper.dismissDialog();
									DialogHelper.dismissProgressDialog();
								}
							};
							DialogHelper
									.showTipDialog(context,
											context.getString(R.string.user_offline),
											context.getString(R.string.user_offline_please_try_later),
											listener, false);
						}
						photoButton.clearAnimation();

					} else {
						photoButton.clearAnimation();
						ErrorCodeHandler.showErrorToast(ActivityPhoto.this, "ActivityPhoto",
								error);
					}
				} catch (Exception e) {
					photoButton.clearAnimation();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure2(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				photoButton.clearAnimation();
				ErrorCodeHandler.showErrorToast(ActivityPhoto.this, "ActivityPhoto", -555);
			}
		};

		final String sms = CommandBuilder.buildPingCommand();
		http.post(this, sms, resultCallback);

	}

	/**
	 * Skipped when the activity is finishing, since a dialog cannot be shown for it.
	 */
	private void showProgressDlg_60() {
		if (!isFinishing()) {
			DialogHelper.showProgressDialog(this,
					getString(R.string.photo_file_generating), 60000,
					false, false, this);
		}
	}

	@Override
	public void onSmsSent() {

	}

	@Override
	public void onSmsFailed(Throwable exception) {
		ToastUtils.showToastWithDuration(this,
				getString(R.string.send_sms_failure_please_permission),
				Toast.LENGTH_LONG);
		photoButton.clearAnimation();
	}

	@Override
	public void onTimeout() {
		// Passes this as listener, so its sure button reaches onClick, where confirmDlgState false
		// makes it only dismiss.
		if (!isFinishing())
			DialogHelper.showMessageDialog(this, getString(R.string.photo_timeout),
					R.string.photo_time_out, this);

	}

	/**
	 * Does nothing before the adapter exists; it refills the list object the adapter already
	 * holds, so notifyDataSetChanged is enough.
	 */
	private void reloadPhotos() {
		if (adapter != null) {
			photos.clear();
			photos.addAll(photoDao.findByPupilNumber(session.getAccount()));
			Collections.reverse(photos);
			adapter.notifyDataSetChanged();
		}
	}

	private void deletePhoto() {
		photos.remove(selectedPhoto);
		photoDao.delRecording(selectedPhoto);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// Cancel clears the flag so a later sure press from another dialog cannot delete.
		case R.id.dialog_button_cancel:
			DialogHelper.dismissDialog();
			confirmDlgState = false;
			break;
		// Deletes only when a delete confirmation is pending; the flag is cleared before deleting.
		case R.id.dialog_button_sure:
			if (confirmDlgState) {
				confirmDlgState = false;
				deletePhoto();
			}
			DialogHelper.dismissDialog();
			break;
		case R.id.photo_del_img:
			// The delete icon's tag holds the row position, used to pick the photo awaiting
			// confirmation.
			int pos = (Integer) v.getTag();
			selectedPhoto = photos.get(pos);
			String pnumber = getString(R.string.del_photo,
					selectedPhoto.getName());

			DialogHelper.showConfirmDialog(this, getString(R.string.photo_delete), pnumber,
					this, this);
			confirmDlgState = true;
		default:
			break;
		}
	}

	public void onClickHandler(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.photo_img_bt:
			// Ignores presses while the spin is running, so a second request cannot start.
			if (!isRecording) {
				photoButton.startAnimation(animation);
				requestPhoto();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_monitor);
		activityContext = this;
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		PhotoBean bean = photos.get(position);
		Intent i = new Intent(this, ActivityDisplayPhoto.class);
		// putExtra with the bean needs PhotoBean to be Serializable or Parcelable.
		i.putExtra("DISPLAY_PHOTO_KEY", bean);
		startActivity(i);
	}

	@Override
	public void onPause() {
		// Saves the pause time only while a request is running so onResume can continue the spin;
		// -1 tells applyExistTitle not to.
		if (isRecording) {
			Time t = new Time();
			t.setToNow();
			long tsLong = t.toMillis(true);
			session.setPhotoMonitorExitTime(tsLong);
			// 停止动画
			photoButton.clearAnimation();
		} else {
			session.setPhotoMonitorExitTime(-1);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyExistTitle();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
