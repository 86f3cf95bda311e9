/*
 * Edits or deletes one one-time schedule entry, passed in as the serializable intent extra
 * "ScheduleData". onCreate splits the entry's time into date and clock fields, then wires up a
 * month calendar grid, hour and minute steppers with edit boxes, a name box, a modify button and a
 * delete action. The tapped day, with its year and month, and the hour and minute boxes are joined
 * into the date-time text that the modify request sends. The static modifySchedule and
 * deleteSchedule post to the care manager URL and report the server state through
 * ScheduleResultListener. On success the activity sets an operation type, the entry and a name as
 * its result and finishes.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.calendar.CalendarAdapter;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquirySDDataResp.SDInfo;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.AccountPacket;
import com.quamevia.galbs2.request.NotePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

public class ActivityOnceScheduleEdit extends BaseSwipeBackActivity {

	/**
	 * These offsets are static, so every instance shares them; onCreate resets both to 0 so each
	 * opening starts at the entry's own month.
	 */
	private static int monthOffset = 0;
	private static int baseOffset = 0;
	private Context context;
	private CalendarAdapter calendarAdapter = null;
	private GridView calendarGrid = null;

	private int year = 0;
	private int month = 0;
	private int day = 0;
	private String time = "";
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;

	private TextView monthLabel = null;

	/**
	 * These stay at their initial empty literal until a day is tapped in the grid. Until then the
	 * date builders fall back to the year, month and day stored in scheduleInfo.
	 */
	private String selectedYear = "";
	private String selectedMonth = "";
	private String selectedDay = "";

	private ImageView addHourButton = null;
	private ImageView decHourButton = null;
	private ImageView addMinuteButton = null;
	private ImageView decMinuteButton = null;
	private EditText hourEdit = null;
	private EditText minuteEdit = null;
	/**
	 * Holds the numeric values behind the edit boxes. The steppers, the text watchers and
	 * parseScheduleTime all write to these fields.
	 */
	private int hour = 0;
	private int minute = 0;
	private EditText nameEdit = null;
	private Button modifyButton = null;
	private SDInfo scheduleInfo = null;

	/**
	 * The request methods call this with true only when the server state is 1. On a parse error, a
	 * network failure or a blocked request it is never called, so the activity stays open.
	 */
	public interface ScheduleResultListener {
		public void onResult(boolean result);
	}


	/**
	 * Only sets the result. Type 2 is used after a modify, with the pre-edit title as the name,
	 * and type 3 after a delete, with an empty name. Callers must still call finish().
	 */
	private void finishWithResult(int type, SDInfo info, String name) {
		Intent intent = new Intent();
		intent.putExtra("SCHEDULE_OPERATION_TYPE", type);
		intent.putExtra("SCHEDULE_NAME", name);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SCHEDULE_CONTENT", info);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
	}


	@SuppressWarnings("deprecation")
	public static void modifySchedule(final Context context, final AccountPacket packet, final String stringData,final com.quamevia.galbs2.view.activity.ActivityOnceScheduleEdit.ScheduleResultListener listener) {
		String url = context.getResources().getString(R.string.url_care_manager);
		GAlHttp http = new GAlHttp(url, packet);
		// When a config is present and rctx is 0, only a toast is shown. No request is posted and
		// the listener is not called.
		if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().rctx == 0) {
			Toast.makeText(context,R.string.no_support_rctx, Toast.LENGTH_LONG).show();
		}else {
			http.post(context, stringData, new GAlHttp.ResultCallback(){
				@Override
				public void onSuccess2(String content) {
					try {
						OnlyMsgIdResp resp = GsonHelper.fromJson(content, OnlyMsgIdResp.class);
						int state = resp.getState();
						if (1 == state) {
							listener.onResult(true);
						} else {
							listener.onResult(false);
							ErrorCodeHandler
									.showErrorToast(
											context,
											"tcd.galbs.view.activity/ActivityOnceScheduleEdit",
											state);
						}
					} catch (Exception e) {
						// A response that fails to parse shows the failure toast without notifying
						// the listener.
						ToastUtils.showToast(context, context.getString(R.string.modify_schedule_daily_failure));
					}

				}

				@Override
				public void onFailure2(int statusCode, Header[] headers,
						String content, Throwable error) {
					ToastUtils.showToast(context, context.getString(R.string.modify_schedule_daily_failure));
				}
			});
		}

	}

	public static void deleteSchedule(final Context context,
			final SDInfo scheduleInfo,
			final ScheduleResultListener listener) {
		RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.CARE,
				ProtocolConstants.Command.CARE_CALENdAR_CLOSE);
		// The delete request is keyed only by the entry's title, both in the packet and in the
		// command string.
		NotePacket notePacket = new NotePacket(scheduleInfo.getTitle(),requestInfo);
		String url = context.getResources().getString(R.string.url_care_manager);
		GAlHttp http = new GAlHttp(url, notePacket);
		String stringData = CommandBuilder.buildRecordCommand(scheduleInfo.getTitle());
		if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().rctx == 0) {
			Toast.makeText(context,R.string.no_support_rctx, Toast.LENGTH_LONG).show();
		}else {
			http.post(context, stringData,new GAlHttp.ResultCallback(){
				@Override
				public void onSuccess2(String content) {
					try {
						OnlyMsgIdResp resp = GsonHelper
								.fromJson(content,OnlyMsgIdResp.class);
						int state = resp.getState();
						if (1 == state) {
							listener.onResult(true);
						} else {
							listener.onResult(false);
							ErrorCodeHandler
									.showErrorToast(
											context,
											"tcd.galbs.view.activity/ActivityOnceScheduleEdit",
											state);
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, context.getString(R.string.switch_failure));
					}

				}

				@Override
				public void onFailure2(int statusCode, Header[] headers,
						String content, Throwable error) {
					ToastUtils.showToast(context, context.getString(R.string.switch_failure));
				}
			});
		}



	}

	private void addHours(int addVal) {
		// Going up past 23 wraps to 0, but going down below 0 sticks at 0. For example, 23+1 gives
		// 24 and then 0, while 0-1 gives -1 and then 0.
		hour = hour + addVal;
		if (hour >= 24) {
			hour = 0;
		}

		if (hour < 0) {
			hour = 0;
		}

		// The value is zero-padded to two digits, so 7 shows as "07". It is then read back from
		// the box, which also runs the hour TextWatcher.
		String hourString = hour < 10 ? ("0" + String.valueOf(hour))
				: String.valueOf(hour);

		hourEdit.setText(String.valueOf(hourString));
		hour = Integer.valueOf(hourEdit.getText().toString());

	}

	private void addMinutes(int addVal) {
		minute = minute + addVal;
		// A minute carry moves the hour on: at 59, +1 gives 0 and calls addHours(1). Going below 0
		// sticks at 0 and takes nothing from the hour.
		if (minute >= 60) {
			minute = 0;
			addHours(1);
		}

		if (minute < 0) {
			minute = 0;
		}

		String minuteString = minute < 10 ? ("0" + String.valueOf(minute))
				: String.valueOf(minute);

		minuteEdit.setText(String.valueOf(minuteString));
		minute = Integer.valueOf(minuteEdit.getText().toString());
	}

	/**
	 * Changes and returns scheduleInfo itself, setting the edited name and the date-time text.
	 * Callers must read the old title before calling this.
	 */
	private SDInfo applyExistTitle() {
		SDInfo info = new SDInfo();
		// name
		if (!scheduleInfo.getTitle().equals(nameEdit.getText().toString())) {
			String name = nameEdit.getText().toString();
			scheduleInfo.setTitle(name);
		}
		scheduleInfo.setTime(getDateTimeText());
		return scheduleInfo;
	}
	
	private void initNameAndModify() {
		nameEdit = (EditText) findViewById(R.id.ET_schedule_name);
		nameEdit.setText(scheduleInfo.getTitle());
		String nameText = scheduleInfo.getTitle();
		if (nameText != null && nameText.length() > 0)
			nameEdit.setSelection(nameText.length());
		nameEdit.setFilters(new InputFilter[]{ScheduleFragment.nameFilter});
		
		modifyButton = (Button) findViewById(R.id.BT_modfiy);
		modifyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestInfo requestinfo = new RequestInfo(
						context,
						ProtocolConstants.ModuleType.CARE, ProtocolConstants.Command.CARE_CALENdAR_OPEN);
				String title = "";
				// An unchanged name is sent as an empty title, and the current title always goes
				// as the first argument.
				if (!scheduleInfo.getTitle().equals(nameEdit.getText().toString())) {
					title = nameEdit.getText().toString();
				}
				String strTime = getDateTimeText();
				// ":0" adds a seconds part before DateTimeUtils.toLocalDateTimeString converts the
				// text. The converted string, not the raw one, is what the packet and command use.
				strTime = DateTimeUtils.toLocalDateTimeString(strTime
						+ ":0");	
				AccountPacket packet = new AccountPacket(
						2,
						scheduleInfo.getTitle(), 
						title, scheduleInfo.getType(), 
						strTime, 
						0,
						0, 
						0,
						requestinfo);	
				
				String cmd = null;
				// The converted text is split on ':'. The part before the first colon goes in as
				// the last argument and the part after it as the fourth argument of
				// buildContactUpdateCommand.
				String strSplit[] = strTime.split(":");
				String hour = null;
				if( strSplit != null ) {
					hour = strTime.split(":")[0];
				}
				else {
					hour = getDateString();
				}
				cmd = CommandBuilder.buildContactUpdateCommand(
						scheduleInfo.getTitle(), title,
						scheduleInfo.getType(),
						strSplit != null ? (strTime.split(":")[1]) : getTimeText(), "", hour);

				modifySchedule(context, packet, cmd, new ScheduleResultListener() {
					
					@Override
					public void onResult(boolean result) {
						if (result) {
							// The title is read before applyExistTitle overwrites it, so that the
							// result can carry the name the entry had before the edit.
							String originalTitle = scheduleInfo.getTitle();
							SDInfo info = applyExistTitle();
							// The stored time is turned back into an hour-and-minute form with
							// toLocalHourMinute before it is returned to the caller.
							info.setTime(DateTimeUtils.toLocalHourMinute(info.getTime()));
							finishWithResult(2, info, originalTitle);
							finish();
						}else {
							ToastUtils.showToast(context, context.getString(R.string.modify_schedule_temp_failure));
						}
					}
				});

				
			}
		});
	}

	private String getTimeText() {
		// Pads each box to two characters, so "7" and "5" give "07:05". Text that is already two
		// or more characters long is used as it stands.
		StringBuffer buffer = new StringBuffer();
		String h = hourEdit.getText().toString();
		if (h.length() < 2) {
			buffer.append("0");
			buffer.append(h);
		} else {
			buffer.append(h);
		}

		buffer.append(":");

		String m = minuteEdit.getText().toString();
		if (m.length() < 2) {
			buffer.append("0");
			buffer.append(m);
		} else {
			buffer.append(m);
		}
		return buffer.toString();
	}

	private String getDateString() {
		StringBuffer buffer = new StringBuffer();
		String y;
		String m;
		String d;

		// This compares references. It holds while the field still holds its initial literal,
		// meaning no day has been tapped.
		if ("" == selectedYear) {
			y = scheduleInfo.getYear();
			buffer.append(y);
		} else {
			buffer.append(selectedYear);
		}

		buffer.append("-");

		if ("" == selectedMonth) {
			m = scheduleInfo.getMonth();
			buffer.append(m);
		} else {
			buffer.append(selectedMonth);
		}

		buffer.append("-");

		if ("" == selectedDay) {
			d = scheduleInfo.getDay();
			buffer.append(d);
		} else {
			buffer.append(selectedDay);
		}

		return buffer.toString();
	}

	/**
	 * Builds "year-month-day hour:minute". Date parts come from a tapped day or from scheduleInfo
	 * and are not padded, while hour and minute are padded to two characters as in getTimeText.
	 */
	private String getDateTimeText() {

		StringBuffer buffer = new StringBuffer();
		String y;
		String m;
		String d;

		if ("" == selectedYear) {
			y = scheduleInfo.getYear();
			buffer.append(y);
		} else {
			buffer.append(selectedYear);
		}

		buffer.append("-");

		if ("" == selectedMonth) {
			m = scheduleInfo.getMonth();
			buffer.append(m);
		} else {
			buffer.append(selectedMonth);
		}

		buffer.append("-");

		if ("" == selectedDay) {
			d = scheduleInfo.getDay();
			buffer.append(d);
		} else {
			buffer.append(selectedDay);
		}

		buffer.append(" ");

		String h = hourEdit.getText().toString();
		if (h.length() < 2) {
			buffer.append("0");
			buffer.append(h);
		} else {
			buffer.append(h);
		}

		buffer.append(":");

		String m2 = minuteEdit.getText().toString();
		if (m2.length() < 2) {
			buffer.append("0");
			buffer.append(m2);
		} else {
			buffer.append(m2);
		}

		return buffer.toString();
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

	private void initDeleteButton() {

		// operationText is not declared in this class, so it is inherited from the base activity.
		// Here it becomes the delete trigger.
		operationText.setText(R.string.delete);
		operationText.setTextColor(context.getResources().getColor(R.color.white));
		operationText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					deleteSchedule(context, scheduleInfo, new ScheduleResultListener() {
						
						@Override
						public void onResult(boolean result) {
							if (result) {
								// On success the unchanged scheduleInfo is returned with type 3 so
								// the caller can tell which entry was removed.
								finishWithResult(3, scheduleInfo, "");
								finish();
							}else {
								ToastUtils.showToast(context, context.getString(R.string.del_schedule_temp_failure));
							}
						}
					});
			}

		});
	}

	private void updateMonthLabel() {
		StringBuffer tempBuffer = new StringBuffer();
		// The label reads the adapter's selected year and month, with the localized year and month
		// words after each, and a trailing tab.
		tempBuffer.append(calendarAdapter.getSelectedYear())
				.append(context.getString(R.string.year))
				.append(calendarAdapter.getSelectedMonth())
				.append(context.getString(R.string.month)).append("\t");
		monthLabel.setText(tempBuffer);
	}

	/**
	 * A new adapter is built for each step. Paging picks nothing: the date changes only when a
	 * day is tapped.
	 */
	private void nextMonth() {
		monthOffset = monthOffset + 1;

		calendarAdapter = new CalendarAdapter(this, getResources(),
				monthOffset, baseOffset, year, month, day);

		calendarGrid.setAdapter(calendarAdapter);
	}

	/**
	 * Works like nextMonth, one month back. The selected day and time are not changed.
	 */
	private void previousMonth() {
		monthOffset = monthOffset - 1;

		calendarAdapter = new CalendarAdapter(this, getResources(),
				monthOffset, baseOffset, year, month, day);

		calendarGrid.setAdapter(calendarAdapter);
	}
	
	/**
	 * Expects the stored time to be "year-month-day hour:minute", with '-' in the date, one space,
	 * then ':'. A missing part or a non-number throws, and onCreate does not catch it.
	 */
	private void parseScheduleTime() {
		time = scheduleInfo.getTime();
		
		String datetimeEl[] = time.split(" ");
		
		String dateEl[] = datetimeEl[0].split("-");
		year = Integer.parseInt(dateEl[0]);
		month = Integer.parseInt(dateEl[1]);
		day = Integer.parseInt(dateEl[2]);
		
		String timeEl[] = datetimeEl[1].split(":");
		hour = Integer.parseInt(timeEl[0]);
		minute = Integer.parseInt(timeEl[1]);
	}

	private void initCalendar() {
		leftArrow = (ImageView) findViewById(R.id.IV_left_img);
		leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				previousMonth();
				updateMonthLabel();
			}
		});

		rightArrow = (ImageView) findViewById(R.id.IV_right_img);
		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				nextMonth();
				updateMonthLabel();
			}
		});

		// The first adapter uses offset 0 with the parsed date. initGrid must run before
		// setAdapter so that calendarGrid is not null.
		calendarAdapter = new CalendarAdapter(this, getResources(),
				monthOffset, baseOffset, year, month, day);

		initGrid();

		calendarGrid.setAdapter(calendarAdapter);

		monthLabel = (TextView) findViewById(R.id.tv_month);

		updateMonthLabel();
	}

	private void initGrid() {

		calendarGrid = (GridView) findViewById(R.id.gridview);
		calendarGrid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				// Returning false leaves the touch unconsumed, so item clicks still reach the
				// grid.
				return false;
			}
		});
		calendarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Taps on cells outside the shown month are ignored, so the selection can only be
				// a day of that month.
				if (calendarAdapter.isInMonth(position)) {
					int count = calendarGrid.getCount();
					// getChildAt only returns attached views and gives null past them. The null
					// check lets the loop run up to the adapter count while clearing only the
					// visible cells.
					for (int i = 0; i < count; i++) {
						TextView view = (TextView) calendarGrid.getChildAt(i);

						if (null != view) {
							view.setBackgroundResource(R.color.white);
						}
					}

					TextView tv = (TextView) v;
					tv.setBackgroundResource(R.drawable.selector_red_border_white_bg);
					calendarAdapter.selectDay(tv.getText().toString());

					// All three selection fields are set together from the adapter. A later paging
					// step does not change them until another day is tapped.
					selectedDay = calendarAdapter.getDayText(position);
					selectedMonth = calendarAdapter.getSelectedMonth();
					selectedYear = calendarAdapter.getSelectedYear();
				}
			}
		});
	}

	private void initTimePickers() {
		addHourButton = (ImageView) findViewById(R.id.IV_add_hour);
		addHourButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addHours(1);
			}
		});
		
		decHourButton = (ImageView) findViewById(R.id.IV_dec_hour);
		decHourButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addHours(-1);
			}
		});
		
		addMinuteButton = (ImageView) findViewById(R.id.IV_add_minute);
		addMinuteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMinutes(1);
			}
		});
		
		decMinuteButton = (ImageView) findViewById(R.id.IV_dec_minute);
		decMinuteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMinutes(-1);
			}
		});
		
		hourEdit = (EditText) findViewById(R.id.ET_hour);
		minuteEdit = (EditText) findViewById(R.id.ET_minute);
		
		hourEdit.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void afterTextChanged(Editable int_hours) { 
	        	
	        	// Text that is not a number leaves hours at 0, so the clamp is skipped. The hour
	        	// field is then only updated if the box is non-empty, which makes the parse throw.
	        	if (int_hours != null && !int_hours.equals("")) {
	        		int hours = 0;
	        		try {
	        			hours = Integer.parseInt(int_hours.toString());
	        		} catch (NumberFormatException e) {
	            		
	            	}
					// Clamping to 23 writes to the box again and re-enters this watcher. The value
					// 23 passes the check, so the recursion stops there.
					if (hours > 23) {
						Toast.makeText(context, context.getString(R.string.hourage_23_enough), Toast.LENGTH_SHORT).show();
						int su2 = 23;
						hourEdit.setText(String.valueOf(su2));
					}
	                if(!hourEdit.getText().toString().equals("")){
	                	hour = Integer.valueOf(hourEdit.getText().toString());
	                }
				}
	    
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) { 
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        	// Changes that start at index 0 or 1 return early. Only an edit from the third
	        	// character on is parsed and clamped here.
	        	if (start <= 1) {
					return;
				}
	            int hourr = Integer.parseInt(s.toString());
				if (hourr > 23) {
					int su2 = 23;
					hourEdit.setText(String.valueOf(su2));
				}else if (hourr < 0) {
					String.valueOf(0);
				}
	        }
	    });
		
		minuteEdit.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void afterTextChanged(Editable int_minutes) { 
	        	
	        	if (int_minutes != null && !int_minutes.equals("")) {
	        		int minutes = 0;
	        		try {
	        			minutes = Integer.parseInt(int_minutes.toString());
	        		} catch (NumberFormatException e) {
	            		
	            	}
					// The same clamp as the hour box, with 59 as the ceiling and its own toast.
					if (minutes > 59) {
						Toast.makeText(context, context.getString(R.string.minute_59_enough), Toast.LENGTH_SHORT).show();
						int su2 = 59;
						minuteEdit.setText(String.valueOf(su2));
					}
	                if(!minuteEdit.getText().toString().equals("")){
	                	minute = Integer.valueOf(minuteEdit.getText().toString());
	                }
				}
	    
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) { 
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        	// As with the hour box, only edits starting past the second character are checked
	        	// here.
	        	if (start <= 1) {
					return;
				}
	            int minuter = Integer.parseInt(s.toString());
				if (minuter > 59) {
					int su2 = 59;
					minuteEdit.setText(String.valueOf(su2));
				}else if (minuter < 0) {
					String.valueOf(0);
				}
	        }
	    });
		
		// A step of 0 only formats the parsed hour and minute into the boxes. It must run after
		// both boxes are looked up.
		addHours(0);
		addMinutes(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_once_schedule_edit);

		context = this;

		// Resetting the shared static offsets here keeps paging from an earlier instance from
		// moving the new calendar off the entry's month.
		monthOffset = 0;
		baseOffset = 0;
		// The order matters: the entry must be read before parseScheduleTime, and parsing must
		// come before initCalendar and initTimePickers, which read year, month, day, hour and
		// minute.
		scheduleInfo = (SDInfo)getIntent().getSerializableExtra("ScheduleData");
		parseScheduleTime();
		initCalendar();
		initTimePickers();
		initNameAndModify();
		initDeleteButton();
	}

}
