/*
 * Shows the phone numbers of one anti-harassment group and lets the user edit the group's name,
 * days and hours, open a number for modification, add a number, or delete one. The group and the
 * full group list come from the intent. onCreate resolves icons, creates the handler, inflates
 * views, binds listeners, reads the extras and fills the views; fillViews must come after
 * readIntentExtras because it reads whiteList. Server calls for numbers go through
 * requestPhoneOperation, which posts a command and sends what 1 to a Handler on success. The
 * public static handler applies add (what 1) and update (what 2) messages to whiteList.phoneItems
 * before refreshPhones redraws. PhoneListAdapter holds the same whiteList object, so in-place
 * changes appear once it is notified.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.AccountRequest;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.SwitchAntiHarassmentResp;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ListViewUtils;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.WeekDaysView;

import java.util.ArrayList;

import org.apache.http.Header;

public class GroupsPhonesActivity extends BaseSwipeBackActivity {
	/**
	 * Created in initHandler on every onCreate, so it points at the most recently created
	 * instance; it reads the extras "phone", "phoneName" and "oldPhone" from incoming messages.
	 */
	public static Handler handler;
	private ListView phoneList;
	private Button addButton;

	private static String TAG = "GroupsPhonesActivity";

	/**
	 * Set to this in onCreate and used by the listeners, watchers and adapter wherever a Context
	 * is needed.
	 */
	private static Context activityContext;

	/**
	 * Group being displayed; the adapter renders its phoneItems, and the edit dialog compares its
	 * fields against this group's title, day, beginTime and endTime.
	 */
	private AppConfigration.JsonWhiteList whiteList;
	/**
	 * Full group list, only forwarded to the add-phone screen.
	 */
	private ArrayList<AppConfigration.JsonWhiteList> whiteLists;

	private EditText nameEdit;
	private WeekDaysView weekView;

	private EditText startTimeEdit;
	private EditText endTimeEdit;

	/**
	 * Inflated once and reused by every opening of the edit dialog, so its fields keep whatever
	 * the user typed between openings.
	 */
	private View dialogView;

	/**
	 * Drawable ids resolved from theme attributes in readStyleIcons, each with a fixed fallback
	 * drawable.
	 */
	private int openIconRes;
	private int closeIconRes;
	private int deleteIconRes;

	private PhoneListAdapter phoneAdapter;

	/**
	 * Checks connectivity first, then the hardware config, then posts a command to the care
	 * manager URL. A response whose state is 1 is sent on as an empty Message with what 1. Any
	 * other state shows an error toast, and a transport failure shows the toast for code -555. A
	 * parse exception is only printed, and no message is sent. The handler parameter, not the
	 * static field, receives the result.
	 */
	public static void requestPhoneOperation(final Context context,
			int appId, int ops, String group, String group_new, String phone,
			String name, final Handler handler) {
		NetworkStatus mNetworkStatus = new NetworkStatus(context);
		if (!mNetworkStatus.isMobileConnected()
				&& !mNetworkStatus.isWifiConnected()) {
			ToastUtils.showToastWithDuration(context,
					context.getString(R.string.network_exception),
					Toast.LENGTH_SHORT);
			return;
		}

		RequestInfo requestInfo = new RequestInfo(context,
				ProtocolConstants.ModuleType.CARE,
				ProtocolConstants.Command.CARE_ANTIHARASSMENT_CONTACTER);
		AccountRequest request = new AccountRequest(requestInfo, appId, ops,
				group, group_new, phone, name);
		// A hardware config with fsy 0 stops the request with a toast; when no config is loaded
		// the request goes ahead.
		if (GalbsAllData.getHdConfig() != null) {
			if (GalbsAllData.getHdConfig().fsy == 0) {
				Toast.makeText(context, R.string.no_support_fsr,
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		GAlHttp sh = new GAlHttp(
				context.getString(R.string.url_care_manager), request);

		// ops: 1 add, 2 update, 3 delete
		String cmd = "";
		// ops 1 builds an add command and ops 3 a sync command from group and phone; ops 2 and any
		// other value build an update command using group_new. The delete button in the adapter
		// passes ops 3.
		if (ops == 1) {
			cmd = CommandBuilder.buildPhoneAddCommand(group, phone);
		} else if (ops == 2) {
			cmd = CommandBuilder.buildPhoneUpdateCommand(group, group_new, phone);
		} else if (ops == 3) {
			cmd = CommandBuilder.buildPhoneSyncCommand(group, phone);
		} else {
			cmd = CommandBuilder.buildPhoneUpdateCommand(group, group_new, phone);
		}

		sh.post(context, cmd, new GAlHttp.ResultCallback() {
			@Override
			public void onSuccess2(String obj) {
				try {
					SwitchAntiHarassmentResp switchAntiHarassmentResp = GsonHelper
							.fromJson(obj, SwitchAntiHarassmentResp.class);
					int status = switchAntiHarassmentResp.getState();
					if (status == 1) {
						// Only what is set, with no extras, so a receiver must already know which
						// number it acted on; the delete handler relies on its captured row
						// position.
						Message message = new Message();
						message.what = status;
						handler.sendMessage(message);
					} else {
						ErrorCodeHandler.showErrorToast(context, TAG, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure2(int statusCode, Header[] headers,
					String errString, Throwable e) {
				ErrorCodeHandler.showErrorToast(context, TAG, -555);
			}
		});

	}

	/**
	 * Case 1 appends a new entry built from "phoneName" and "phone". Case 2 scans every item and
	 * overwrites phone and name on each item whose phone equals "oldPhone", so duplicate numbers
	 * all change. Other what values are ignored.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String phone = msg.getData().getString("phone");
					String phoneName = msg.getData().getString("phoneName");
					AppConfigration appConfigration = new AppConfigration();
					// WhiteListPhones is an inner class of AppConfigration, so a throwaway outer
					// instance is needed to construct it.
					AppConfigration.WhiteListPhones phoneItem = appConfigration.new WhiteListPhones(
							phoneName, phone);
					GroupsPhonesActivity.this.whiteList.phoneItems
							.add(phoneItem);
					refreshPhones();
					break;
				case 2:
					String nPhone = msg.getData().getString("phone");
					String oldPhone = msg.getData().getString("oldPhone");
					String newphoneName = msg.getData().getString("phoneName");
					for (int i = 0; i < GroupsPhonesActivity.this.whiteList.phoneItems
							.size(); i++) {
						if (oldPhone
								.equals(GroupsPhonesActivity.this.whiteList.phoneItems
										.get(i).phone)) {
							GroupsPhonesActivity.this.whiteList.phoneItems
									.get(i).setPhone(nPhone);
							GroupsPhonesActivity.this.whiteList.phoneItems
									.get(i).setName(newphoneName);
						}
					}
					refreshPhones();
					break;
				}
			}

		};

	}

	private void initViews() {
		phoneList = (ListView) findViewById(R.id.phone_list);
		addButton = (Button) findViewById(R.id.phone_add_btn);

		// Inflated without a parent because the view is handed to DialogHelper rather than
		// attached to this layout.
		dialogView = View.inflate(this, R.layout.dialog_group_set, null);
		nameEdit = (EditText) dialogView
				.findViewById(R.id.dialog_mic_input_name_et);
		weekView = new WeekDaysView(
				dialogView.findViewById(R.id.dialog_micas_week_view));
		startTimeEdit = (EditText) dialogView.findViewById(R.id.ET_start_time);
		endTimeEdit = (EditText) dialogView.findViewById(R.id.ET_end_time);

	}

	private void bindListeners() {

		// The edit dialog checks, in order, that the name is non-blank (otherwise it sets a hint),
		// that at least one weekday is selected, and that both time fields are non-empty. It then
		// rejects a save whose four values all equal the current group. Otherwise it calls
		// GroupsSetActivity.saveGroup and closes this screen once the save reports what 1.
		operationText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.showViewDialog(
						activityContext,
						getString(R.string.modify_antiharassment_group_title),
						dialogView, new View.OnClickListener() {
							@Override
							public void onClick(View view1) {

								String name = nameEdit.getText().toString();
								if (!TextUtils.isEmpty(name)
										&& !TextUtils.isEmpty(name.trim())) {
									int days = weekView.getWeekDays();
									if (days == 0) {
										ToastUtils
												.showToastWithDuration(
														activityContext,
														R.string.groups_day_not_null,
														Toast.LENGTH_SHORT);
									} else if (!startTimeEdit.getText()
											.toString().equals("")
											&& !endTimeEdit.getText()
													.toString().equals("")) {
										// Both fields are known to be non-empty here; the text
										// watchers below replace values above 24 with 24.
										int startTime = Integer
												.parseInt(startTimeEdit
														.getText().toString());
										int endTime = Integer
												.parseInt(endTimeEdit.getText()
														.toString());
										if (whiteList.getTitle().equals(name)
												&& whiteList.getDay() == days
												&& whiteList.getBeginTime() == startTime
												&& whiteList.getEndTime() == endTime) {
											ToastUtils
													.showToastWithDuration(
															activityContext,
															R.string.groups_modify_nothing,
															Toast.LENGTH_SHORT);
										} else {
											String newName;
											// An unchanged name is sent as an empty new name. For
											// example, title "Home", typed name "Home" and changed
											// days give newName "" while whiteList.title still
											// identifies the group.
											if (name.equals(whiteList.title)) {
												newName = "";
											} else {
												newName = name;
											}
											GroupsSetActivity
													.saveGroup(
															activityContext,
															1,
															2,
															whiteList.title,
															newName,
															startTime,
															endTime,
															days,
															new Handler() {
																@Override
																public void handleMessage(
																		Message msg) {
																	super.handleMessage(msg);
																	if (msg.what == 1) {
																		DialogHelper
																				.dismissDialog();
																		GroupsPhonesActivity.this
																				.finish();
																	}
																}
															});
										}
									} else {
										ToastUtils
												.showToastWithDuration(
														activityContext,
														R.string.groups_time_not_null,
														Toast.LENGTH_SHORT);
									}
								} else {
									nameEdit.setHint(R.string.groups_name_not_be_null);
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								DialogHelper.dismissDialog();
							}
						});
			}
		});
		// Opens the modify screen with the whole group plus the tapped item, chosen by list
		// position.
		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra(GroupsSetActivity.groupDetailExtra, whiteList);
				intent.putExtra(GroupsSetActivity.phoneDetailExtra,
						whiteList.phoneItems.get(position));
				intent.setClass(activityContext,
						ActivityModifyAntiHarassmentGroupPhone.class);
				activityContext.startActivity(intent);
			}
		});

		// The add screen receives the group list as well as the current group.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra(GroupsSetActivity.groupDetailExtra, whiteList);
				intent.putExtra(GroupsSetActivity.groupListExtra, whiteLists);
				intent.setClass(activityContext,
						ActivityAddAntiHarassmentGroupPhone.class);
				activityContext.startActivity(intent);
			}
		});
		// Limits the group name field to 10 through MaxLengthTextWatcher.
		nameEdit.addTextChangedListener(new MaxLengthTextWatcher(10, nameEdit,
				activityContext));
		// onTextChanged acts only when the edit starts past index 1, parses the whole text, and
		// replaces values above 24 with "24". afterTextChanged treats unparsable text as 0. It
		// shows a toast and sets "24" when the value exceeds 24. For example, typing "30" ends as
		// "24" with a toast. The setText call re-enters these watchers, but "24" is not above 24,
		// so the re-entry stops there.
		startTimeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int integer = Integer.parseInt(s.toString());
					String str = null;
					if (integer > 24) {
						str = String.valueOf(24);
						startTimeEdit.setText(str);
					} else if (integer < 0) {
						str = String.valueOf(0);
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
					int integer = 0;
					try {
						integer = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if (integer > 24) {
						Toast.makeText(activityContext,
								activityContext.getString(R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						startTimeEdit.setText(String.valueOf(24));
					}
				}
			}
		});
		// Same limiting as the start-time field, applied to the end-time field.
		endTimeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int integer = Integer.parseInt(s.toString());
					String str = null;
					if (integer > 24) {
						str = String.valueOf(24);
						endTimeEdit.setText(str);
					} else if (integer < 0) {
						str = String.valueOf(0);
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
					int integer = 0;
					try {
						integer = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}
					if (integer > 24) {
						Toast.makeText(activityContext,
								activityContext.getString(R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						endTimeEdit.setText(String.valueOf(24));
					}
				}
			}
		});
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		whiteList = (AppConfigration.JsonWhiteList) intent
				.getSerializableExtra(GroupsSetActivity.groupDetailExtra);
		// Unchecked cast of the serializable extra to a list of groups.
		whiteLists = (ArrayList<AppConfigration.JsonWhiteList>) intent
				.getSerializableExtra(GroupsSetActivity.groupListExtra);
	}

	/**
	 * Looks up three theme attributes in one TypedArray, then recycles it once the ids are copied
	 * out.
	 */
	private void readStyleIcons() {
		TypedArray a = obtainStyledAttributes(new int[] {
				R.attr.call_center_personal_open_icon,
				R.attr.call_center_personal_close_icon,
				R.attr.call_center_delete_icon });
		openIconRes = a.getResourceId(0, R.drawable.contact_light);
		closeIconRes = a.getResourceId(1, R.drawable.contact_gray);
		deleteIconRes = a.getResourceId(2, R.drawable.del_icon_normal);
		a.recycle();
	}

	/**
	 * Sets up the title-bar edit action, binds the adapter, sizes the list, sets the add button
	 * state, and presets the dialog fields from the group. Because of the preset, an unchanged
	 * dialog hits the "nothing modified" branch.
	 */
	private void fillViews() {
		operationText.setText(R.string.edit);
		operationText.setTextSize(18);
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.white);
		operationText.setTextColor(csl);

		phoneAdapter = new PhoneListAdapter(activityContext, whiteList);
		phoneList.setAdapter(phoneAdapter);
		ListViewUtils.setListViewHeight(activityContext, phoneList); // 列表重设大小
		updateAddButton();

		nameEdit.setText(whiteList.getTitle());
		weekView.setSelectedDays(this.whiteList.day);
		startTimeEdit.setText(String.valueOf(this.whiteList.beginTime));
		endTimeEdit.setText(String.valueOf(this.whiteList.endTime));
	}

	/**
	 * Resizes the list, notifies the adapter and updates the add button; runs after every change
	 * to phoneItems.
	 */
	private void refreshPhones() {
		ListViewUtils.setListViewHeight(activityContext, phoneList);
		phoneAdapter.notifyDataSetChanged();
		updateAddButton();
	}

	/**
	 * Allows at most 10 numbers: with 9 items the button stays enabled, and with 10 it is disabled
	 * and shows the limit text.
	 */
	private void updateAddButton() {
		if (whiteList.getPhoneItems().size() < 10) {
			addButton.setText(R.string.add_phone);
			addButton.setEnabled(true);
			addButton.setClickable(true);

		} else {
			addButton.setText(R.string.add_phone_limit_text);
			addButton.setEnabled(false);
			addButton.setClickable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_phones_activity);
		// Assigned before the init calls because listeners, watchers and the adapter use
		// activityContext.
		activityContext = this;

		readStyleIcons();
		initHandler();
		initViews();
		bindListeners();
		readIntentExtras();
		fillViews();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// /////////////////////////////////////////////////// InnerClass
	public class PhoneListAdapter extends BaseAdapter {

		/**
		 * References the same group object as the activity, so removals and edits made elsewhere
		 * show after notifyDataSetChanged.
		 */
		private LayoutInflater inflater;
		private AppConfigration.JsonWhiteList whiteList;

		public PhoneListAdapter(Context c, AppConfigration.JsonWhiteList wL) {
			inflater = LayoutInflater.from(c);
			whiteList = wL;
		}

		@Override
		public int getCount() {
			// One row per phone item.
			return whiteList.phoneItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only when no group is set.
			return whiteList != null ? whiteList.phoneItems.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they shift after a removal.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row through its tagged holder and inflates plus tags a new row
			// only when convertView is null.
			PhoneItemViewHolder holder = null;
			if (convertView == null) {
				holder = new PhoneItemViewHolder();

				convertView = inflater.inflate(R.layout.common_list_item, parent, false);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.common_head_img);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.common_title_tv);
				holder.msgView = (TextView) convertView
						.findViewById(R.id.common_msg_tv);
				holder.operationView = (ImageView) convertView
						.findViewById(R.id.common_operation_img);
				convertView.setTag(holder);
			} else {
				holder = (PhoneItemViewHolder) convertView.getTag();
			}

			// The group's switch flag sets the icon and title colour for every row alike: 1 uses
			// the open icon and dark main colour, and anything else uses the closed icon and hint
			// colour.
			if (whiteList.getSwitches() == 1) {
				holder.iconView.setBackgroundResource(openIconRes);
				holder.titleView.setTextColor(GroupsPhonesActivity.this
						.getResources().getColor(R.color.app_main_color_dark));
			} else {
				holder.iconView.setBackgroundResource(closeIconRes);
				holder.titleView.setTextColor(GroupsPhonesActivity.this
						.getResources().getColor(R.color.app_text_hint_color));
			}

			holder.titleView.setText(whiteList.phoneItems.get(position).name);
			holder.msgView.setText(whiteList.phoneItems.get(position).phone);

			holder.operationView.setBackgroundResource(deleteIconRes);
			// The delete icon asks for confirmation, then sends ops 3 with appId 2, the group
			// title, an empty new group, and this row's phone and name.
			holder.operationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogHelper.showConfirmDialog(GroupsPhonesActivity.this,
							getResources()
									.getString(R.string.del_group_phone),
							R.string.confirm_del_contact,
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									requestPhoneOperation(
											activityContext,
											2,
											3,
											whiteList.title,
											"",
											whiteList.phoneItems.get(position).phone,
											whiteList.phoneItems.get(position).name,
											new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													super.handleMessage(msg);
													if (msg.what == 1) {
														// Removes by the position captured when the row was
														// bound, then dismisses the dialog and refreshes the
														// list and add button.
														whiteList.phoneItems
																.remove(position);
														DialogHelper.dismissDialog();
														refreshPhones();
													}
												}
											});
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									DialogHelper.dismissDialog();
								}
							});
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the four child views of a list row so getView skips findViewById on reused rows.
	 */
	private static final class PhoneItemViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView msgView;
		ImageView operationView;
	}

}
