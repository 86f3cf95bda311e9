/*
 * Screen for a device's tracking feature: a one-row grid of tab cells switches among fragments for
 * today's track, history, interval and time window, while a head-bar button toggles tracking or
 * reloads history. On creation it resolves theme resources, asks the server for the current track
 * config and stores it in SettingsStore, which is where the UI reads the switch state from.
 * Toggling is optimistic: onClick flips the stored switch at once, sendTrackSwitch posts the
 * request and flips it back on any failure, and the final outcome arrives later as a push message
 * routed through the static ActivityHandler to onPushResult.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.PayloadPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.PushMsg;
import com.quamevia.galbs2.dao.impl.PushMsgDaoImpl;
import com.quamevia.galbs2.entity.CommonPushResp;
import com.quamevia.galbs2.entity.FetchTrackConfigResp;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.gmap.TrackTodayGMapFragment;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class TrackActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Index of the visible tab: 0 today, 1 history, 2 interval, 3 time window, matching the cases
	 * in showTab. Starts at 0 so the first grid cell is drawn selected.
	 */
	private int currentTab = 0;
	/**
	 * Tab labels from R.array.track_menu_names; their count sets both the grid's column count and
	 * the adapter size.
	 */
	private String[] menuNames;
	@Bind(R.id.track_menu_grid) GridView trackGridView;
	private TrackTodayFragment todayFragment;// 当天
	private TrackHistoryFragment historyFragment;// 历史
	private TrackIntervalSetFragment intervalFragment;// 跟踪间隔
	private TrackTimeSetFragment timeFragment;// 跟踪时段
	/**
	 * Tab 0 shows this instead of todayFragment when AppUtils.isDefaultState() is false.
	 */
	private TrackTodayGMapFragment mapFragment;//google地图
	private FragmentManager fragmentManager;
	SharedPreferences prefs = GalbsApplication.getPreferences();

	/**
	 * Keeps pending switch requests by message id so a later push result can be matched to the
	 * operation that sent it.
	 */
	PushMsgDaoImpl pushMsgDao = PushMsgDaoImpl.getInstance();// 请求id对象dao
	private SettingsStore settings = SettingsStore.getInstance();

	/**
	 * Hides each fragment already created so that showTab can then reveal exactly one; fragments
	 * not yet created are skipped.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (todayFragment != null)
			ft.hide(todayFragment);
		if (mapFragment != null)
			ft.hide(mapFragment);
		if (historyFragment != null)
			ft.hide(historyFragment);
		if (intervalFragment != null)
			ft.hide(intervalFragment);
		if (timeFragment != null)
			ft.hide(timeFragment);
	}

	/**
	 * Copies a server config into SettingsStore, filling defaults for zero values. For example
	 * switches 1, apart 0, begTime 8, endTime 0 stores switch on, interval 15, start 8 and end 24.
	 */
	private void applyTrackConfig(FetchTrackConfigResp resp) {
		boolean trackSwitch = resp.getSwitches() == 1 ? true : false;
		int frequency = resp.getApart();
		int interval = frequency == 0 ?15 : frequency;
		
		int endTime = resp.getEndTime() == 0 ?24 : resp.getEndTime();
		settings.setTrackIntervalTime(interval);// 跟踪间隔
		settings.setTrackTimeStart(resp.getBegTime());// 跟踪时段
		settings.setTrackTimeEnd(endTime);// 跟踪时段
		settings.setTrackSwitch(trackSwitch)// 跟踪开关
							.commit();
	}

	/**
	 * Redraws the head-bar icon and map visibility for the given state, but only while tab 0 is
	 * showing; on other tabs the icon belongs to that tab and is left alone.
	 */
	private void refreshTrackState(boolean isOn) {
		if (currentTab == 0) {
			if (isOn) {// 开启
				operationText.setBackgroundResource(openIconRes);
			} else {// 关闭
				operationText.setBackgroundResource(closeIconRes);
			}
			// Skips the fragment update once the activity is finishing, since request and push
			// callbacks can arrive after the user has left.
			if (this != null && !this.isFinishing()) {
				// Targets whichever today fragment showTab uses for tab 0; it may still be null if
				// that fragment was never created.
				if (AppUtils.isDefaultState()) {
					if (todayFragment != null)
						todayFragment.setMapVisible(isOn);
				} else {
					if (mapFragment != null)
						mapFragment.setMapVisible(isOn);
				}
			}
		}
	}
	/**
	 * Theme-resolved resource ids, filled in applyExistTitle before initViews or showTab reads
	 * them.
	 */
	private int openIconRes;
	private int closeIconRes;
	private int historyIconRes;
	private int titleColorRes;
	private int leftFilletRes;
	private int rightFilletRes;

	/**
	 * Shows the fragment for index in the shared track_fragment container, creating it on first
	 * use and reshowing the cached one after, and sets the head-bar icon: switch on or off for 0,
	 * refresh for 1, transparent for 2 and 3. An index outside 0 to 3 only hides everything.
	 */
	private void showTab(int index) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		switch (index) {
			case 0:
				if (AppUtils.isDefaultState()) {
					if (todayFragment == null) {
						todayFragment = new TrackTodayFragment();
						ft.add(R.id.track_fragment, todayFragment);
					} else {
						ft.show(todayFragment);
					}
				} else {
					if (mapFragment == null) {
						mapFragment = new TrackTodayGMapFragment();
						ft.add(R.id.track_fragment, mapFragment);
					} else {
						ft.show(mapFragment);
					}
				}
				// The icon comes from the stored switch, so it reflects any optimistic flip made
				// in onClick.
				if(settings.isTrackSwitchOn()){
					operationText.setBackgroundResource(openIconRes);
				}else{
					operationText.setBackgroundResource(closeIconRes);
				}
				
				break;
			case 1:
				if (historyFragment == null) {
					historyFragment = new TrackHistoryFragment();
					ft.add(R.id.track_fragment, historyFragment);
				} else {
					ft.show(historyFragment);
				}
				operationText.setBackgroundResource(historyIconRes);
				break;
			case 2:
				if (intervalFragment == null) {
					intervalFragment = new TrackIntervalSetFragment();
					ft.add(R.id.track_fragment, intervalFragment);
				} else {
					ft.show(intervalFragment);
				}
				operationText.setBackgroundResource(R.color.transparent);
				break;
			case 3:
				if (timeFragment == null) {
					timeFragment = new TrackTimeSetFragment();
					ft.add(R.id.track_fragment, timeFragment);
				} else {
					ft.show(timeFragment);
				}
				operationText.setBackgroundResource(R.color.transparent);
				break;
		}
		// commitAllowingStateLoss avoids the exception a plain commit throws if this runs after
		// the activity's state was saved.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Posts the request that turns tracking on or off using the stored window and interval. The
	 * caller has already flipped the stored switch, so each failure path flips it back and
	 * redraws: unsupported hardware, an HTTP failure, a state other than 1, or an unparsable
	 * reply. State 1 only means the request was accepted; its msgID is saved with OPEN_TRACK or
	 * CLOSE_TRACK so onPushResult can settle the switch when the push arrives.
	 */
	private void sendTrackSwitch(boolean isOpen) {
		int beginTime = settings.getTrackTimeStart();
		int endTime = settings.getTrackTimeEnd();
		int interval = settings.getTrackIntervalTime();
		RequestInfo requestInfo = new RequestInfo(TrackActivity.this,
													ModuleType.LOCATION, Command.TRACK_SWITCH);

		String password = SettingsStore.getInstance().getPassword();
		PayloadPacket payloadPacket = new PayloadPacket(isOpen, password,
														interval, beginTime, endTime,
														requestInfo);

		// Opening sends a command built from begin, end and interval; closing sends the outdoor
		// command with no parameters.
		String smsTempletId = isOpen ?	CommandBuilder.buildTripleCommand(beginTime, endTime, interval) : CommandBuilder.buildOutdoorCommand();
		final String operation = isOpen ? "OPEN_TRACK" : "CLOSE_TRACK";
		
		// If the hardware config reports no support, the request is dropped. The stored switch,
		// already flipped by onClick, is flipped back here.
		if(GalbsAllData.getHdConfig() != null){
			if(GalbsAllData.getHdConfig().ssgj == 0) {
				boolean isOn = settings.isTrackSwitchOn();
				settings.setTrackSwitch(!isOn).commit();
				refreshTrackState(!isOn);
				Toast.makeText(this, R.string.no_support_ssgj, Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		GAlHttp http = new GAlHttp(
						getString(R.string.url_position), payloadPacket);

		http.post(TrackActivity.this, smsTempletId,
					new GAlHttp.ResultCallback() {

						@Override
						public void onFailure2(int statusCode, Header[] headers, String responseString,
												Throwable throwable) {
							boolean isOn = settings.isTrackSwitchOn();
							settings.setTrackSwitch(!isOn).commit();
							refreshTrackState(!isOn);
							// The fixed code -555 is what this screen passes for transport
							// failures, as queryTrackState also does.
							ErrorCodeHandler.showErrorToast(TrackActivity.this, PUSHCLASSNAME,
															-555);
						}

						@Override
						public void onSuccess2(String responseString) {
							try {
								OnlyMsgIdResp resp = GsonHelper.fromJson(
																			responseString,
																			OnlyMsgIdResp.class);
								int state = resp.getState();
								if (state == 1) {
									// The stored switch keeps its optimistic value until
									// onPushResult finds this record by msgID.
									pushMsgDao
												.add(new PushMsg(resp.getMsgID(),
																	operation,
																	Command.TRACK_SWITCH));
								} else {
									//操作失败，状态取反
									boolean isOn = settings.isTrackSwitchOn();
									settings.setTrackSwitch(!isOn).commit();
									refreshTrackState(!isOn);
									ErrorCodeHandler.showErrorToast(TrackActivity.this, PUSHCLASSNAME, state);
								}
							} catch (Exception e) {
								//操作失败，状态取反
								boolean isOn = settings.isTrackSwitchOn();
								settings.setTrackSwitch(!isOn).commit();
								refreshTrackState(!isOn);
								// 异常进入此处
								ToastUtils.showToast(TrackActivity.this,
																			getString(R.string.server_data_abnormal));
							}
						}
					});

	}

	/**
	 * Resolves six theme attributes into icon, colour and fillet ids, using the given defaults
	 * when the theme leaves one unset, then starts the state query, installs the static handler
	 * and builds the views. fragmentManager must be set before initViews, because initViews calls
	 * showTab.
	 */
	private void applyExistTitle() {
		TypedArray localTypedArray = obtainStyledAttributes(new int[] {
				R.attr.common_open_switch_icon,//跟踪功能开启图标
				R.attr.common_close_switch_icon,//跟踪功能关闭图标
				R.attr.trace_history_fresh_picture,//跟踪历史刷新图标
				R.attr.activity_title_background_color,//跟踪历史导航tab标题色
				R.attr.track_left_transparent_fillet_color,//跟踪历史导航tab标题色背景
				R.attr.track_right_transparent_fillet_color//跟踪历史导航tab标题色背景
				});
		openIconRes = localTypedArray.getResourceId(0, R.drawable.switch_on);
		closeIconRes = localTypedArray.getResourceId(1, R.drawable.switch_off);
		historyIconRes = localTypedArray.getResourceId(2, R.drawable.theme2_refresh_history_trace_selector);
		titleColorRes = localTypedArray.getResourceId(3, R.color.app_main_color);
		leftFilletRes = localTypedArray.getResourceId(4, R.drawable.track_left_main_color_fillet);
		rightFilletRes = localTypedArray.getResourceId(5, R.drawable.track_right_main_color_fillet);
		// TypedArray must be recycled once its values are read.
		localTypedArray.recycle();
		
		// Its responses come on later main-thread callbacks, after initViews has run, so
		// refreshTrackState in onFinish finds the views ready.
		queryTrackState();
		
		fragmentManager = getSupportFragmentManager();
		handler = new ActivityHandler(this);
		initViews();
	}

	/**
	 * Asks the server for the current tracking config with an empty-body packet, showing a loading
	 * dialog until a reply. State 1 stores the config through applyTrackConfig; any other state or
	 * an unparsable reply shows an error and leaves stored settings unchanged.
	 */
	private void queryTrackState() {
		DialogHelper.showLoading(TrackActivity.this, getString(R.string.geting_track_state));

		RequestInfo requestInfo = new RequestInfo(TrackActivity.this,
													ModuleType.LOCATION,
													Command.TRACK_REALTIME_SETTING_QUERY);
		EmptyPacket emptyPacket = new EmptyPacket(requestInfo);
		ByteArrayEntity entity = new ByteArrayEntity(
														emptyPacket.newWriter()
																	.toByteArray());
		HttpHelper.post(TrackActivity.this,
						getString(R.string.url_position), entity, "",
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(	int statusCode, Header[] paramArrayOfHeader,
													String responseString, Throwable throwable) {
								DialogHelper.dismissLoading();
								ErrorCodeHandler.showErrorToast(TrackActivity.this, PUSHCLASSNAME,
																-555);
							}

							// onFinish runs after either onSuccess or onFailure, so the icon and
							// map are redrawn from whatever the switch holds once any config was
							// applied.
							@Override
							public void onFinish() {
								refreshTrackState(settings.isTrackSwitchOn());
							}

							@Override
							public void onSuccess(	int state,
													Header[] headers, String responseString) {
								try {
									FetchTrackConfigResp resp = GsonHelper
																			.fromJson(	responseString,
																						FetchTrackConfigResp.class);
									// The HTTP status parameter is overwritten with the body's
									// state field; only that field decides success.
									state = resp.getState();
									if (state == 1) {
										applyTrackConfig(resp);
										DialogHelper.dismissLoading();
									} else {
										DialogHelper.dismissLoading();
										ErrorCodeHandler.showErrorToast(TrackActivity.this, PUSHCLASSNAME,state);
									}
								} catch (Exception e) {
									// 异常进入此处
									DialogHelper.dismissLoading();
									ToastUtils.showToast(TrackActivity.this, getString(R.string.server_data_abnormal));
								}
							}
						});
	}

	/**
	 * Wires the head-bar button and builds a single-row grid, one column per menu name, then shows
	 * tab 0 to match currentTab's initial value.
	 */
	private void initViews() {
		operationText.setOnClickListener(this);
		menuNames = getResources().getStringArray(R.array.track_menu_names);
		trackGridView.setAdapter(new MenuAdapter(this));
		trackGridView.setNumColumns(menuNames.length);
		trackGridView.setGravity(Gravity.TOP);
		trackGridView.setOnItemClickListener(this);
		trackGridView.setSelection(0);
		showTab(0);
	}

	/**
	 * Settles the stored switch when a push answers an earlier switch request; only ids recorded
	 * by sendTrackSwitch under TRACK_SWITCH are handled. opStatus 1 sets the switch to the
	 * operation's target, any other status sets the opposite: a failed OPEN_TRACK stores off, a
	 * failed CLOSE_TRACK stores on.
	 */
	public void onPushResult(CommonPushResp resp) {
		PushMsg pushMsg = pushMsgDao.findMsg(resp.getMsgId());
		if (pushMsg != null && pushMsg.getReqId() == Command.TRACK_SWITCH) {
			String operation = pushMsg.getOperation();
			if (resp.getOpStatus() == 1) {//操作成功
				if ("OPEN_TRACK".equals(operation)) {
					settings.setTrackSwitch(true).commit();
				} else if ("CLOSE_TRACK".equals(operation)) {
					settings.setTrackSwitch(false).commit();
				}
			} else {//操作失败，状态取反
				if ("OPEN_TRACK".equals(operation)) {
					settings.setTrackSwitch(false).commit();
				} else if ("CLOSE_TRACK".equals(operation)) {
					settings.setTrackSwitch(true).commit();
				}
			}
			if (!this.isFinishing()) {
				refreshTrackState(settings.isTrackSwitchOn());
			}
		}
	}

	/**
	 * Passed to ErrorCodeHandler together with each error code shown on this screen.
	 */
	private static final String PUSHCLASSNAME = "TrackActivity";
	
	/**
	 * Delivers messages to the activity on its looper; what 1 carries a CommonPushResp in obj for
	 * onPushResult. The activity is held weakly, so once it is collected get() returns null and
	 * the resulting exception is caught, dropping the message.
	 */
	public static final class ActivityHandler extends Handler {
		WeakReference<TrackActivity> activityRef;

		public ActivityHandler(TrackActivity activity) {
			activityRef = new WeakReference<TrackActivity>(activity);
		}

		@Override
		public void dispatchMessage(android.os.Message msg) {
			try {
				TrackActivity activity = activityRef.get();
				switch (msg.what) {
					case 1: {
						CommonPushResp resp = (CommonPushResp) msg.obj;
						activity.onPushResult(resp);
					}
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Static, so it can be reached without an activity reference; assigned in applyExistTitle, and
	 * onDestroy removes its pending messages.
	 */
	public static ActivityHandler handler;

	/**
	 * Head-bar button: refused when the device is activated but the app is not, or when an app
	 * config exists and the current user is not among its guardian items. On tab 0 it flips the
	 * stored switch, redraws, then calls sendTrackSwitch with the new value; on tab 1 it asks the
	 * history fragment to reload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headBar_operation:
				if (SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())
						&& !SettingsStore.getInstance().isAppActivated(SettingsStore.getInstance().getAccount())) {
					ToastUtils.showToast(TrackActivity.this, "" + getResources().getString(R.string.app_no_activate));
					return;
				}
				if(GalbsAllData.getAppConfig() != null && !Activity_login.isCurrentGuardian(GalbsAllData.getAppConfig().guardianItems)){
					Toast.makeText(this, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
					return;
				}
				if (currentTab == 0) {// 开启或关闭
					boolean isOn = settings.isTrackSwitchOn();
					settings.setTrackSwitch(!isOn).commit();//客户端不等服务器返回就已经取反
					refreshTrackState(!isOn);
					sendTrackSwitch(!isOn);
				} else if (currentTab == 1) {
					// historyFragment exists here because reaching tab 1 goes through showTab,
					// which creates it.
					historyFragment.requestTrackHistory();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
        setGestureEnabled(false);
		applyExistTitle();
	}

	@Override
	protected void onDestroy() {
		// Drops queued push messages so none is delivered after this instance is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Restyles every cell when a different tab is picked: the chosen one gets white text and an
	 * edge or middle background, the rest get themed text and a transparent background. When
	 * AppUtils.isTargetLanguage is true the fillets are mirrored, so the last cell takes the left
	 * fillet and the first the right. Clicking the current tab does nothing.
	 */
	@Override 
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (currentTab != position) {
			RelativeLayout relativeLayout = null;
			for (int i = 0; i < menuNames.length; i++) {
				if (i == position) {
					// getChildAt indexes visible children; with every item in one row, the child
					// index equals the position.
					relativeLayout = (RelativeLayout) trackGridView.getChildAt(position);
					TextView secondText = (TextView) relativeLayout.getChildAt(1);
					// 选中设置
					secondText.setTextColor(getResources().getColor(R.color.white));
					if(AppUtils.isTargetLanguage(this)){
						int textIndex = i;
						if(textIndex == menuNames.length -1){//最后一个
							relativeLayout.setBackgroundResource(leftFilletRes);
						}else if(textIndex == 0){//第一个
							relativeLayout.setBackgroundResource(rightFilletRes);
						}else{//中间
							relativeLayout.setBackgroundResource(titleColorRes);
						}
					}else{
						if (i == 0) {
							relativeLayout.setBackgroundResource(leftFilletRes);
						} else if (i == menuNames.length - 1) {
							relativeLayout.setBackgroundResource(rightFilletRes);
						} else {
							relativeLayout.setBackgroundResource(titleColorRes);
						}
					}
				} else {
					relativeLayout = (RelativeLayout) trackGridView.getChildAt(i);
					TextView secondText = (TextView) relativeLayout.getChildAt(1);
					// 未选中设置
					TypedArray a = this.obtainStyledAttributes(new int[] { R.attr.setting_item_left_text_color });
					// getInt reads the colour value; the fallback is the resolved main colour.
					secondText.setTextColor(a.getInt(0, getResources().getColor(R.color.app_main_color)));
					a.recycle();
					relativeLayout.setBackgroundResource(R.color.transparent);
				}
			}
			showTab(position);
			// Recorded so onStart and the head-bar button act on this tab.
			currentTab = position;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Reshows the current tab each time the activity starts; cached fragments are shown again, not
	 * recreated.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showTab(currentTab);
	}

	/**
	 * Supplies one cell per menu name. Only the first cell is drawn selected, matching currentTab
	 * 0 at start; later selections are drawn by onItemClick directly on the cell views.
	 */
	private class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public MenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			// Cells are identified by position only; no data object is kept.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are inflated once and their views cached in a tag holder that recycled views
			// reuse.
			MenuViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.track_grid_menu, parent, false);
				holder = new MenuViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.track_menu_text);
				holder.divider = (ImageView) convertView.findViewById(R.id.track_grid_div_line);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			
			// Same mirrored layout as onItemClick: the last cell loses its divider and background,
			// and the first takes the right fillet with white text.
			if(AppUtils.isTargetLanguage(context)){
				int textIndex = position;
				if(textIndex == menuNames.length - 1){//最后一个
					convertView.setBackgroundResource(R.color.transparent);
					holder.divider.setVisibility(View.INVISIBLE);
				}else {
					holder.divider.setVisibility(View.VISIBLE);
				}
				if(textIndex == 0){//第一个
					convertView.setBackgroundResource(rightFilletRes);
					holder.title.setTextColor(getResources().getColor(R.color.white));
				}
				holder.title.setText(menuNames[position]);
			}else{
				// Default layout: the first cell gets the left fillet, white text and no divider;
				// the last gets a transparent right fillet.
				if(position == 0){
					convertView.setBackgroundResource(leftFilletRes);
					holder.title.setTextColor(getResources().getColor(R.color.white));
				holder.divider.setVisibility(View.INVISIBLE);
				}else {
					holder.divider.setVisibility(View.VISIBLE);
				}
				if(position == menuNames.length - 1){//最后一个
					convertView.setBackgroundResource(R.drawable.track_right_transparent_fillet);
				}
				holder.title.setText(menuNames[position]);
			}
			return convertView;
		}

		private final class MenuViewHolder {
			public TextView title;
			public ImageView divider;
		}

	}

}
