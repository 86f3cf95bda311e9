/*
 * Shows a dialog that collects a title and a one-off date and time in six text fields, then
 * submits them as a schedule record. onCreate sets up the window, then initButtons,
 * initHourMinuteWatchers and initDateWatchers look up the fields and attach listeners. The confirm
 * listener reads fields assigned by all three; this works because a click can only come after
 * onCreate has run them all. On confirm, isInputComplete gates the submit and buildScheduleTime
 * formats the date and time. A packet and an SMS command carrying that string then go to
 * ActivityOnceScheduleEdit.modifySchedule, whose result either closes the dialog or shows a
 * failure toast.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.request.AccountPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ToastUtils;

public class DialogOnceSchedule extends Dialog {

	/**
	 * Host activity passed to the constructor; it supplies the display size, the string resources
	 * and the context for toasts.
	 */
	private Activity activity;
	private EditText yearInput, monthInput, dayInput, hourInput, minuteInput,
			titleInput;
	private TextView sureButton;
	private TextView cancelButton;

	/**
	 * Binds the title field and both buttons; cancel only dismisses, while confirm validates and
	 * submits.
	 */
	private void initButtons() {
		titleInput = (EditText) findViewById(R.id.ET_title2);
		sureButton = (TextView) findViewById(R.id.info_dialog_sure);
		cancelButton = (TextView) findViewById(R.id.info_dialog_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any empty field stops the submit with a prompt toast; month, day, hour and
				// minute have already been capped by the text watchers.
				if (isInputComplete()) {
					RequestInfo requestInfo = new RequestInfo(activity,
							ProtocolConstants.ModuleType.CARE,
							ProtocolConstants.Command.CARE_CALENdAR_OPEN);
					String title = titleInput.getText().toString();
					String timeString = buildScheduleTime();
					// The packet marks this record with 2, carries the full time string and leaves
					// the three trailing ints at 0; the SMS command gets the same title, type and
					// time string with its other text slots empty.
					AccountPacket record = new AccountPacket(1, "", title, 2,
							timeString, 0, 0, 0, requestInfo);
					String sms = CommandBuilder.buildContactUpdateCommand("", title, 2, "", "",
							timeString);

					// Only a successful result dismisses the dialog, so a failed request leaves
					// the entered values in place for another try.
					ActivityOnceScheduleEdit.modifySchedule(activity, record, sms,
							new ActivityOnceScheduleEdit.ScheduleResultListener() {
								@Override
								public void onResult(boolean success) {

									if (success) {
										DialogOnceSchedule.this.dismiss();
									} else {
										ToastUtils
												.showToast(activity,
														activity.getString(R.string.add_schedule_temp_failure));
									}
								}
							});

				} else {
					ToastUtils.showToast(activity,
							activity.getString(R.string.please_input_schedule));
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is added; the fields are looked up only after the layout
		// is set so that findViewById can find them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adjustWidth();
		setContentView(R.layout.dialog_once_schedule);
		initButtons();
		initHourMinuteWatchers();
		initDateWatchers();
	}

	/**
	 * Sets the dialog width to 80% of the activity's display width, truncated to an int: a
	 * 1080-pixel display gives 864.
	 */
	private void adjustWidth() {
		Display d = activity.getWindowManager().getDefaultDisplay();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (d.getWidth() * 0.8);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * True only when all six fields hold text; it does not check whether that text is numeric or
	 * in range.
	 */
	private Boolean isInputComplete() {
		if ((!"".equals(yearInput.getText().toString()))
				&& (!"".equals(monthInput.getText().toString()))
				&& (!"".equals(dayInput.getText().toString()))
				&& (!"".equals(hourInput.getText().toString()))
				&& (!"".equals(minuteInput.getText().toString()))
				&& (!"".equals(titleInput.getText().toString()))) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the text as year-month-day hour:minute, with the year as typed and each later part
	 * left-padded with one zero when it has fewer than two characters. For example, month 3, day
	 * 7, hour 9 and minute 5 become 03, 07, 09 and 05, which gives the year followed by -03-07
	 * 09:05.
	 */
	private String buildScheduleTime() {
		String tempString;
		StringBuffer sb = new StringBuffer();
		if ("" != yearInput.getText().toString()) {
			sb.append(yearInput.getText().toString());
		}

		sb.append("-");
		if ("" != monthInput.getText().toString()) {
			if (monthInput.getText().toString().length() < 2) {
				sb.append("0");
				sb.append(monthInput.getText().toString());
			} else {
				sb.append(monthInput.getText().toString());
			}
		}

		sb.append("-");
		if ("" != dayInput.getText().toString()) {
			if (dayInput.getText().toString().length() < 2) {
				sb.append("0");
				sb.append(dayInput.getText().toString());
			} else {
				sb.append(dayInput.getText().toString());
			}
		}

		sb.append(" ");
		tempString = hourInput.getText().toString();
		if (tempString.length() < 2) {
			sb.append("0");
			sb.append(tempString);
		} else {
			sb.append(tempString);
		}

		sb.append(":");
		tempString = minuteInput.getText().toString();
		if (tempString.length() < 2) {
			sb.append("0");
			sb.append(tempString);
		} else {
			sb.append(tempString);
		}

		return sb.toString();
	}

	/**
	 * Looks up the hour and minute fields and attaches watchers that cap them at 23 and 59.
	 */
	private void initHourMinuteWatchers() {
		hourInput = (EditText) findViewById(R.id.ET_sechedule_hour);
		minuteInput = (EditText) findViewById(R.id.ET_sechedule_minute);

		hourInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A start above 1 means the edit begins at the third character or later; the whole
				// text is then parsed, and a value over 23, such as 245, is replaced by 23.
				if ((start > 1)) {
					int hour = Integer.parseInt(s.toString());
					if (hour > 23) {
						String str = String.valueOf(23);
						hourInput.setText(str);
					} else if (hour < 0) {
						String str = String.valueOf(0);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs after every change, including the second digit: typing 24 parses to 24, shows a
			// toast and writes 23. Text that does not parse, such as an empty field, leaves hour
			// at 0, so nothing changes. The setText call re-enters this watcher with 23, which
			// passes the check and stops.
			public void afterTextChanged(Editable editable) {
				if ((editable != null) && (!editable.equals(""))) {
					int hour = 0;
					try {
						hour = Integer.parseInt(editable.toString());
					} catch (NumberFormatException e) {
					}
					if (hour > 23) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(R.string.hourage_23_enough),
								Toast.LENGTH_SHORT).show();
						String str = String.valueOf(23);
						hourInput.setText(str);
					}
				}
			}
		});

		minuteInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((start > 1)) {
					int minute = Integer.parseInt(s.toString());
					if (minute > 59) {
						String str = String.valueOf(59);
						minuteInput.setText(str);
					} else if (minute < 0) {
						String str = String.valueOf(0);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable editable) {
				if ((editable != null) && (!editable.equals(""))) {
					int minute = 0;
					try {
						minute = Integer.parseInt(editable.toString());
					} catch (NumberFormatException e) {
					}
					// Clamps to 59, the largest valid minute.
					if (minute > 59) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(R.string.minute_59_enough),
								Toast.LENGTH_SHORT).show();
						// setText re-triggers the watcher with "59", which passes the check and
						// ends the loop.
						String str = String.valueOf(59);
						minuteInput.setText(str);
					}
				}
			}
		});
	}

	/**
	 * Looks up the year, month and day fields; only month and day get watchers, so the year is
	 * used exactly as typed.
	 */
	private void initDateWatchers() {
		yearInput = (EditText) findViewById(R.id.ET_sechedule_year);
		monthInput = (EditText) findViewById(R.id.ET_sechedule_mouth);
		dayInput = (EditText) findViewById(R.id.ET_sechedule_day);

		// month watcher
		monthInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Follows the hour watcher's pattern: once a third character is typed, a month
				// over 12 is replaced by 12.
				if ((start > 1)) {
					int month = Integer.parseInt(s.toString());
					if (month > 12) {
						String str = String.valueOf(12);
						monthInput.setText(str);
					} else if (month < 0) {
						String str = String.valueOf(0);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Caps a parsed month above 12 at 12 and shows a toast; unparseable text counts as 0
			// and is left alone.
			public void afterTextChanged(Editable editable) {
				if ((editable != null) && (!editable.equals(""))) {
					int month = 0;
					try {
						month = Integer.parseInt(editable.toString());
					} catch (NumberFormatException e) {
					}
					if (month > 12) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(R.string.month_12_enough),
								Toast.LENGTH_SHORT).show();
						String str = String.valueOf(12);
						monthInput.setText(str);
					}
				}
			}
		});

		// day watcher
		dayInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Once a third character is typed, a day over 31 is replaced by 31.
				if ((start > 1)) {
					int day = Integer.parseInt(s.toString());
					if (day > 31) {
						String str = String.valueOf(31);
						dayInput.setText(str);
					} else if (day < 0) {
						String str = String.valueOf(0);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Caps a parsed day above 31 at 31 and shows a toast; the cap is the same whatever
			// month was entered.
			public void afterTextChanged(Editable editable) {
				if ((editable != null) && (!editable.equals(""))) {
					int day = 0;
					try {
						day = Integer.parseInt(editable.toString());
					} catch (NumberFormatException e) {
					}
					if (day > 31) {
						Toast.makeText(activity.getBaseContext(),
								activity.getBaseContext().getString(R.string.day_31_enough),
								Toast.LENGTH_SHORT).show();
						String str = String.valueOf(31);
						dayInput.setText(str);
					}
				}
			}
		});
	}

	/**
	 * Keeps the activity for later use; the layout and listeners are set up only when onCreate
	 * runs.
	 */
	protected DialogOnceSchedule(Activity activity) {
		super(activity);
		this.activity = activity;
	}
}
