/*
 * Screen for editing a repeating schedule: it shows the schedule's name, time of day and set of
 * weekdays, and lets the user change, save or delete it. onCreate reads the schedule from the
 * launching intent, then fills the hour and minute fields, the weekday selector and the name field
 * from it. The submit button checks the input, converts the time to the form the request expects
 * and sends a modify request. On success, the edited schedule and its original name are returned
 * to the caller as the activity result before the screen closes. Delete works the same way with a
 * delete request.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.InquirySDDataResp;
import com.quamevia.galbs2.request.AccountPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.WeekDaysView;

public class ActivityPeriodScheduleEdit extends BaseSwipeBackActivity {
	private Context context;
	private ImageView addHourButton = null;
	private ImageView decHourButton = null;
	private ImageView addMinuteButton = null;
	private ImageView decMinuteButton = null;
	private EditText hourEdit = null;
	private EditText minuteEdit = null;
	private int hour = 0, minute = 0;
	private EditText nameEdit = null;
	private Button submitButton = null;
	/**
	 * Schedule passed in through the "ScheduleData" extra; a successful save changes this object
	 * in place and returns it.
	 */
	private InquirySDDataResp.SDInfo schedule = null;
	/**
	 * Seven day flags; index 0 stands for digit '1' of the period value.
	 */
	private boolean weekFlags[] = new boolean[7];
	private int defaultOperation = 2;
	private ImageView prevIcon = null;
	private ImageView nextIcon = null;
	private boolean isBusy = false;
	private boolean isReady = false;
	private WeekDaysView weekSelector = null;

	/**
	 * Only sets the result; each caller calls finish() itself. Callers use resultType 2 after a
	 * save and 3 after a delete, and desc carries the schedule's name from before the edit.
	 */
	private void finishWithResult(
			final int resultType, InquirySDDataResp.SDInfo sd, String desc) {

		Intent intent = new Intent();
		intent.putExtra("SCHEDULE_NAME", desc);
		intent.putExtra("SCHEDULE_OPERATION_TYPE", resultType);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SCHEDULE_CONTENT", sd);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Above 23 the hour wraps to 0, but below 0 it stays at 0. So 23 + 1 gives "00", while 0 - 1
	 * also gives "00". The value is zero-padded and written to the field, and then read back from
	 * it, so hour always matches what is shown.
	 */
	private void adjustHour(int delta) {
		hour += delta;
		if (hour >= 24) {
			hour = 0;
		}
		if (hour < 0) {
			hour = 0;
		}

		String hourString = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
		hourEdit.setText(String.valueOf(hourString));

		hour = Integer.valueOf(hourEdit.getText().toString());
	}

	/**
	 * Passing 59 rolls over into the hour: 10:59 plus one minute sets minute to 0 and calls
	 * adjustHour(1), giving 11:00. Below 0 the minute stays at 0 and the hour does not change.
	 */
	private void adjustMinute(int delta) {
		minute += delta;
		if (minute >= 60) {
			minute = 0;
			adjustHour(1);
		}
		if (minute < 0) {
			minute = 0;
		}

		String minuteString = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
		minuteEdit.setText(String.valueOf(minuteString));

		minute = Integer.valueOf(minuteEdit.getText().toString());
	}

	/**
	 * Updates the stored schedule itself rather than a copy. The title changes only if the name
	 * field differs from it, the time is taken from the fields as "HH:MM", and the period is
	 * rebuilt from the selector.
	 */
	private InquirySDDataResp.SDInfo applyExistTitle() {

		InquirySDDataResp.SDInfo sdi = new InquirySDDataResp.SDInfo();
		if (!schedule.getTitle().equals(nameEdit.getText().toString())) {
			String title = nameEdit.getText().toString();
			schedule.setTitle(title);
		}

		schedule.setTime(formatTime());
		schedule.setPeriod(getPeriodFromWeekView());

		return schedule;
	}

	private String formatTime() {
		return hourEdit.getText().toString() + ":" + minuteEdit.getText().toString();
	}

	private void initNameAndSubmit() {
		nameEdit = (EditText) findViewById(R.id.ET_schedule_name);
		// show the schedule name and put the cursor at its end
		nameEdit.setText(schedule.getTitle());
		String text = schedule.getTitle();
		if (text != null && text.length() > 0) {
			nameEdit.setSelection(text.length());
		}

		// filter limiting the name input
		nameEdit.setFilters(new InputFilter[] { ScheduleFragment.nameFilter });

		submitButton = (Button) findViewById(R.id.BT_modfiy);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The order of checks is: name not empty, at least one weekday, then both time
				// fields filled; the first check that fails shows its message and nothing is sent.
				final RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.CARE,
						ProtocolConstants.Command.CARE_CALENdAR_OPEN);

				String titleName = nameEdit.getText().toString();
				if (TextUtils.isEmpty(titleName)) {
					ToastUtils.showLongToast(ActivityPeriodScheduleEdit.this, getResources()
							.getString(R.string.edit_schedule_title_could_not_is_null));
					return;
				}

				int selectDaysView = getPeriodFromWeekView();
				if (selectDaysView == 0) {
					ToastUtils.showLongToast(ActivityPeriodScheduleEdit.this, getResources().getString(R.string.fences_day_not_null));
					return;
				}

				String newTitleStr = "";
				// Left empty for this kind of schedule; the same empty value goes into both the
				// packet and the command string.
				String uId = "";

				// only send a new title when it differs from the original one
				if (!schedule.getTitle().equals(nameEdit.getText().toString())) {
					String title = nameEdit.getText().toString();
					newTitleStr = title;
				}

				String hourStr = hourEdit.getText().toString();
				String minuteStr = minuteEdit.getText().toString();
				if (TextUtils.isEmpty(hourStr) || TextUtils.isEmpty(minuteStr)) {
					ToastUtils.showLongToast(ActivityPeriodScheduleEdit.this, getResources()
							.getString(R.string.edit_schedule_time_could_not_is_null));
					return;
				}
				// A zero seconds part is added before conversion, and only the first two
				// ":"-separated parts of the result are used as hour and minute.
				String timeOfDay = DateTimeUtils.toLocalTimeOfDay(hourStr + ":" + minuteStr + ":" + "0");
				String hour = timeOfDay.split(":")[0];
				String minute = timeOfDay.split(":")[1];

				// The packet carries the original title so the schedule can be identified, and the
				// new title is empty when the name did not change.
				final AccountPacket accountPacket = new AccountPacket(2, schedule.getTitle(), newTitleStr,
						schedule.getType(), uId, Integer.parseInt(hour), Integer.parseInt(minute), selectDaysView, requestInfo);

				final String scheduleStateMsg = CommandBuilder.buildContactUpdateCommand(schedule.getTitle(), newTitleStr, schedule.getType(), hour + ":"
						+ minute, String.valueOf(selectDaysView), uId);

				// send the modify request and handle whether it succeeded
				ActivityOnceScheduleEdit.modifySchedule(context, accountPacket, scheduleStateMsg,
						new ActivityOnceScheduleEdit.ScheduleResultListener() {

					@Override
					public void onResult(boolean result) {
						if (result) {
							// Read before applyExistTitle, because that call may overwrite the
							// title, and the caller needs the old name.
							String titleStr = schedule.getTitle();
							InquirySDDataResp.SDInfo sdi = applyExistTitle();

							// The stored time is passed through toLocalHourMinute before it is
							// returned, so the caller gets it in the form that call produces.
							String timeOfDay = DateTimeUtils.toLocalHourMinute(sdi.getTime());
							sdi.setTime(timeOfDay);
							finishWithResult(2, sdi, titleStr);
							ActivityPeriodScheduleEdit.this.finish();
						} else {
							ToastUtils.showToast(context, context.getString(R.string.modify_schedule_daily_failure));
						}
					}
				});
			}
		});
	}

	private void initTimeControls() {
		addHourButton = (ImageView) findViewById(R.id.IV_add_hour);
		addHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustHour(1);
			}
		});
		decHourButton = (ImageView) findViewById(R.id.IV_dec_hour);
		decHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustHour(-1);
			}
		});

		addMinuteButton = (ImageView) findViewById(R.id.IV_add_minute);
		addMinuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustMinute(1);
			}
		});
		decMinuteButton = (ImageView) findViewById(R.id.IV_dec_minute);
		decMinuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustMinute(-1);
			}
		});

		hourEdit = (EditText) findViewById(R.id.ET_hour);
		minuteEdit = (EditText) findViewById(R.id.ET_minute);

		hourEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// arg1 is the start of the change, so this clamp runs only for edits starting
				// after the second character. A value over 23 is replaced with 23.
				if (arg1 > 1) {
					int count = Integer.parseInt(s.toString());

					if (count > 23) {
						s = String.valueOf(23);
						hourEdit.setText(s);
					} else if (count < 0) {
						s = String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text that fails to parse is skipped and leaves hour as it was. hour is only
				// updated while the field is not empty.
				if (s != null && !s.equals("")) {
					int count = 0;
					try {
						count = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						return;

					}
					// Rewriting the field to "23" triggers this watcher again; on that pass the
					// value is in range, so hour is stored as 23.
					if (count > 23) {
						Toast.makeText(context, context.getString(R.string.hourage_23_enough), Toast.LENGTH_SHORT).show();
						hourEdit.setText(String.valueOf(23));
					}

					if (!hourEdit.getText().toString().equals("")) {
						hour = Integer.valueOf(hourEdit.getText().toString());
					}
				}
			}
		});

		minuteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Same rule as the hour field, with 59 as the limit.
				if (arg1 > 1) {
					int count = Integer.parseInt(s.toString());

					if (count > 59) {
						s = String.valueOf(59);
						minuteEdit.setText(s);
					} else if (count < 0) {
						s = String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("")) {

					int count = 0;
					try {
						count = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}
					// As with the hour, setText re-enters the watcher, which then stores minute as
					// 59.
					if (count > 59) {
						Toast.makeText(context, context.getString(R.string.minute_59_enough), Toast.LENGTH_SHORT).show();
						minuteEdit.setText(String.valueOf(59));
					}

					if (!minuteEdit.getText().toString().equals("")) {
						minute = Integer.valueOf(minuteEdit.getText().toString());
					}
				}
			}
		});

		// Writes the hour and minute loaded in onCreate into the fields with zero padding, so the
		// fields must be found before these calls.
		adjustHour(0);
		adjustMinute(0);
	}

	/**
	 * Delete returns the unchanged schedule with result type 3 and an empty name. A failed delete
	 * keeps the screen open and shows a message.
	 */
	private void initDeleteButton() {
		operationText.setText(R.string.delete);
		operationText.setTextColor(context.getResources().getColor(R.color.white));
		operationText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityOnceScheduleEdit.deleteSchedule(context, schedule,
						new ActivityOnceScheduleEdit.ScheduleResultListener() {

					@Override
					public void onResult(boolean result) {
						if (result) {
							finishWithResult(3, schedule, "");
							ActivityPeriodScheduleEdit.this.finish();
						} else {
							ToastUtils.showToast(context, context.getString(R.string.del_schedule_daily_failure));
						}
					}
				});
			}
		});
	}

	private void setWeekFlagsFromPeriod() {
		// Example: 157,2457
		int period = schedule.getPeriod();

		for (int i = 0; i < weekFlags.length; i++) {
			weekFlags[i] = false;
		}

		String weekStr = String.valueOf(period); // Example 157
		for (int i = 0; i < weekStr.length(); i++) {
			// A '0' digit gives -1 and is skipped. Digits above '7' wrap through % 7, so '8' sets
			// index 0.
			int aWeek = (int) weekStr.charAt(i) - (int) '1'; // digit '1' maps to index 0
			if (aWeek >= 0) {
				weekFlags[aWeek % 7] = true;
			}
		}
	}

	/**
	 * This reverses setWeekFlagsFromPeriod. Each selected index i adds the digit i+1, always in
	 * ascending order, and the digits are read as one number. With indexes 0, 3, 4 and 6 selected
	 * the result is 1457, and with none selected it is 0, which submit rejects. All seven days
	 * give 1234567, which fits in an int.
	 */
	private int getPeriodFromWeekView() {
		boolean weekFlags[] = weekSelector.getSelectedDays();
		int period = 0;
		// each selected day contributes its 1-based digit, e.g. 1457
		String str[] = new String[] { "", "", "", "", "", "", "" };
		StringBuffer str1 = new StringBuffer();

		for (int i = 0; i < weekFlags.length; i++)
			if (weekFlags[i] == true)
				str[i] = String.valueOf(i + 1);

		for (int i = 0; i < str.length; i++) {

			if (!TextUtils.isEmpty(str[i])) {
				str1.append(str[i]);
			}
		}
		try {
			if (!TextUtils.isEmpty(str1.toString())) {
				period = Integer.valueOf(str1.toString()).intValue();
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return period;

	}

	/**
	 * The stored time is expected in "H:M" form, and only its first two parts are read.
	 */
	private void loadTimeFromSchedule() {
		String time = schedule.getTime();
		hour = Integer.parseInt(time.split(":")[0]);
		minute = Integer.parseInt(time.split(":")[1]);
	}

	/**
	 * The selector is given the raw period number and decodes the day digits itself.
	 */
	private void initWeekSelector() {
		setWeekFlagsFromPeriod();
		weekSelector = new WeekDaysView(findViewById(R.id.dialog_micas_week_view));
		weekSelector.setSelectedDays(schedule.getPeriod());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_period_schedule_edit);
		context = this;
		// The schedule must be set before any init method runs, since each of them reads it.
		// loadTimeFromSchedule must run before initTimeControls, whose adjustHour(0) and
		// adjustMinute(0) calls display the loaded hour and minute.
		this.schedule = (InquirySDDataResp.SDInfo) getIntent().getSerializableExtra("ScheduleData");

		loadTimeFromSchedule();
		initWeekSelector();
		initTimeControls();
		initNameAndSubmit();
		initDeleteButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
