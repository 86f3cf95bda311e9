/*
 * A form for recording a blood-pressure reading: three numeric fields plus a date and a time
 * chosen in dialogs. The pickers are built once at start-up with the current date and time, and
 * each dialog is built around the same picker view. The picker listeners keep selectedDate,
 * selectedTime and the dialog titles up to date. Each dialog's confirm button copies that text
 * into its label. The title bar's add text calls saveData, which reads the pickers directly rather
 * than the labels.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class ActivityBloodAddData extends BaseSwipeBackActivity implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    /**
     * Assigned when a dialog is opened. The picker change listeners call updateTitle on these.
     */
    private NiftyDialogBuilder dateDialog = null;
    private NiftyDialogBuilder timeDialog = null;
    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    private View datePickerView = null;
    private View timePickerView = null;
    private TextView dateText = null;
    private TextView timeText = null;
    private Context context = null;
    
    private EditText sbpEdit = null;
    private EditText bdpEdit = null;
    private EditText hrEdit = null;
    
    /**
     * Set by the picker listeners and empty until a picker moves. The setters skip empty text, so
     * confirming an untouched dialog leaves the label as it was.
     */
    private String selectedDate = "";
    private String selectedTime = "";
    
    private void setDateText(String dateString) {
        if (0 < dateString.length()) {
            dateText.setText(dateString);
        }
    }
    
    private void setTimeText(String timeString) {
        if (0 < timeString.length()) {
            timeText.setText(timeString);
        }
    }
    
    /**
     * Inflates the date dialog's layout, starts its picker at today and registers this activity as
     * the date listener.
     */
    private void initTimePicker() {
        datePickerView = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) datePickerView.findViewById(R.id.datepicker);
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
    }
    
    /**
     * Sets the current hour and minute in 24-hour mode. The listener is registered last, so these
     * initial setters do not reach onTimeChanged, which uses timeDialog before any dialog exists.
     */
    private void initPickers() {
        timePickerView = View.inflate(this, R.layout.dialog_time_picker, null);
        timePicker = (TimePicker) timePickerView.findViewById(R.id.timepicker);
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
    }

    private void showDateDialog() {
        
        // Each tap creates a new dialog around the same picker view, titled with the current date
        // rather than the last selection. Confirming dismisses it through DialogHelper and shows
        // the last formatted selection.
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
        // The labels start at the current date and time, formatted by the two helpers below.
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
    
    /**
     * Formats now as "yyyy-MM-dd HH:mm" and keeps the part before the space. It rejoins the three
     * dash-separated pieces with slashes, giving yyyy/MM/dd, then appends the R.string.day text.
     * context must already be set, and onCreate sets it before initViews.
     */
    private String currentDateText() {
        Date dt = new Date();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
        dateStr = dateStr.split(" ")[0];
        dateStr =
                dateStr.split("-")[0] + "/" + dateStr.split("-")[1] + "/" + dateStr.split("-")[2]
                        + context.getString(R.string.day);
        return dateStr;
    }
    
    /**
     * Uses the same format but keeps only the part after the space, so the result is HH:mm in
     * 24-hour form.
     */
    private String currentTimeText() {
        Date dt = new Date();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
        dateStr = dateStr.split(" ")[1];
        dateStr = dateStr.split(":")[0] + ":" + dateStr.split(":")[1];
        return dateStr;
    }
    
    private void initTitleBar() {
        operationText.setBackgroundResource(R.color.transparent);
        operationText.setText(context.getString(R.string.add));
        operationText.setTextColor(context.getResources().getColor(R.color.white));
        operationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
    }

    /**
     * Sends the typed reading with the picked date and time (as China time, as the app sends its
     * times) and closes the screen once the server has it; an empty or unreadable field sends
     * nothing.
     */
    private void saveData() {
        // All three fields must parse as integers after trimming. A blank entry, a non-numeric
        // entry or one with a decimal point shows the invalid-value toast and sends nothing. Zero
        // and negative numbers parse and are sent as typed.
        int systolic, diastolic, pulse;
        try {
            systolic = Integer.parseInt(sbpEdit.getText().toString().trim());
            diastolic = Integer.parseInt(bdpEdit.getText().toString().trim());
            pulse = Integer.parseInt(hrEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.showToast(context, R.string.health_add_value_invalid);
            return;
        }
        // The timestamp is built from the picker values, not the labels, so a picker change counts
        // even if its dialog was closed without confirming. Seconds are set to zero. The result is
        // formatted with AppConstants.dateTimeFormat and then converted by
        // DateTimeUtils.toLocalDateTimeString before it goes into the packet.
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        String time = DateTimeUtils.toLocalDateTimeString(AppConstants.dateTimeFormat.format(calendar.getTime()));
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH,
                ProtocolConstants.Command.HEALTH_BLOOD_DATA_UPLOAD);
        HealthDataPacket packet = new HealthDataPacket(time, systolic, diastolic, pulse, requestInfo);
        // The packet's writer serializes it to raw bytes, which form the body of the POST to the
        // health URL.
        ByteArrayEntity entity = new ByteArrayEntity(packet.newWriter().toByteArray());
        HttpHelper.post(context, getString(R.string.url_health_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.showToast(context, context.getString(R.string.set_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    GeneralResponse resp = GsonHelper.fromJson(responseBody, GeneralResponse.class);
                    // Only state 1 closes the screen. Any other state shows the failure toast plus
                    // the error toast for that code, and a parse exception shows only the failure
                    // toast. In every failure case the form stays filled so the user can send
                    // again.
                    if (1 == resp.getState()) {
                        finish();
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.set_failure));
                        ErrorCodeHandler.showErrorToast(context, "ActivityBloodAddData", resp.getState());
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(context, context.getString(R.string.set_failure));
                }
            }
        });
    }
    
    /**
     * Sets up the title bar, then both pickers. The pickers must exist before either dialog or
     * saveData uses them.
     */
    private void initPickersAndTitle() {
        initTitleBar();
        initTimePicker();
        initPickers();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_add_blood_pressure);
        initViews();
        
    }
    
    /**
     * Rebuilds the date from the picker itself rather than from the callback arguments. It formats
     * the date with this pattern, which ends in a space, stores it for the confirm button and
     * updates the dialog's title.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 ");
        selectedDate = dateFormat.format(calendar.getTime());
        
        dateDialog.updateTitle(selectedDate);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
    }
    
    /**
     * Formats the full date and time, then keeps the text after the first space, which is HH:mm
     * because the date part has no spaces. That text becomes selectedTime and the dialog's title.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        selectedTime = dateFormat.format(calendar.getTime()).split(" ")[1];
        
        timeDialog.updateTitle(selectedTime);
    }
}
