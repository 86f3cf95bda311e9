/*
 * Shows a dialog that collects a title, an hour, a minute and a set of weekdays, then submits them
 * as a repeating schedule. onCreate sets up the window; initButtons binds the title, week view and
 * buttons, and initTimeWatchers binds and caps the hour and minute fields. On confirm,
 * isInputComplete requires text in all three fields and at least one selected weekday.
 * buildDaysCode then packs the weekdays into an int, and the record and an SMS command go to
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
import com.quamevia.galbs2.view.WeekDaysView;

public class DialogPeriodSchedule extends Dialog {

	private Activity activity;
	private EditText hourInput, minuteInput, titleInput;
	/**
	 * Wraps the weekday selector in the layout; hasSelectedDay and buildDaysCode both read the
	 * selected days from it.
	 */
	private WeekDaysView weekView;
    private boolean[] selectedDays;
	
	private TextView sureButton;
	private TextView cancelButton;

	 /**
	  * Binds the title, week view and buttons. Confirm reads the hour and minute fields, which are
	  * bound later in onCreate; this works because a click only comes after onCreate has finished.
	  */
	 private void initButtons() {
		 titleInput = (EditText) findViewById(R.id.ET_title1);
		 weekView = new WeekDaysView(findViewById(R.id.dialog_micas_week_view));
		 weekView.setSelectedDays(selectedDays);
	        cancelButton = (TextView) findViewById(R.id.info_dialog_cancel);// cancel
	        sureButton = (TextView) findViewById(R.id.info_dialog_sure);// sure
	        
	        cancelButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                dismiss();
	            }
	        });
	        sureButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	if (isInputComplete()) {
	            		RequestInfo requestInfo = new RequestInfo(activity, ProtocolConstants.ModuleType.CARE, ProtocolConstants.Command.CARE_CALENdAR_OPEN);
	            		String title = titleInput.getText().toString();
	    				// The packet marks this record with 1 and leaves the time string empty; it
	    				// passes the hour and minute parsed to ints, plus the weekday code.
	    				AccountPacket record = new AccountPacket( 
	    						1, "", title, 1,
	    						"", Integer.parseInt(hourInput.getText().toString()), 
	    						Integer.parseInt(minuteInput.getText().toString()),
	    						buildDaysCode(), requestInfo);
	    				// The SMS time joins hour and minute as typed, without padding, so 9 and 5
	    				// give 9:5; the days are sent as the decimal text of the same weekday
	    				// code.
	    				String sms = CommandBuilder.buildContactUpdateCommand("", title, 1, 
	    						hourInput.getText().toString() + ":" + minuteInput.getText().toString(),
	    						String.valueOf(buildDaysCode()),"");

						// Only a successful result dismisses the dialog, so a failure keeps the
						// entered values on screen.
						ActivityOnceScheduleEdit.modifySchedule(activity, record, sms,
								new ActivityOnceScheduleEdit.ScheduleResultListener() {
									@Override
									public void onResult(boolean success) {

										if (success) {
											DialogPeriodSchedule.this.dismiss();
										} else {
											ToastUtils
													.showToast(activity,
															activity.getString(R.string.add_schedule_daily_failure));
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The width is set and the no-title feature requested before setContentView, since Android
        // rejects feature requests once content is added.
        adjustWidth();
        setContentView(R.layout.dialog_period_schedule);
        initButtons();
        initTimeWatchers();
    }
	
	/**
	 * Makes the dialog 80% as wide as the display, truncated to an int: a 720-pixel display gives
	 * 576.
	 */
	private void adjustWidth() {
        Display d = activity.getWindowManager().getDefaultDisplay(); 
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * 0.8); 
        dialogWindow.setAttributes(lp);
	}

	/**
	 * Also requires at least one weekday to be selected, as buildDaysCode needs one.
	 */
	private Boolean isInputComplete() {
		if ( (!"".equals(titleInput.getText().toString())) 
				&& (!"".equals(hourInput.getText().toString()))
				&& (!"".equals(minuteInput.getText().toString()))
				&& hasSelectedDay()) {
			return true;
		}
		return false;
	}

	/**
	 * Scans the week view's flags and returns at the first true one; an all-false array gives
	 * false.
	 */
	private boolean hasSelectedDay() {
		for (boolean day : weekView.getSelectedDays()) {
			if (day) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Turns the selected flags into digits, where index i gives digit i + 1, then joins them in
	 * index order and parses the result as an int. For example, flags set at indices 0, 2 and 4
	 * give 1, 3 and 5, the string 135 and the code 135. Because the digits rise with the index,
	 * the code never starts with a zero.
	 */
	private int buildDaysCode() {
		boolean[] daysValue = weekView.getSelectedDays();
		String[] daysCode = new String[]{"", "", "" ,"", "", "", ""};
		StringBuffer sb = new StringBuffer();
		int code;
		
		for (int i = 0; i < daysValue.length; i++) {
			if (daysValue[i]) {
				daysCode[i] = String.valueOf(i + 1);
			}
		}
		for (int i = 0; i < daysCode.length; i++) {
			if ("" != daysCode[i]) {
				sb.append(daysCode[i]);
			}
		}
		code = Integer.valueOf(sb.toString());
		return code;
	}
	
	/**
	 * Looks up the hour and minute fields and attaches watchers that cap them at 23 and 59.
	 */
	private void initTimeWatchers() {
		hourInput = (EditText) findViewById(R.id.ET_sechedule_hour);
		minuteInput = (EditText) findViewById(R.id.ET_sechedule_minute);
		
		hourInput.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// An edit that starts at the third character or later parses the whole text and
	        	// replaces an hour over 23 with 23.
	        	if((start > 1)){
	        		int hour =Integer.parseInt(s.toString());
	        		if(hour > 23){
	        			String str = String.valueOf(23);
	        			hourInput.setText(str);
	        		}else if(hour < 0){
	        			String str = String.valueOf(0);
	        		}
	        	}
	        }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Also covers the two-digit case: 24 shows a toast and becomes 23. Empty or
			// unparseable text leaves hour at 0, so nothing changes, and the setText call
			// re-enters the watcher with 23, which passes the check.
			public void afterTextChanged(Editable editable) {
        		if ((editable != null) && (!editable.equals(""))) {
        			int hour = 0;
        			try {
        				hour = Integer.parseInt(editable.toString());
        			} catch (NumberFormatException e) {
        			}
        			if(hour > 23){
        				Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getString(R.string.hourage_23_enough), Toast.LENGTH_SHORT).show();
        				String str = String.valueOf(23);
           				hourInput.setText(str);
        			}
        		}
        	}           
         });
		
		 minuteInput.addTextChangedListener(new TextWatcher() {
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	// Once a third character is typed, a minute over 59 is replaced by 59.
		        	if((start > 1)){
		        		int minute =Integer.parseInt(s.toString());
		        		if(minute > 59){
		        			String str = String.valueOf(59);
		        			minuteInput.setText(str);
		        		}else if(minute < 0){
		        			String str = String.valueOf(0);
		        		}
		        	}
		        }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable editable) {
	        		if ((editable != null) && (!editable.equals(""))) {
	        			int minute = 0;
	        			try {
	        				minute = Integer.parseInt(editable.toString());
	        			} catch (NumberFormatException e) {
	        			}
	        			// Clamps to 59, the largest valid minute; the re-entered watcher
	        			// accepts "59".
	        			if(minute > 59){
	        				Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getString(R.string.minute_59_enough), Toast.LENGTH_SHORT).show();
	        				String str = String.valueOf(59);
	           				minuteInput.setText(str);
	        			}
	        		}
	        	}           
	         });
	}

	/**
	 * Stores the activity for window sizing, strings and toasts; the views are bound only in
	 * onCreate.
	 */
	protected DialogPeriodSchedule(Activity activity) {
		super(activity);
		this.activity = activity;
	}
}
