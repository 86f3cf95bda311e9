package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.effects.dialog.NiftyDialogBuilder;
import com.quamevia.galbs2.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityBloodAddData extends BaseSwipeBackActivity implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private NiftyDialogBuilder dateDialog = null;
    private NiftyDialogBuilder timeDialog = null;
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    private View datePickerView = null;
    private View timePickerView = null;
    private TextView dateText = null;
    private TextView timeText = null;
    private Context context7 = null;
    
    private EditText sbpEdit = null;
    private EditText bdpEdit = null;
    private EditText hrEdit = null;
    
    private String selectedDate = "";
    private String selectedTime = "";
    
    private void setDateText(String dateString) {
        // An empty string leaves the label as it is, so OK before any change keeps the current
        // date.
        if (0 < dateString.length()) {
            dateText.setText(dateString);
        }
    }
    
    private void setTimeText(String timeString) {
        if (0 < timeString.length()) {
            timeText.setText(timeString);
        }
    }
    
    private void initTimePicker() {
        datePickerView = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) datePickerView.findViewById(R.id.datepicker);
        // The date picker starts at today and reports changes to onDateChanged.
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
    }
    
    private void initPickers() {
        timePickerView = View.inflate(this, R.layout.dialog_time_picker, null);
        timePicker = (TimePicker) timePickerView.findViewById(R.id.timepicker);
        // Both pickers must exist before any dialog opens, because either change callback reads
        // both.
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Builds and shows a dialog around the date picker; OK copies the chosen date into the label.
     */
    private void showDateDialog() {
        
        dateDialog =
                DialogHelper.createDialog(this, currentDateText(), datePickerView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog();
                        setDateText(selectedDate);
                    }
                });
    }
    
    private void showTimeDialog() {
        
        timeDialog =
                DialogHelper.createDialog(this, currentTimeText(), timePickerView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog();
                        setTimeText(selectedTime);
                    }
                });
    }
    
    private void initViews() {
        
        initPickersAndTitle();
        dateText = (TextView) findViewById(R.id.TV_date);
        timeText = (TextView) findViewById(R.id.TV_time);
        sbpEdit = (EditText) findViewById(R.id.ET_sbp);
        bdpEdit = (EditText) findViewById(R.id.ET_bdp);
        hrEdit = (EditText) findViewById(R.id.ET_hr);
        setDateText(currentDateText());
        setTimeText(currentTimeText());
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
    }
    
    private String currentDateText() {
        Date dt = new Date();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
        // Formats the full date and time, then keeps the date part. Example: "2024-05-07 14:30"
        // becomes "2024/05/07" followed by the localized day word.
        dateStr = dateStr.split(" ")[0];
        dateStr =
                dateStr.split("-")[0] + "/" + dateStr.split("-")[1] + "/" + dateStr.split("-")[2]
                        + context7.getString(R.string.day);
        return dateStr;
    }
    
    private String currentTimeText() {
        Date dt = new Date();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
        dateStr = dateStr.split(" ")[1];
        // Example: "2024-05-07 14:30" becomes "14:30".
        dateStr = dateStr.split(":")[0] + ":" + dateStr.split(":")[1];
        return dateStr;
    }
    
    private void initTitleBar() {
        operationText.setBackgroundResource(R.color.transparent);
        operationText.setText(context7.getString(R.string.add));
        operationText.setTextColor(context7.getResources().getColor(R.color.white));
        operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    
    private void initPickersAndTitle() {
        initTitleBar();
        initTimePicker();
        initPickers();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context7 = this;
        setContentView(R.layout.activity_add_blood_pressure);
        initViews();
        
    }
    
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Reads the date from the picker, not from the arguments; both hold the same values.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
        selectedDate = dateFormat.format(calendar.getTime());
        
        // Puts the chosen date in the dialog title; dateDialog is set when the dialog is built,
        // and the picker sits inside it, so it exists here.
        dateDialog.a(selectedDate);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
    }
    
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // The full date and time are formatted, then only the time after the space is kept.
        selectedTime = dateFormat.format(calendar.getTime()).split(" ")[1];
        
        timeDialog.a(selectedTime);
    }
}
