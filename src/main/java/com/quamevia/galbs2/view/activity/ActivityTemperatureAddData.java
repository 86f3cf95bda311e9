/*
 * Lets the user enter a temperature reading with a date and time and posts it to the health
 * service. Two text fields start with today's date and the current time. Tapping a field opens a
 * dialog holding a picker built once in initPickers. Picker changes are formatted into
 * selectedDate or selectedTime and shown as the dialog title, and the dialog's button copies that
 * text into the field. The header button calls saveData, which reads the pickers directly,
 * serializes a HealthDataPacket, posts it and finishes the screen; failures are reported by
 * toasts.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.AppConstants;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.galbs2.entity.GeneralResponse;
import com.quamevia.galbs2.request.HealthDataPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityTemperatureAddData extends BaseSwipeBackActivity 
implements android.widget.DatePicker.OnDateChangedListener,
	android.widget.TimePicker.OnTimeChangedListener{
	/**
	 * Set in onCreate before initViews. currentDateText and initTitleBar read it, so it must not
	 * be null by then.
	 */
	private Context context=null;
	private View dateDialogView=null;
	private View timeDialogView=null;
	
	private NiftyDialogBuilder dateDialog=null;
	private NiftyDialogBuilder timeDialog=null;
	
	private DatePicker datePicker=null;
	private TimePicker timePicker=null;
	
	private TextView dateText=null;
	private TextView timeText=null;
	private EditText temperatureInput=null;
	
	/**
	 * Stay empty until a picker changes. setDateText and setTimeText ignore empty text, so
	 * confirming a dialog without touching its picker leaves the field as it was.
	 */
	private String selectedDate="";
	private String selectedTime="";
	
	

	private void setDateText(String dateStr){
		if (dateStr.length()>0) {
			dateText.setText(dateStr);
		}
		
	}
	private void setTimeText(String timeStr){
		if (timeStr.length()>0) {
			timeText.setText(timeStr);
		}
		
	}
	private void applyExistTitle(){
		dateDialogView=View.inflate(this, R.layout.dialog_date_picker, null);
		datePicker=(DatePicker)dateDialogView.findViewById(R.id.datepicker);
		// Starts the date picker at today and registers this activity for onDateChanged.
		datePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);

	}
	
	private void initTimePicker(){
		timeDialogView=View.inflate(this, R.layout.dialog_time_picker, null);
		timePicker=(TimePicker)timeDialogView.findViewById(R.id.timepicker);
		// Hour and minute are set before the listener is registered, so these calls never reach
		// onTimeChanged while timeDialog is still null.
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
	}

	private void showDateDialog() {
		// The dialog title starts as today's date, not the picked one. The returned builder is
		// kept because onDateChanged updates its title.
		dateDialog=DialogHelper.showViewDialog(this, currentDateText(), dateDialogView, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogHelper.dismissDialog();
				setDateText(selectedDate);
			}
		});
	}
	
	private void showTimeDialog(){
		timeDialog=DialogHelper.showViewDialog(this, currentTimeText(), timeDialogView, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogHelper.dismissDialog();
				setTimeText(selectedTime);
			}
		});
	}
	private void initViews(){
		initPickers();
		dateText=(TextView)findViewById(R.id.TV_date);
		timeText=(TextView)findViewById(R.id.TV_time);
		temperatureInput=(EditText)findViewById(R.id.ET_temparature);
		
		setDateText(currentDateText());
		setTimeText(currentTimeText());
		
		dateText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		
		timeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		});
		
		
	}
	
	private String currentDateText(){
		Date date=new Date();
		String nowDateDef="yyyy-MM-dd HH:mm";
		SimpleDateFormat format = new SimpleDateFormat(nowDateDef);
		String date4WarningDisplay = format.format(date);
		// Formats now as yyyy-MM-dd HH:mm, keeps the part before the space and joins its three
		// dash-separated pieces with slashes. It then appends the day string resource; the time
		// part is dropped.
		String dateStr[]=date4WarningDisplay.split(" ");
		String day=dateStr[0];
		day=day.split("-")[0]+"/"+day.split("-")[1]+"/"+day.split("-")[2]+context.getString(R.string.day);
		return day;
	}
	
	private String currentTimeText(){
		Date date=new Date();
		String nowDateDef="yyyy-MM-dd HH:mm";
		SimpleDateFormat format = new SimpleDateFormat(nowDateDef);
		String date4WarningDisplay = format.format(date);
		String dateStr[]=date4WarningDisplay.split(" ");
		String time=dateStr[1];
		time=time.split(":")[0]+":"+time.split(":")[1];
		return time;
	}
	
	private void initTitleBar(){
		operationText.setBackgroundResource(R.color.transparent);
		operationText.setText(context.getString(R.string.add));
		operationText.setTextColor(context.getResources().getColor(R.color.white));
		operationText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// saveData closes the screen only once the value has been read and sent.
				saveData();
			}
		});
	}
	
	private void initPickers(){
		
		initTitleBar();
		applyExistTitle();
		initTimePicker();
	}
	
	
	/**
	 * Sends the typed temperature with the picked date and time (as China time, as the app sends
	 * its times); an empty or unreadable field sends nothing.
	 */
	private void saveData(){
		// The callbacks toast through the application context because finish() at the end runs
		// right after the request is queued, before any response arrives.
		final Context appContext=context.getApplicationContext();
		double temperature;
		try {
			// Text that is empty after trimming, or not a number, throws NumberFormatException.
			// That shows the invalid-value toast, returns early and leaves the screen open.
			temperature=Double.parseDouble(temperatureInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			ToastUtils.showToast(appContext, R.string.health_add_value_invalid);
			return;
		}
		Calendar calendar=Calendar.getInstance();
		// Combines both pickers into one instant with seconds set to 0. DatePicker months are
		// zero-based like Calendar's, so they pass through unchanged.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		String time=DateTimeUtils.toLocalDateTimeString(AppConstants.dateTimeFormat.format(calendar.getTime()));
		RequestInfo requestInfo=new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH,
				ProtocolConstants.Command.HEALTH_THERMOMETER_DATA_UPLOAD);
		HealthDataPacket packet=new HealthDataPacket(time, temperature, requestInfo);
		ByteArrayEntity entity=new ByteArrayEntity(packet.newWriter().toByteArray());
		HttpHelper.post(appContext, getString(R.string.url_health_manager), entity, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				ToastUtils.showToast(appContext, appContext.getString(R.string.set_failure));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					GeneralResponse resp=GsonHelper.fromJson(responseBody, GeneralResponse.class);
					// A state of 1 means success and shows nothing. Any other state shows the
					// failure toast and then the error-code toast, and a reply that cannot be read
					// shows only the failure toast.
					if (1!=resp.getState()) {
						ToastUtils.showToast(appContext, appContext.getString(R.string.set_failure));
						ErrorCodeHandler.showErrorToast(context, "ActivityTemperatureAddData", resp.getState());
					}
				} catch (Exception e) {
					ToastUtils.showToast(appContext, appContext.getString(R.string.set_failure));
				}
			}
		});
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_add_temparature);
		
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar=Calendar.getInstance();
		// Reads the picker rather than the callback arguments. The time fields keep the current
		// time, which the date-only pattern ignores; the pattern's trailing space stays in the
		// shown text.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 ");
		selectedDate= sdf.format(calendar.getTime());
		dateDialog.updateTitle(selectedDate);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Calendar calendar=Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),timePicker.getCurrentMinute());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		selectedTime= sdf.format(calendar.getTime());
		// Formats date and time together and keeps the part after the space. For example, hour 9
		// and minute 5 give 09:05.
		selectedTime=selectedTime.split(" ")[1];
		timeDialog.updateTitle(selectedTime);
	}

}
