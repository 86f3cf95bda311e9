/*
 * Shows the user's schedule list, with one-time entries (type 2) first and weekly recurring
 * entries (type 1) after them, and lets the user add, edit or remove entries. On each resume,
 * fetchSchedules posts an inquiry to the care server, and populateItems rebuilds scheduleItems
 * from the reply for the ScheduleAdapter to render. Adding goes through a popup menu and then an
 * input dialog whose text watchers clamp the hour, minute, month and day fields. A successful
 * ActivityOnceScheduleEdit.modifySchedule call inserts the new entry locally. Tapping a row opens
 * an edit activity, and onActivityResult applies the returned modify or delete to scheduleItems,
 * matching entries by title.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.calendar.CalendarUtil;
import com.quamevia.galbs2.request.AccountPacket;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.entity.InquirySDDataResp;
import com.quamevia.galbs2.entity.InquirySDDataResp.SDInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.WeekDaysView;
import com.quamevia.galbs2.view.adapter.ScheduleAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ScheduleFragment extends Fragment {
	/**
	 * Outcome of fetchSchedules: the parsed response on state 1, otherwise the HTTP status and a
	 * cause.
	 */
	public interface InquiryCallback {
		void onSuccess(InquirySDDataResp resp);

		void onFailure(int statusCode, Throwable error);
	}

	/**
	 * Static, so it needs only a Context and no fragment instance. It serializes an empty
	 * care-calendar inquiry and posts it to the care manager URL. The callback gets the response
	 * only when its state is 1. Any other state, a parse error or an HTTP failure ends in
	 * onFailure.
	 */
	public static void fetchSchedules(final Context context,
			final InquiryCallback callback) {

		final RequestInfo rInfo = new RequestInfo(context,
				ProtocolConstants.ModuleType.CARE,
				ProtocolConstants.Command.CARE_CALENdAR_INQUIRE);
		EmptyPacket pk = new EmptyPacket(rInfo);
		// EmptyPacket wraps just the RequestInfo, and its writer output becomes the raw POST body.
		byte[] body = pk.newWriter().toByteArray();
		ByteArrayEntity bae = new ByteArrayEntity(body);
		// No request params are passed; the reply is taken as text and parsed as JSON below.
		HttpHelper.post(context, context.getResources()
				.getString(R.string.url_care_manager), bae, null,
				new com.loopj.android.http.TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						callback.onFailure(statusCode, error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						// GsonHelper maps the JSON text onto InquirySDDataResp, whose state field
						// decides which callback runs.
						try {
							InquirySDDataResp resp = GsonHelper.fromJson(content,
									InquirySDDataResp.class);

							int ret = resp.getState();
							if (1 == ret) {
								callback.onSuccess(resp);
							} else {
								// For a non-1 state the callback gets an Exception with no
								// message, while the state code itself goes to ErrorCodeHandler
								// for the user-facing toast.
								callback.onFailure(statusCode,
										new Exception());
								ErrorCodeHandler
										.showErrorToast(context,
												"ScheduleFragment", ret);
							}
						} catch (Exception e) {
							// Any exception while parsing or reading the state lands here,
							// including one from a null result and one thrown by
							// callback.onSuccess itself, and is passed on as onFailure with the
							// same status code.
							callback.onFailure(statusCode, e);
						}
					}
				});
	}

	/**
	 * Request codes that onActivityResult uses to tell results of the one-time editor apart from
	 * results of the recurring editor.
	 */
	private static int onceRequestCode = 0;
	private static int periodRequestCode = 1;
	private Activity activity;
	private View rootView;
	private ScheduleAdapter scheduleAdapter;
	private Button addButton;
	/**
	 * Popup listing the add options, built once in setupPopupMenu and shown by the add button.
	 */
	private PopupWindow menuPopup;
	private ListView menuList;
	private View menuView;
	private String[] menuNames;
	private View onceScheduleView;
	/**
	 * Anchor view for the add popup, filled by ButterKnife.bind through the ViewBinder in
	 * onCreateView.
	 */
	@Bind(R.id.schedule_activity) View parent;
	private View periodScheduleView;

	/*
	 * Limits the input to 20 bytes in GB18030 encoding.
	 */
	public static InputFilter nameFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			try {
				// Counts bytes of the existing text plus the inserted text in GB18030, where ASCII
				// takes 1 byte and common CJK characters take 2. An 18-byte field plus two CJK
				// characters gives 22 > 20, so "" is returned and the whole insertion is dropped,
				// not truncated. A deletion (empty source over a non-empty range) also returns an
				// empty replacement, so the removal goes through.
				if (dest.toString().getBytes("GB18030").length
						+ source.toString().getBytes("GB18030").length > 20) {
					source = "";
				} else if (source.length() < 1 && dend - dstart >= 1) {
					source = "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If GB18030 is unavailable, the insertion in this call is rejected.
				source = "";
			}
			return source;
		}
	};

	// real data model
	private List<SDInfo> scheduleItems = new ArrayList<SDInfo>();

	// control parameters
	private int onceCount = 0;

	private ListView scheduleList;

	// add once schedule
	private EditText onceHourEdit = null;
	private EditText onceMinuteEdit = null;
	private EditText yearEdit = null;
	private EditText monthEdit = null;
	private EditText dayEdit = null;
	private EditText onceTitleEdit = null;

	// add period schedule
	private EditText periodHourEdit = null;
	private EditText periodMinuteEdit = null;
	private EditText periodTitleEdit = null;
	private WeekDaysView weekView = null;

	/**
	 * Called from onCreateView before ButterKnife.bind. It ties the list to scheduleItems through
	 * the adapter, so later changes to that list appear after notifyDataSetChanged. It also
	 * prepares the add popup before the add button can open it.
	 */
	private void initViews(View rootView) {
		// initialize adapter
		scheduleAdapter = new ScheduleAdapter(getActivity(), scheduleItems);
		scheduleList = (ListView) rootView.findViewById(R.id.schedule_list);
		scheduleList.setAdapter(scheduleAdapter);

		scheduleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// 获取最新的激活设备编号
				String account = SettingsStore.getInstance().getAccount();
				// Activation is read from SettingsStore on each tap rather than cached, so the
				// check reflects the stored state at that moment.
				boolean activeStatus = SettingsStore.getInstance()
						.isDeviceActivated(account);
				if (!activeStatus) {
					ToastUtils.showToast(activity, ""
							+ activity.getResources().getString(
									R.string.device_no_activate));
					return;
				}

				// The adapter reports view type 2 for one-time rows and 3 for recurring rows; any
				// other type does nothing.
				int sectionState = scheduleAdapter.getItemViewType(position);

				// Once operation
				if (2 == sectionState) {
					// Adapter positions run one ahead of scheduleItems for one-time rows and two
					// ahead for recurring rows, so position 1 maps to item 0. This relies on
					// one-time entries staying before recurring ones.
					SDInfo data = scheduleItems.get(position - 1);

					// Pass Schedule Data
					Bundle mBundle = new Bundle();
					// The edit activity reads the tapped entry from the "ScheduleData" extra. Its
					// result comes back to onActivityResult under onceRequestCode.
					mBundle.putSerializable("ScheduleData", data);

					Intent intent = new Intent(getActivity(),
							ActivityOnceScheduleEdit.class);

					intent.putExtras(mBundle);
					startActivityForResult(intent, onceRequestCode);
				} else if (3 == sectionState) {
					// Period operation
					SDInfo data = scheduleItems.get(position - 2);

					// Pass Schedule Data
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("ScheduleData", data);

					Intent intent = new Intent(getActivity(),
							ActivityPeriodScheduleEdit.class);

					intent.putExtras(mBundle);
					// Results from the recurring editor return under periodRequestCode.
					startActivityForResult(intent, periodRequestCode);
				}
			}
		});

		setupPopupMenu();

		// add once/period schedule
		addButton = (Button) rootView.findViewById(R.id.BT_schedule_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 获取最新的激活设备编号
				String account = SettingsStore.getInstance().getAccount();
				// Same activation gate as a row tap, so no add dialog can open for an inactive
				// device.
				boolean activeStatus = SettingsStore.getInstance()
						.isDeviceActivated(account);
				if (!activeStatus) {
					ToastUtils.showToast(activity, ""
							+ activity.getResources().getString(
									R.string.device_no_activate));
					return;
				}

				// Can only add 6 schedules.
				if (scheduleItems.size() >= 6) {
					// The limit of 6 covers one-time and recurring entries together and is
					// enforced only here, before the menu opens.
					ToastUtils.showToast(
							activity,
							activity.getString(
									R.string.schedule_not_outnumber_6));
					return;
				}

				menuPopup.setAnimationStyle(R.style.MenuPopWin);
				// Shows the menu at the bottom of the window holding parent, offset 20 pixels from
				// the bottom edge.
				menuPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 20);
			}
		});

	}

	/**
	 * Rebuilds scheduleItems from a response: all one-time entries (type 2) first, then all
	 * recurring entries (type 1), each group keeping server order. Entries of any other type are
	 * dropped. A null response leaves the list empty with onceCount at 0.
	 */
	private void populateItems(InquirySDDataResp resp) {

		onceCount = 0;
		scheduleItems.clear();
		if (resp != null) {
			List<SDInfo> itemList = resp.getItems();
			List<SDInfo> onces = new ArrayList<SDInfo>();
			List<SDInfo> periods = new ArrayList<SDInfo>();

			// A single pass sorts items into the two groups by type before any time is converted.
			for (int i = 0; i < itemList.size(); i++) {
				if (1 == itemList.get(i).getType()) {
					periods.add(itemList.get(i));
				}

				if (2 == itemList.get(i).getType()) {
					onces.add(itemList.get(i));
				}
			}

			for (int i = 0; i < onces.size(); i++) {
				String timeUTC = onces.get(i).getTime();
				String timeLocal = DateTimeUtils
						.normalizeDateString(timeUTC);

				// The response's SDInfo objects are changed in place. One-time times go through
				// normalizeDateString and recurring times through toLocalHourMinute before they
				// are listed.
				onces.get(i).setTime(timeLocal);
				scheduleItems.add(onces.get(i));
			}

			for (int i = 0; i < periods.size(); i++) {
				String timeUTC = periods.get(i).getTime();
				String timeLocal = DateTimeUtils
						.toLocalHourMinute(timeUTC);

				periods.get(i).setTime(timeLocal);
				scheduleItems.add(periods.get(i));
			}

			// onceCount ends as the number of one-time entries kept.
			onceCount = onces.size();
		}

	}

	/**
	 * Binds the recurring dialog's fields to the members that isPeriodInputValid, getPeriodTime
	 * and getSelectedWeekDays read later. It must run on the freshly inflated view before the
	 * dialog is shown, since those readers use whichever view was bound last.
	 */
	private void setupPeriodDialog(View myView) {
		// limit title length
		periodTitleEdit = (EditText) myView.findViewById(R.id.ET_title);
		periodTitleEdit.setFilters(new InputFilter[] { nameFilter });

		// WeekDaysView wraps the day picker inside the dialog; getSelectedWeekDays reads its
		// selection.
		weekView = new WeekDaysView(myView.findViewById(R.id.dialog_micas_week_view));

		periodHourEdit = (EditText) myView
				.findViewById(R.id.ET_sechedule_hour);
		periodMinuteEdit = (EditText) myView
				.findViewById(R.id.ET_sechedule_minute);

		// limit hours
		periodHourEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is parsed here only when the edit starts at index 2 or later, that is,
				// when a third character is typed. For example, "12" followed by "9" gives 129,
				// which is replaced by "23" without a toast.
				if (start > 1) {
					int inputTime = Integer.parseInt(s.toString());
					if (inputTime > 23) {
						String msg = String.valueOf(23);
						periodHourEdit.setText(msg);
					} else if (inputTime < 0) {
						String msg = String.valueOf(0);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Parses the text after each change; unparsable text leaves the value at 0, so
				// nothing is clamped. For "25" the value exceeds 23, so a toast appears and the
				// field becomes "23".
				if (s != null && !s.equals("")) {
					int age = 0;
					try {
						age = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}

					if (age > 23) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(
										R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						// setText fires this watcher again, but "23" no longer exceeds the limit,
						// so the second pass changes nothing.
						periodHourEdit.setText(String.valueOf(23));
					}
				}

			}

		});

		// limit minutes
		periodMinuteEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int inputTime = Integer.parseInt(s.toString());
					if (inputTime > 59) {
						String msg = String.valueOf(59);
						periodMinuteEdit.setText(msg);
					} else if (inputTime < 0) {
						String msg = String.valueOf(0);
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
					int age = 0;
					try {
						age = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}

					// Same pattern as the hour field, with 59 as the bound: "75" shows a toast and
					// becomes "59".
					if (age > 59) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(
										R.string.minute_59_enough),
								Toast.LENGTH_SHORT).show();
						periodMinuteEdit.setText(String.valueOf(59));
					}
				}

			}

		});

	}

	/**
	 * Builds the add-menu popup once per view creation. Item 0 starts the one-time dialog and item
	 * 1 the recurring one, so the first two entries of R.array.schedule_menu_names must name those
	 * options in that order.
	 */
	private void setupPopupMenu() {
		menuNames = getResources().getStringArray(R.array.schedule_menu_names);

		// Inflated without a parent; the PopupWindow below sizes it with WRAP_CONTENT.
		menuView = getLayoutInflater(getArguments()).inflate(
				R.layout.menu_popup, null);

		menuList = (ListView) menuView.findViewById(R.id.menu_pop_lv);
		menuPopup = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);

		menuList.setAdapter(createMenuAdapter());

		menuList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only clicks coming from the menu ListView are acted on.
				switch (parent.getId()) {
				case R.id.menu_pop_lv:
					// add once schedule
					if (0 == position) {
						// A new dialog view is inflated on each choice and the once and date
						// fields are rebound to it, so values from an earlier dialog do not carry
						// over.
						onceScheduleView = View.inflate(activity,
								R.layout.view_add_once_schedule,
								null);
						// Both setups bind to the same view before DialogHelper.show, so
						// isOnceInputValid and getOnceDateTime read this dialog's fields.
						setupOnceDialog(onceScheduleView);
						setupDateDialog(onceScheduleView);

						DialogHelper
								.show(activity,
										getString(R.string.once_schedule_hint),
										onceScheduleView,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// This checks only that every field is non-empty;
												// ranges were already clamped by the watchers while
												// typing.
												if (isOnceInputValid()) {
													// build request info
													RequestInfo rInfo = new RequestInfo(
															activity,
															ProtocolConstants.ModuleType.CARE,
															ProtocolConstants.Command.CARE_CALENdAR_OPEN);

													final String title = onceTitleEdit
															.getText()
															.toString();
													// The title must also pass FormatUtils.isWord; on
													// failure a toast shows and the dialog stays open.
													if (!FormatUtils
															.getInstance()
															.isWord(title)) {
														Toast.makeText(
																activity,
																activity.getString(R.string.input_schedule_name_format_error),
																Toast.LENGTH_SHORT)
																.show();
														return;
													}

													// The one-time packet passes 2, the converted
													// date-time string and three zeros, where the
													// recurring flow passes 1, an empty string, hour,
													// minute and the day code. The date-time is
													// getOnceDateTime with ":0" seconds, run through
													// toLocalDateTimeString.
													final AccountPacket pk = new AccountPacket(
															1,
															"",
															title,
															2,
															DateTimeUtils
																	.toLocalDateTimeString(getOnceDateTime() + ":0"),
															0,
															0,
															0,
															rInfo);

													// The command body carries the same title and type,
													// the raw typed "hour:minute" without padding, an
													// empty day code and the converted date-time string.
													String body = CommandBuilder
															.buildContactCommand(
																	title,
																	2,
																	onceHourEdit
																			.getText()
																			.toString()
																			+ ":"
																			+ onceMinuteEdit
																					.getText()
																					.toString(),
																	"",
																	DateTimeUtils
																			.toLocalDateTimeString(getOnceDateTime() + ":0"));

													// modifySchedule from ActivityOnceScheduleEdit sends
													// pk and body; the new entry is added to the local
													// list only when it reports success.
													ActivityOnceScheduleEdit.modifySchedule(
											        activity,pk,body, new ActivityOnceScheduleEdit.ScheduleResultListener() {


														@Override
														public void onResult(boolean result) {
															if(result){
																SDInfo newSD = new SDInfo();
																newSD.setTitle(title);
																newSD.setType(2);
																newSD.setTime(getOnceDateTime());
																newSD.setPeriod(0);

																// New one-time entries go to index 0 and bump
																// onceCount, which keeps every one-time entry ahead
																// of the recurring ones as the row-click offsets
																// require. The stored time is the unconverted
																// getOnceDateTime string until the next resume
																// reloads the list.
																scheduleItems.add(0, newSD);
																++onceCount;

																DialogHelper.dismiss();
																scheduleAdapter
																		.notifyDataSetChanged();
															}
															else
																ToastUtils.showToast(activity
																				,activity.getString
																				(R.string.add_schedule_temp_failure));
														}
													});
												} else {
													ToastUtils
															.showToast(
																	activity,
																	activity.getString(R.string.input_schedule_error));
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												DialogHelper.dismiss();
											}
										});
					}
					// add period schedule
					else if (1 == position) {
						// The recurring dialog follows the same inflate-and-rebind pattern,
						// without date fields.
						periodScheduleView = View.inflate(activity,
								R.layout.view_add_period_schedule,
								null);
						setupPeriodDialog(periodScheduleView);

						DialogHelper
								.show(activity,
										getString(R.string.peroid_schedule_title),
										periodScheduleView,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (isPeriodInputValid()) {
													// build request info
													RequestInfo rInfo = new RequestInfo(
															activity,
															ProtocolConstants.ModuleType.CARE,
															ProtocolConstants.Command.CARE_CALENdAR_OPEN);

													final String title = periodTitleEdit
															.getText()
															.toString();
													if (!FormatUtils
															.getInstance()
															.isWord(title)) {
														Toast.makeText(
																activity,
																activity.getString(R.string.input_schedule_name_format_error),
																Toast.LENGTH_SHORT)
																.show();
														return;
													}

													// getSelectedWeekDays encodes the chosen days; 0
													// means none was picked and blocks the request with
													// a long toast.
													final int period = getSelectedWeekDays();
													if (0 == period) {
														ToastUtils
																.showLongToast(
																		activity,
																		getResources()
																				.getString(
																						R.string.fences_day_not_null));
														return;
													}

													// The typed "H:M:0" goes through toLocalTimeOfDay.
													// The first two colon-separated parts of its result
													// are taken as hour and minute, so that result must
													// start with H:M for Integer.parseInt below.
													String timeStamp = DateTimeUtils
															.toLocalTimeOfDay(periodHourEdit
																	.getText()
																	.toString()
																	+ ":"
																	+ periodMinuteEdit
																			.getText()
																			.toString()
																	+ ":"
																	+ "0");
													String hour = timeStamp
															.split(":")[0];
													String minute = timeStamp
															.split(":")[1];

													// The recurring packet carries type 1, an empty date
													// string, the converted hour and minute as integers,
													// and the day code.
													final AccountPacket pk = new AccountPacket(
															1,
															"",
															title,
															1,
															"",
															Integer.parseInt(hour),
															Integer.parseInt(minute),
															period, rInfo);
													// The body sends the converted "hour:minute" and the
													// day code as a string, with an empty date.
													String body = CommandBuilder
															.buildContactCommand(
																	title,
																	1,
																	hour + ":"
																			+ minute,
																	String.valueOf(period),
																	"");

													ActivityOnceScheduleEdit.modifySchedule(activity,pk,
															body,new ActivityOnceScheduleEdit.ScheduleResultListener() {

														@Override
														public void onResult(boolean result) {

															if(result){
																SDInfo newSD = new SDInfo();
																newSD.setTitle(title);
																newSD.setType(1);
																newSD.setTime(getPeriodTime());
																newSD.setPeriod(getSelectedWeekDays());

																// Recurring entries are appended after every
																// one-time entry. The time comes from getPeriodTime
																// (the padded typed value), and the period is read
																// again from the day picker.
																scheduleItems
																		.add(scheduleItems
																				.size(),
																				newSD);

																DialogHelper.dismiss();
																scheduleAdapter
																		.notifyDataSetChanged();
															}else{
																ToastUtils.showToast(activity,activity.getString(R.string.add_schedule_daily_failure));
															}
														}
													});
												} else {
													ToastUtils
															.showToast(
																	activity,
																	activity.getString(R.string.input_schedule_error));
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												DialogHelper.dismiss();
											}
										});
					}

					// The menu popup closes after either choice, while the dialog opened above
					// stays up.
					menuPopup.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Binds the one-time dialog's title, hour and minute fields, and adds the same clamping
	 * watchers as the recurring dialog: hours to 23, minutes to 59. The title field here is
	 * R.id.ET_title3 rather than R.id.ET_title.
	 */
	private void setupOnceDialog(View myView) {
		// limit title length
		onceTitleEdit = (EditText) myView.findViewById(R.id.ET_title3);
		onceTitleEdit.setFilters(new InputFilter[] { nameFilter });

		onceHourEdit = (EditText) myView.findViewById(R.id.ET_sechedule_hour);
		onceMinuteEdit = (EditText) myView
				.findViewById(R.id.ET_sechedule_minute);

		// limit hours
		onceHourEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int inputTime = Integer.parseInt(s.toString());
					if (inputTime > 23) {
						String msg = String.valueOf(23);
						onceHourEdit.setText(msg);
					} else if (inputTime < 0) {
						String msg = String.valueOf(0);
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
					int age = 0;
					try {
						age = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}

					// As in the recurring dialog, a value over 23 shows a toast and becomes "23",
					// and the re-triggered watcher then leaves it alone.
					if (age > 23) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(
										R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						onceHourEdit.setText(String.valueOf(23));
					}
				}

			}

		});

		// limit minutes
		onceMinuteEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int inputTime = Integer.parseInt(s.toString());
					if (inputTime > 59) {
						String msg = String.valueOf(59);
						onceMinuteEdit.setText(msg);
					} else if (inputTime < 0) {
						String msg = String.valueOf(0);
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
					int age = 0;
					try {
						age = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}

					if (age > 59) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(
										R.string.minute_59_enough),
								Toast.LENGTH_SHORT).show();
						onceMinuteEdit.setText(String.valueOf(59));
					}
				}

			}

		});

	}

	/**
	 * Wraps each menu name in a one-key map under "names", which SimpleAdapter binds into
	 * R.id.menu_pop_tv of each menu_popup_item row. menuNames must be loaded first, as
	 * setupPopupMenu does.
	 */
	private ListAdapter createMenuAdapter() {
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < menuNames.length; i++) {
			Map<String, Object> mItemIcon1 = new HashMap<String, Object>();
			mItemIcon1.put("names", menuNames[i]);
			itemList.add(mItemIcon1);
		}

		SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), itemList,
				R.layout.menu_popup_item, new String[] { "names" },
				new int[] { R.id.menu_pop_tv });

		return mAdapter;
	}

	/**
	 * Binds the date fields and keeps the day valid. A change to year, month or day re-checks the
	 * day against CalendarUtil.getDaysInMonth for the entered month and the year's leap status,
	 * lowering the day with a toast when it is too large.
	 */
	private void setupDateDialog(View myView) {
		yearEdit = (EditText) myView.findViewById(R.id.ET_sechedule_year);
		monthEdit = (EditText) myView.findViewById(R.id.ET_sechedule_mouth);
		dayEdit = (EditText) myView.findViewById(R.id.ET_sechedule_day);

		yearEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The year itself is never clamped, but a change can alter the month's length through
			// the leap check, so the day is re-validated here.
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {
					CalendarUtil calendar = new CalendarUtil();
					boolean leapStatus = false;
					if (!yearEdit.getText().toString().equals("")) {
						leapStatus = calendar
								.isLeapYear(Integer.valueOf(yearEdit.getText()
										.toString()));
					}

					if (!monthEdit.getText().toString().equals("")) {
						int daysInThisMouth = calendar
								.getDaysInMonth(
										leapStatus,
										Integer.valueOf(monthEdit.getText()
												.toString()));

						if (!dayEdit.getText().toString().equals("")) {
							int useFuncYear = Integer.valueOf(
									dayEdit.getText().toString()).intValue();

							// A length of 0 skips the clamp. Otherwise a day above the month's
							// length is reset to that length, which re-runs the day watcher with a
							// value that now fits.
							if (daysInThisMouth > 0 && useFuncYear > daysInThisMouth) {
								Toast.makeText(
										activity.getBaseContext(),
										String.format(activity
												.getBaseContext().getString(
														R.string.day_n_enough),
												daysInThisMouth),
										Toast.LENGTH_SHORT).show();
								dayEdit.setText(String.valueOf(daysInThisMouth));
							}
						}
					}
				}

			}

		});

		monthEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int inputTime = Integer.parseInt(s.toString());
					if (inputTime > 12) {
						String msg = String.valueOf(12);
						monthEdit.setText(msg);
					} else if (inputTime < 0) {
						String msg = String.valueOf(0);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The month is first clamped to 12 with a toast, and the day is then re-checked
			// against the resulting month. Entering a shorter month after day 31, for example,
			// lowers the day to the length getDaysInMonth returns.
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {
					int age = 0;
					try {
						age = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
					}

					if (age > 12) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(
										R.string.month_12_enough),
								Toast.LENGTH_SHORT).show();
						monthEdit.setText(String.valueOf(12));
					}

					CalendarUtil calendar = new CalendarUtil();
					boolean leapStatus = false;
					if (!yearEdit.getText().toString().equals("")) {
						leapStatus = calendar
								.isLeapYear(Integer.valueOf(yearEdit.getText()
										.toString()));
					}

					if (!monthEdit.getText().toString().equals("")) {
						int daysInThisMouth = calendar
								.getDaysInMonth(
										leapStatus,
										Integer.valueOf(monthEdit.getText()
												.toString()));

						if (!dayEdit.getText().toString().equals("")) {
							int useFuncYear = Integer.valueOf(
									dayEdit.getText().toString()).intValue();

							if (daysInThisMouth > 0 && useFuncYear > daysInThisMouth) {
								Toast.makeText(
										activity.getBaseContext(),
										String.format(activity
												.getBaseContext().getString(
														R.string.day_n_enough),
												daysInThisMouth),
										Toast.LENGTH_SHORT).show();
								dayEdit.setText(String.valueOf(daysInThisMouth));
							}
						}
					}
				}

			}

		});

		dayEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (start > 1) {
					int inputTime = Integer.parseInt(s.toString());
					if (inputTime > 31) {
						String msg = String.valueOf(31);
						dayEdit.setText(msg);
					} else if (inputTime < 0) {
						String msg = String.valueOf(0);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// With no month entered yet the day is bounded by 31; once a month is present the
				// bound becomes that month's length for the entered year.
				if (s != null && !s.equals("")) {
					// limit num
					int daysInThisMouth = 31;
					CalendarUtil calendar = new CalendarUtil();
					boolean leapStatus = false;
					if (!yearEdit.getText().toString().equals("")) {
						leapStatus = calendar
								.isLeapYear(Integer.valueOf(yearEdit.getText()
										.toString()));
					}

					if (!monthEdit.getText().toString().equals("")) {
						daysInThisMouth = calendar
								.getDaysInMonth(
										leapStatus,
										Integer.valueOf(monthEdit.getText()
												.toString()));
					}

					// getDaysInMonth gives 0 for month 0, which skips the clamp.
					if (daysInThisMouth > 0) {
						int age = 0;
						try {
							age = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
						}

						// Unparsable text leaves age at 0, which never exceeds the bound.
						if (age > daysInThisMouth) {
							Toast.makeText(
									activity.getBaseContext(),
									String.format(activity.getBaseContext()
											.getString(R.string.day_n_enough),
											daysInThisMouth),
									Toast.LENGTH_SHORT).show();
							dayEdit.setText(String.valueOf(daysInThisMouth));
						}
					}

				}

			}

		});

	}

	/**
	 * Builds the HH:MM string stored on a new recurring item from the typed fields, padding single
	 * digits: hour "7" and minute "5" give "07:05". It uses the typed values, not the
	 * toLocalTimeOfDay result sent to the server.
	 */
	private String getPeriodTime() {
		String hour = periodHourEdit.getText().toString();
		String minute = periodMinuteEdit.getText().toString();
		String result;
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		result = hour + ":" + minute;
		return result;
	}

	/**
	 * Checks only that title, hour and minute are non-empty; the day selection is checked
	 * separately through getSelectedWeekDays.
	 */
	private Boolean isPeriodInputValid() {
		if (!periodTitleEdit.getText().toString().equals("")
				&& !periodHourEdit.getText().toString().equals("")
				&& !periodMinuteEdit.getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encodes the selected days as the decimal number formed by their 1-based indices in ascending
	 * order. With indices 0 and 2 selected the digits "13" give 13, and all seven give 1234567.
	 */
	private int getSelectedWeekDays() {

		int result = 0;

		boolean[] days = weekView.getSelectedDays();

		String[] arr = { "", "", "", "", "", "", "" };

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < days.length; i++) {
			if (days[i]) {
				arr[i] = String.valueOf(i + 1);
			}
		}

		// Unselected slots keep the empty literal and are skipped, so only the chosen indices are
		// joined.
		for (int i = 0; i < arr.length; i++) {
			if ("" != arr[i]) {
				sb.append(arr[i]);
			}
		}
		// With no day selected the buffer stays empty and the result is 0, which the recurring add
		// flow rejects.
		if (!TextUtils.isEmpty(sb.toString())) {
			result = Integer.valueOf(sb.toString()).intValue();
		}

		return result;
	}

	/**
	 * Requires all six one-time fields to be non-empty; values are not range-checked here.
	 */
	private Boolean isOnceInputValid() {

		if (!yearEdit.getText().toString().equals("")
				&& !monthEdit.getText().toString().equals("")
				&& !dayEdit.getText().toString().equals("")
				&& !onceHourEdit.getText().toString().equals("")
				&& !onceMinuteEdit.getText().toString().equals("")
				&& !onceTitleEdit.getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Assembles "year-MM-DD HH:MM" from the one-time dialog, keeping the year as typed and
	 * left-padding one-digit parts with a zero. Month "3", day "9", hour "7" and minute "5" give
	 * "-03-09 07:05" after the year. The add flow appends ":0" before toLocalDateTimeString.
	 */
	private String getOnceDateTime() {

		StringBuffer timeStamp = new StringBuffer();
		if ("" != yearEdit.getText().toString()) {
			timeStamp.append(yearEdit.getText().toString());
		}
		timeStamp.append("-");
		if ("" != monthEdit.getText().toString()) {
			if (monthEdit.getText().toString().length() < 2) {
				timeStamp.append("0");
				timeStamp.append(monthEdit.getText().toString());
			} else {
				timeStamp.append(monthEdit.getText().toString());
			}
		}
		timeStamp.append("-");
		if ("" != dayEdit.getText().toString()) {
			if (dayEdit.getText().toString().length() < 2) {
				timeStamp.append("0");
				timeStamp.append(dayEdit.getText().toString());
			} else {
				timeStamp.append(dayEdit.getText().toString());
			}
		}
		timeStamp.append(" ");
		String hour = onceHourEdit.getText().toString();
		if (hour.length() < 2) {
			timeStamp.append("0");
			timeStamp.append(hour);
		} else {
			timeStamp.append(hour);
		}
		timeStamp.append(":");
		String minute = onceMinuteEdit.getText().toString();
		if (minute.length() < 2) {
			timeStamp.append("0");
			timeStamp.append(minute);
		} else {
			timeStamp.append(minute);
		}

		return timeStamp.toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return without an Intent is ignored, whatever its result code.
		if (null == data) {
			return;
		}

		if (Activity.RESULT_OK == resultCode) {
			// request for once
			if (onceRequestCode == requestCode) {
				// A missing SCHEDULE_OPERATION_TYPE extra defaults to 2, which is handled as a
				// modify.
				int operation = data.getIntExtra("SCHEDULE_OPERATION_TYPE",
						2);
				SDInfo sdInfo = (SDInfo) data.getExtras().getSerializable(
						"SCHEDULE_CONTENT");

				// check modify
				if (2 == operation) {
					String title = data.getStringExtra("SCHEDULE_NAME");
					int pos;
					int size = scheduleItems.size();

					// Titles act as the key: the search finds the first item whose title equals
					// the original name in SCHEDULE_NAME. With duplicate titles only that first
					// one is replaced, and with no match the list stays unchanged.
					for (pos = 0; pos < size; ++pos) {
						SDInfo bkItem = scheduleItems.get(pos);
						if (bkItem.getTitle().equals(title)) {
							break;
						}
					}
					// item found
					if (pos < size) {
						// The item is replaced by the SDInfo from SCHEDULE_CONTENT at the same
						// position, so one-time items stay ahead of recurring ones.
						scheduleItems.set(pos, sdInfo);
						scheduleAdapter.notifyDataSetChanged();
					}
				}

				// check delete
				if (3 == operation) {
					int pos;
					int size = scheduleItems.size();
					// Deletion matches on the returned SDInfo's own title rather than
					// SCHEDULE_NAME, and removes only the first match.
					for (pos = 0; pos < size; ++pos) {
						SDInfo nd = scheduleItems.get(pos);
						if (nd.getTitle().equals(sdInfo.getTitle())) {
							break;
						}
					}
					// find relative pos in data model
					if (pos < size) {
						scheduleItems.remove(pos);
						// onceCount counts one-time entries, so only this branch lowers it;
						// recurring deletes below leave it alone.
						--onceCount;
						scheduleAdapter.notifyDataSetChanged();
					}
				}

			}

			// request for period
			if (periodRequestCode == requestCode) {
				// Results from the recurring editor get the same modify and delete handling.
				int operation = data.getIntExtra("SCHEDULE_OPERATION_TYPE",
						2);
				SDInfo sdInfo = (SDInfo) data.getExtras().getSerializable(
						"SCHEDULE_CONTENT");

				// check modify
				if (2 == operation) {
					String title = data.getStringExtra("SCHEDULE_NAME");
					int pos;
					int size = scheduleItems.size();

					for (pos = 0; pos < size; ++pos) {
						SDInfo bkItem = scheduleItems.get(pos);
						if (bkItem.getTitle().equals(title)) {
							break;
						}
					}
					// item found
					if (pos < size) {
						scheduleItems.set(pos, sdInfo);
						scheduleAdapter.notifyDataSetChanged();
					}
				}

				// check delete
				if (3 == operation) {
					int pos;
					int size = scheduleItems.size();
					for (pos = 0; pos < size; ++pos) {
						SDInfo nd = scheduleItems.get(pos);
						if (nd.getTitle().equals(sdInfo.getTitle())) {
							break;
						}
					}
					// find relative pos in data model
					if (pos < size) {
						scheduleItems.remove(pos);
						scheduleAdapter.notifyDataSetChanged();
					}
				}
			}

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// activity must be set before initViews, because the listeners built there and the dialog
		// watchers use it for toasts and resources.
		activity = getActivity();

		rootView = inflater.inflate(R.layout.schedule, container, false);

		initViews(rootView);

		// need to create options
		setHasOptionsMenu(true);

		// parent is filled only here, after initViews. It is first read when the add button is
		// clicked, so the popup anchor exists by then.
		ButterKnife.bind(this, rootView);

		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Reloads the list from the server on each resume, including a return from an edit activity.
	 * When the reply arrives it replaces whatever scheduleItems held, local inserts and edits
	 * included.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// fetch schedules
		fetchSchedules(activity, new InquiryCallback() {
			@Override
			public void onFailure(int statusCode, Throwable error) {
				// On network failure, a parse error or a non-1 state reported by fetchSchedules,
				// the list is emptied rather than left as it was.
				ToastUtils.showToast(activity, R.string.network_exception);
				populateItems(null);
				scheduleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(InquirySDDataResp resp) {
				int ret = resp.getState();
				// populateItems rebuilds scheduleItems and onceCount, and notifyDataSetChanged
				// redraws the rows from them.
				if (1 == ret) {
					populateItems(resp);
					scheduleAdapter.notifyDataSetChanged();
				} else{
					populateItems(null);
					scheduleAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
