/*
 * Shows the user's anti-harassment number groups in a list and lets them add, delete and switch
 * groups on or off, with each change sent to the care-manager server. Every onResume fetches the
 * group list and replaces the contents of the shared groups list in place. The adapter holds that
 * same list, so refreshGroupView only needs to notify it. Add, delete and toggle go through the
 * static saveGroup or switchAntiHarassment helpers, which post a command and send a Message with
 * what == 1 to the caller's Handler only when the server state is 1. The caller's Handler then
 * edits the local list, so the screen changes without a new fetch.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.QueryAntiHarassmentListResponse;
import com.quamevia.galbs2.entity.SwitchAntiHarassmentResp;
import com.quamevia.galbs2.request.DeviceRequest;
import com.quamevia.galbs2.request.MessagePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.SaveGroupRequest;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.WeekDaysView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class GroupsSetActivity extends BaseSwipeBackActivity {

	/**
	 * Passed as the tag to every ErrorCodeHandler.showErrorToast call, including from the static
	 * helpers.
	 */
	private static String TAG = "GroupsSetActivity";

	/**
	 * Intent extra keys: the item click puts the tapped group under groupDetailExtra and the whole
	 * list under groupListExtra before starting GroupsPhonesActivity.
	 */
	public static String groupDetailExtra = "groupDetail";
	public static String phoneDetailExtra = "phoneDetail";
	public static String groupListExtra = "groupList";

	private ListView listView;
	private GroupAdapter adapter;
	private Button addButton;
	/**
	 * Captured once in initViews so updateAddButton can restore the theme's original colors after
	 * graying the button out at the group limit.
	 */
	private ColorStateList addButtonTextColors;
	private Context appContext;

	/**
	 * Assigned twice during onCreate; the values that stay are those from initSwitchResources,
	 * because initViews runs after initIconResources.
	 */
	private int switchOnRes;
	private int switchOffRes;

	private int groupIconHighlightRes;
	private int groupIconGrayRes;

	/**
	 * The same instance is handed to GroupAdapter, so it must be changed in place (clear, add,
	 * remove); assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<AppConfigration.JsonWhiteList> groups;

	/**
	 * Inflated once in initViews and passed to every add-group dialog, so the EditText fields and
	 * week picker below always refer to the views inside this one layout.
	 */
	private View dialogView;
	private EditText groupNameEt;// group name view
	private WeekDaysView weekPicker;// week selector
	private EditText startTimeEt;
	private EditText endTimeEt;

	/**
	 * Resolves theme attributes to drawable ids, falling back to the built-in drawables when the
	 * current theme does not define an attribute; the TypedArray must be recycled after reading.
	 */
	private void initIconResources() {

		TypedArray ta = this.obtainStyledAttributes(new int[] {
				R.attr.common_open_switch_icon, R.attr.common_close_switch_icon,
				R.attr.call_center_grounp_open_icon,
				R.attr.call_center_grounp_close_icon });

		this.switchOnRes = ta.getResourceId(2, R.drawable.switch_on);
		this.switchOffRes = ta.getResourceId(3, R.drawable.switch_off);

		// Indices 2 and 3 are the two group-icon attributes in the array above.
		this.groupIconHighlightRes = ta.getResourceId(2,
				R.drawable.group_icon_highlight);
		this.groupIconGrayRes = ta.getResourceId(3, R.drawable.group_icon_gray);
		ta.recycle();

	}

	private void initGroupList() {

		// Starts empty so setupAdapter never gets null; the real contents arrive from
		// requestGroupList once onResume runs.
		groups = new ArrayList<AppConfigration.JsonWhiteList>();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_setting_activity);
		// Icon ids must be resolved before setupAdapter, because getView reads them for every row.
		initIconResources();
		// Set before bindListeners and setupAdapter, which both pass appContext on to listeners
		// and the adapter.
		appContext = GroupsSetActivity.this;
		initGroupList();
		initViews();
		bindListeners();
		initPlaceholder();
		setupAdapter();
	}

	private void initViews() {
		initSwitchResources();
		listView = (ListView) findViewById(R.id.group_list);
		addButton = (Button) findViewById(R.id.group_add_btn);
		addButtonTextColors = addButton.getTextColors();

		/** dialog content **/
		dialogView = View.inflate(this, R.layout.dialog_group_set, null);

		groupNameEt = (EditText) dialogView
				.findViewById(R.id.dialog_mic_input_name_et);
		// The week selector wraps a view inside the dialog layout; getWeekDays returns 0 when no
		// day is selected, and the confirm handler rejects that case.
		weekPicker = new WeekDaysView(
				dialogView.findViewById(R.id.dialog_micas_week_view));

		startTimeEt = (EditText) dialogView.findViewById(R.id.ET_start_time);
		endTimeEt = (EditText) dialogView.findViewById(R.id.ET_end_time);

	}

	private void initSwitchResources() {

		// Attribute order here is close then open, so index 0 is the off icon and index 1 the on
		// icon.
		TypedArray ta = this.obtainStyledAttributes(new int[] {
				R.attr.common_close_switch_icon, R.attr.common_open_switch_icon });
		this.switchOffRes = ta.getResourceId(0, R.drawable.switch_off);
		this.switchOnRes = ta.getResourceId(1, R.drawable.switch_on);
		ta.recycle();
	}

	private void bindListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Both the tapped group and the full list go to GroupsPhonesActivity; its changes
				// reach this screen through the fetch in onResume when the user returns.
				intent.putExtra(groupDetailExtra, groups.get(position));
				intent.putExtra(groupListExtra, groups);
				intent.setClass(appContext, GroupsPhonesActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				View.OnClickListener confirmLs = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion is saveGroup with operation 3; for that operation the command
						// is built from the group name alone, so the empty old name, 0 to 24 hours
						// and week value are fixed arguments only.
						saveGroup(appContext, 1,
								3, "",
								groups.get(position).title, 0, 24,
								1234567, new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										// The row is removed only after the server reports state
										// 1; position is the one captured when the long press
										// happened.
										if (msg.what == 1) {
											groups.remove(position);
											DialogHelper.dismiss();
											refreshGroupView();
										}
									}
								});
					}
				};

				View.OnClickListener cancelLs = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
					}
				};

				DialogHelper.showConfirmDialog(GroupsSetActivity.this,
						getResources().getString(R.string.del_group),
						R.string.confirm_del_group, confirmLs, cancelLs);
				// Returning true consumes the long press, so the item-click listener does not also
				// open the phones screen.
				return true;
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** dialog **/
				DialogHelper.showCustomDialog(appContext,
						getString(R.string.add_antiharassment_group_title), dialogView , new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// confirm button implement
								final String groupName = groupNameEt.getText()
										.toString();
								// Checks run in order: name format, empty or blank name (shown as
								// a hint, not a toast), duplicate name, no weekday selected, empty
								// start or end hour; the first failure returns and leaves the
								// dialog open.
								if(!FormatUtils.getInstance().isWord(groupName)){
									Toast.makeText(
											appContext,
											appContext.getString(R.string.input_name_format_error),
											Toast.LENGTH_SHORT).show();
									return;
								}

								// 设置号码组名称
								if (TextUtils.isEmpty(groupName)
										|| TextUtils.isEmpty(groupName.trim())) {
									groupNameEt
											.setHint(R.string.groups_name_not_be_null);
									return;
								}
								// Exact, case-sensitive title match against groups already in the
								// list.
								if (containsGroup(groupName)) {
									ToastUtils
											.showToastWithDuration(
													appContext,
													R.string.groups_has_exits,
													Toast.LENGTH_SHORT);
									return;
								}

								// 设置星期
								final int selectedDays = weekPicker.getWeekDays();
								if (selectedDays == 0) {
									ToastUtils
											.showToastWithDuration(
													appContext,
													R.string.groups_day_not_null,
													Toast.LENGTH_SHORT);
									return;
								}
								// 设置时间
								if (startTimeEt.getText().toString()
										.equals("")
										|| endTimeEt.getText().toString()
												.equals("")) {
									ToastUtils
											.showToastWithDuration(
													appContext,
													R.string.groups_time_not_null,
													Toast.LENGTH_SHORT);
									return;
								}
								// Both fields were checked for empty text above; the watchers
								// below reset values over 24 back to 24.
								final int startHour = Integer.parseInt(startTimeEt
										.getText().toString());
								final int endHour = Integer.parseInt(endTimeEt
										.getText().toString());
								// Operation 1 adds a group; the old name is empty because nothing
								// is being renamed.
								saveGroup(appContext,
										1,
										1, "",
										groupName, startHour, endHour,
										selectedDays, new Handler() {
											public void handleMessage(
													android.os.Message msg) {
												super.handleMessage(msg);
												if (msg.what == 1) {
													// Builds the new row locally with an empty phone
													// list and switches set to 0, so it shows as off
													// with a count of zero until the next fetch replaces
													// it.
													ArrayList items = new ArrayList();
													AppConfigration appconfig = new AppConfigration();
													AppConfigration.JsonWhiteList item = appconfig.new JsonWhiteList(
															groupName,
															startHour,
															endHour,
															selectedDays, 0,
															items);
													groups.add(item);

													DialogHelper.dismiss();
													refreshGroupView();
												}
											};
										});
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogHelper.dismiss();
							}
						});
			}
		});

		/**
		 * 控制号码群组输入框字数
		 */
		groupNameEt.addTextChangedListener(new MaxLengthTextWatcher(10,
				groupNameEt, appContext));

		startTimeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// start is the index where the edit began, so this branch runs only when typing at
				// the third character or later, where a value above 24 can appear.
				if (start > 1) {
					int inputoff = Integer.parseInt(s.toString());
					if (inputoff > 24) {
						s = String.valueOf(24);
						startTimeEt.setText(s);
					} else if (inputoff < 0) {
						String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// A non-numeric value leaves num at 0, so it is never clamped here.
				if (s != null && !s.equals("")) {
					int num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}
					if (num > 24) {
						Toast.makeText(
								appContext,
								appContext
										.getString(R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						// setText fires this watcher again with "24", which is not above 24, so
						// the reset stops after one pass; for example, typing "30" shows the toast
						// and leaves "24".
						startTimeEt.setText(String.valueOf(24));
					}
				}

			}
		});

		endTimeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same clamping as the start-hour field, applied to the end hour.
				if (start > 1) {
					int inputoff = Integer.parseInt(s.toString());
					if (inputoff > 24) {
						s = String.valueOf(24);
						endTimeEt.setText(s);
					} else if (inputoff < 0) {
						String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s != null && !s.equals("")) {
					int num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}
					// Same reset as for the start hour: for example, "25" becomes "24" and the
					// toast is shown once.
					if (num > 24) {
						Toast.makeText(
								appContext,
								appContext
										.getString(R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						endTimeEt.setText(String.valueOf(24));
					}
				}

			}
		});

	}

	private void setupAdapter() {
		// The adapter gets the activity's own list instance; see the note on the groups field.
		adapter = new GroupAdapter(appContext, groups);
		listView.setAdapter(adapter);
		// Called here so the add button has the correct state before the first fetch finishes.
		updateAddButton();
	}

	/**
	 * Every local change to groups must go through here so both the rows and the add button limit
	 * are refreshed.
	 */
	private void refreshGroupView() {
		adapter.notifyDataSetChanged();
		updateAddButton();
	}

	private void updateAddButton() {
		// The limit is three groups: with 3 or more the button turns grey and cannot be clicked;
		// after a delete leaves 2 it is enabled again with its original colors.
		if (groups != null && groups.size() >= 3) {
			addButton.setText(R.string.add_group_limit_text);
			addButton.setTextColor(getResources().getColor(R.color.grey));
			addButton.setEnabled(false);
			addButton.setClickable(false);
		} else {
			addButton.setText(R.string.add_group);
			addButton.setTextColor(addButtonTextColors);
			addButton.setEnabled(true);
			addButton.setClickable(true);
		}
	}

	private void initPlaceholder() {

	}

	private void refreshGroups() {
		requestGroupList();
	}

	/**
	 * 号码管理组列表
	 * 
	 */
	private void requestGroupList() {

		// Without Wi-Fi or mobile data a toast is shown and nothing is sent, so the list keeps its
		// current contents.
		NetworkStatus network = new NetworkStatus(appContext);
		if (!network.isWifiConnected() && !network.isMobileConnected()) {
			ToastUtils.showToastWithDuration(appContext,
					getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}
		// The request carries only module and command ids; the packet body is an empty string.
		final RequestInfo requestInfo = new RequestInfo(appContext,
				ProtocolConstants.ModuleType.CARE,
				ProtocolConstants.Command.CARE_ANTIHARASSMENT_LIST_INQUIRE);
		MessagePacket packet = new MessagePacket("", requestInfo);
		byte[] packet_data = packet.newWriter().toByteArray();
		final ByteArrayEntity entity = new ByteArrayEntity(packet_data);

		HttpHelper.post(appContext,
				appContext.getResources().getString(R.string.url_care_manager),
				entity, null, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final String content) {

						// An empty response body is ignored with no toast, and the list stays as
						// it was.
						if (!TextUtils.isEmpty(content)) {
							try {
								QueryAntiHarassmentListResponse resp = GsonHelper
										.fromJson(content,
												QueryAntiHarassmentListResponse.class);
								int state = resp.getState();

								if (state == 1) {
									// Copied first and then put into the same groups instance with
									// clear and addAll, which keeps the adapter's reference valid.
									List<AppConfigration.JsonWhiteList> items = new ArrayList<AppConfigration.JsonWhiteList>(
											resp.getItems());
									groups.clear();
									groups.addAll(items);
									refreshGroupView();
								} else {
									ErrorCodeHandler.showErrorToast(appContext,
											TAG, state);
								}
							} catch (Exception e) {
								// A parse failure is reported with the fixed code -555, the same
								// code used for a transport failure below.
								e.printStackTrace();
								ErrorCodeHandler.showErrorToast(appContext,
										TAG, -555);
							}
						}
					}

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final String error_content,
							final Throwable e) {

						ErrorCodeHandler.showErrorToast(appContext, TAG,
								-555);
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume also brings in changes made in GroupsPhonesActivity after
		// returning from it.
		refreshGroups();
	}

	/**
	 * Caches the four row views in each recycled row's tag so getView skips findViewById on reuse.
	 */
	private static final class GroupViewHolder {
		ImageView headImage;
		TextView titleText;
		TextView msgText;
		ImageView operationImage;
	}

	/**
	 * An inner, non-static class: getView uses the activity's resources, string lookups, icon ids
	 * and refreshGroupView.
	 */
	public class GroupAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<AppConfigration.JsonWhiteList> groups;

		public GroupAdapter(
				Context appContext,
				ArrayList<AppConfigration.JsonWhiteList> groups) {
			inflater = LayoutInflater.from(appContext);
			this.groups = groups;

		}

		@Override
		public int getCount() {

			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only if the list is null; an out-of-range position still throws from
			// ArrayList.get.
			return groups != null ? groups.get(position) : null;
		}

		@Override
		public long getItemId(int id) {
			// The row id is simply its position.
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			GroupViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = inflater
						.inflate(R.layout.common_list_item, arg2, false);
				holder.headImage = ((ImageView) convertView
						.findViewById(R.id.common_head_img));
				holder.titleText = ((TextView) convertView
						.findViewById(R.id.common_title_tv));
				holder.msgText = ((TextView) convertView
						.findViewById(R.id.common_msg_tv));
				holder.operationImage = ((ImageView) convertView
						.findViewById(R.id.common_operation_img));
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			String name = groups.get(position).title;
			holder.titleText.setText(name);
			// The row subtitle is the number of phones in the group followed by a localized
			// suffix.
			String msg = String.valueOf(groups.get(position).phoneItems
					.size()) + getString(R.string.number_phone);
			holder.msgText.setText(msg);

			final int opearationRes;
			// switches == 1 means the group is on: highlighted icon and dark title; any other
			// value gets the grey icon, grey text and the off switch.
			if (groups.get(position).switches == 1) {
				holder.headImage
						.setBackgroundResource(groupIconHighlightRes);
				holder.titleText.setTextColor(getResources().getColor(
						R.color.app_main_color_dark));
				holder.msgText.setTextColor(getResources().getColor(
						R.color.app_text_hint_color));
				opearationRes = switchOnRes;
			} else {
				holder.headImage.setBackgroundResource(groupIconGrayRes);
				holder.titleText.setTextColor(getResources().getColor(
						R.color.grey));
				holder.msgText.setTextColor(getResources().getColor(
						R.color.grey));
				opearationRes = switchOffRes;
			}

			holder.operationImage.setBackgroundResource(opearationRes);

			// The listener is set again on every bind so a recycled row always acts on its current
			// position.
			holder.operationImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends operation 2 when the group is on now and 1 when it is off, following
					// the javadoc of switchAntiHarassment.
					switchAntiHarassment(appContext,
							2, groups.get(position)
									.switches == 1 ? 2
									: 1, groups.get(
									position).title, new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.what == 1) {
										// Flips the local flag only after success; for example, a
										// group with switches 1 becomes 0 and is then drawn grey.
										if (groups.get(position).switches == 1) {
											groups.get(position).switches = 0;
										} else {
											groups.get(position).switches = 1;
										}
									}
									// This runs for any message; the shown helper only sends one
									// when the server state is 1.
									refreshGroupView();
								}
							});
				}
			});

			return convertView;
		}

	}

	/**
	 * 开关号码组
	 * 
	 * @param title
	 *            号码组名称
	 * @param operation
	 *            关闭：2，开启 ：1
	 */
	public static void switchAntiHarassment(final Context context, int cmd_type,
			int operation, final String title, final Handler handler) {
		// The network check comes first, then the device-config check, and only then is the
		// request posted; either failed check returns with a toast and the handler gets nothing.
		NetworkStatus network = new NetworkStatus(context);
		if (!network.isWifiConnected() && !network.isMobileConnected()) {
			ToastUtils.showToastWithDuration(context,
					context.getString(R.string.network_exception),
					Toast.LENGTH_SHORT);
			return;
		}

		RequestInfo requestInfo = new RequestInfo(context,
				ProtocolConstants.ModuleType.CARE,
				ProtocolConstants.Command.CARE_ANTIHARASSMENT_SWITCH);

		DeviceRequest switchDevice = new DeviceRequest(
				requestInfo, cmd_type, operation, title);
		// When the stored device config has fsy equal to 0, the request is built but never sent,
		// and a long toast is shown instead.
		if (GalbsAllData.getHdConfig() != null
				&& GalbsAllData.getHdConfig().fsy == 0) {
			Toast.makeText(context, R.string.no_support_fsr,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The command text follows the operation: 1 builds a fetch command, 2 a delete command,
		// and any other value falls back to a fetch command.
		new GAlHttp(context.getString(R.string.url_care_manager),
				switchDevice).post(
				context,
				operation == 1 ? CommandBuilder
						.buildFetchCommand(title)
						: operation == 2 ? CommandBuilder
								.buildDeleteCommand(title) : CommandBuilder.buildFetchCommand(title),
				new GAlHttp.ResultCallback() {

					@Override
					public void onSuccess2(String content) {

						// An empty response is ignored with no toast and no message to the
						// handler.
						if (!TextUtils.isEmpty(content)) {
							try {
								SwitchAntiHarassmentResp resp = GsonHelper
										.fromJson(content,
												SwitchAntiHarassmentResp.class);
								int state = resp.getState();

								if (state == 1) {

									// The message carries only the state in what, so callers test
									// msg.what == 1 and receive no response data.
									Message msg = new Message();
									msg.what = state;
									handler.sendMessage(msg);

								} else {
									ErrorCodeHandler.showErrorToast(context,
											TAG, state);
								}
							} catch (Exception e) {
								// Unlike saveGroup, a parse failure here only prints the stack
								// trace and shows no toast.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure2(int statusCode, Header[] headers,
							String content, Throwable error) {
						// A transport failure shows the fixed code -555 and sends no message to
						// the handler.
						ErrorCodeHandler.showErrorToast(context, TAG,
								-555);
					}

				});
	}

	/**
	 * 设置号码组
	 * 
	 * @param oldGroupName
	 *            原群组名称
	 * @param groupName
	 *            群组名称
	 * @param operation
	 *            类型 1：新增 2：编辑 3：删除
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param week
	 *            星期
	 */
	public static void saveGroup(final Context context, int cmd_type,
			int operation, String oldGroupName, String groupName,
			int startTime, int endTime, int week, final Handler handler) {

		// Uses the same order of checks as switchAntiHarassment: network, then device config, then
		// the post.
		NetworkStatus network = new NetworkStatus(context);
		if (!network.isWifiConnected() && !network.isMobileConnected()) {
			ToastUtils.showToastWithDuration(context,
					context.getString(R.string.network_exception),
					Toast.LENGTH_SHORT);
			return;
		}

		RequestInfo requestInfo = new RequestInfo(context,
				ProtocolConstants.ModuleType.CARE,
				ProtocolConstants.Command.CARE_ANTIHARASSMENT_GROUP_SET);

		// All arguments go into the request object whatever the operation; the operation only
		// changes which command text goes with it.
		SaveGroupRequest saveDevice = new SaveGroupRequest(
				requestInfo, cmd_type, operation, oldGroupName,
				groupName, startTime, endTime, week);

		if (GalbsAllData.getHdConfig() != null
				&& GalbsAllData.getHdConfig().fsy == 0) {
			Toast.makeText(context, R.string.no_support_fsr,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Command text by operation: 1 builds an add command with start, end and week as strings,
		// 2 an edit command that also takes the old name, 3 a command from the new name alone, and
		// any other value falls back to the edit command. For example, an add with hours 8 to 18
		// passes "8" and "18".
		new GAlHttp(context.getString(R.string.url_care_manager),
				saveDevice).post(
				context,
				operation == 1 ? CommandBuilder
						.buildGroupAddCommand(groupName, String.valueOf(startTime),
								String.valueOf(endTime), String.valueOf(week))
						: operation == 2 ? CommandBuilder
								.editGroupCommand(oldGroupName, groupName,
										String.valueOf(startTime),
										String.valueOf(endTime),
										String.valueOf(week))
								: operation == 3 ? CommandBuilder
										.buildGroupNameCommand(groupName)
										: CommandBuilder.editGroupCommand(oldGroupName,
												groupName,
												String.valueOf(startTime),
												String.valueOf(endTime),
												String.valueOf(week)),
				new GAlHttp.ResultCallback() {

					@Override
					public void onSuccess2(String content) {

						// Unlike switchAntiHarassment, empty content is not checked first. A parse
						// failure is caught and reported with a toast, and the handler gets no message.
						try {
							SwitchAntiHarassmentResp resp = GsonHelper
									.fromJson(content,
											SwitchAntiHarassmentResp.class);
							int state = resp.getState();

							// Only state 1 reaches the handler; every other state is shown as an
							// error toast, so the caller's list is left unchanged.
							if (state == 1) {

								Message msg = new Message();
								msg.what = state;
								handler.sendMessage(msg);

							} else {
								ErrorCodeHandler.showErrorToast(context, TAG,
										state);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ErrorCodeHandler.showErrorToast(context, TAG,
									-555);
						}
					}

					@Override
					public void onFailure2(int statusCode, Header[] headers,
							String content, Throwable error) {
						// Same failure path as in switchAntiHarassment: a fixed -555 toast and no
						// handler message.
						ErrorCodeHandler.showErrorToast(context, TAG,
								-555);
					}

				});

	}

	/**
	 * Returns false when the list is null or empty; otherwise it stops at the first title that
	 * matches exactly.
	 */
	private boolean containsGroup(String title) {
		boolean flag = false;
		if (groups == null) {
			return flag;
		}
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getTitle().equals(title)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
