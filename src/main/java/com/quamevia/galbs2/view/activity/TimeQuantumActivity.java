/*
 * Screen for editing a week-day value and a list of "HH:mm-HH:mm" time ranges, seeded from the
 * InquiryTQDataResp intent extra and saved to a settings URL. applyExistTitle parses the extra
 * into quantumData and the sorted timeRanges list, and initViews then hands that list to the
 * adapter, so the two must run in that order. The picker dialogs and the week dialog do not edit
 * the list themselves; they post messages to the static handler, which calls addTimeQuantum,
 * replaceTimeQuantum or showWeekText. The save button checks the week and the list, then posts the
 * data, sends a blank value, or shows a prompt.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.model.IndexedList;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dialogs.TimeQuantumDialog;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.InquiryTQDataResp;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.TextRequest;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.utils.WeekFormatUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.SlideView;
import com.quamevia.galbs2.view.WeekDaysView;
import com.quamevia.galbs2.view.adapter.TimeQuantumAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * 时间段设置页面
 */
public class TimeQuantumActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SlideView.OnSlideListener {

    @Bind(R.id.time_quantum_list)
    ListView listView;
    @Bind(R.id.IV_time_quantum_week)
    ImageView mWeekModify;
    @Bind(R.id.TV_time_quantum_week_text)
    TextView mWeektext;
    @Bind(R.id.set_time_quantum_time_add)
    ImageView mTimeQuantumAdd;

    /**
     * True while no non-zero week-day value is chosen; showWeekText only switches the week button
     * to the edit icon once this is false.
     */
    boolean weekNotSet = true;

    private InquiryTQDataResp inquiryResp;
    /**
     * Row opened for editing in onItemClick; replaceTimeQuantum removes the entry at this position
     * before adding the edited range.
     */
    private int selectedIndex = -1;
    private TimeQuantumAdapter adapter;
    private View dialogView;
    private WeekDaysView weekSelector;
    private SlideView swipedSlideView;
    /**
     * Shared with the adapter and later assigned as quantumData's items on save, so every change
     * here must be followed by notifyDataSetChanged.
     */
    private List<String> timeRanges;
    private IndexedList quantumData;
    private int addButtonBackground;
    private int editButtonBackground;
    private boolean weekInvalid = false;//为true时确认按钮不应用星期选择
    /**
     * Set in initViews only when the loaded data already had a non-zero week value; on save with
     * an empty list it chooses between clearing the stored setting and showing a prompt.
     */
    private boolean weekSet = false;//保持用户是否选择过

    /**
     * Static and replaced on each onCreate; sendHandlerMessage always posts through the most
     * recently created instance.
     */
    public static TimeQuantumHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_quantum);
        applyExistTitle();
        // initViews reads quantumData and timeRanges, so applyExistTitle has to fill them first.
        initViews();
        // Created after the views, so the dialogs that post to it cannot be opened before it
        // exists.
        handler = new TimeQuantumHandler(this);
    }

    private void showTimePicker(int startHour, int startMin, int endHour, int endMin,
                                TimeQuantumDialog.TimeQuantumListener listener) {
        TimeQuantumDialog mDialog = new TimeQuantumDialog(this, listener);
        int type = 1;
        mDialog.showAt(startHour, startMin, endHour, endMin, type);
    }

    /**
     * Message codes read by TimeQuantumHandler: 1 replaces the selected range, 2 adds a range, 3
     * shows week text.
     */
    private void sendHandlerMessage(int which, Object data) {
        Message msg = handler.obtainMessage();
        msg.what = which;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Confirm handler for editing an existing row; the formatted range replaces the row at
     * selectedIndex through handler message 1.
     */
    TimeQuantumDialog.TimeQuantumListener editTimeListener = new TimeQuantumDialog.TimeQuantumListener() {
        @Override
        public boolean onConfirm(int starthour, int starmin, int endhour, int endmin, int action) {
            // Compares times as hour*100+minute, so 8:30 becomes 830 and 12:00 becomes 1200; a
            // start equal to or after the end is refused with a toast.
            if ((starthour * 100 + starmin) >= (endhour * 100 + endmin)) {
                ToastUtils.showLongToast(TimeQuantumActivity.this, getString(R.string.set_time_quantum_fail));
                return false;
            }

            // Zero-padding each part keeps every entry the same width, so a plain string sort
            // orders them by time; for example 8,5,12,0 gives "08:05-12:00".
            String sh, sm, eh, em;
            if (starthour < 10) {
                sh = "0" + starthour;
            } else {
                sh = starthour + "";
            }

            if (starmin < 10) {
                sm = "0" + starmin;
            } else {
                sm = starmin + "";
            }

            if (endhour < 10) {
                eh = "0" + endhour;
            } else {
                eh = endhour + "";
            }

            if (endmin < 10) {
                em = "0" + endmin;
            } else {
                em = endmin + "";
            }
            String starttimeString = sh + ":" + sm;
            String endTimeString = eh + ":" + em;
            String timeQuantum = starttimeString + "-" + endTimeString;
            sendHandlerMessage(1, timeQuantum);
            return false;
        }

        @Override
        public boolean onCancel() {
            return false;
        }
    };


    /**
     * Confirm handler for a new row; it applies the same checks and formatting as
     * editTimeListener, then also rejects a range already in the list.
     */
    TimeQuantumDialog.TimeQuantumListener addTimeListener = new TimeQuantumDialog.TimeQuantumListener() {
        @Override
        public boolean onConfirm(int starthour, int starmin, int endhour, int endmin, int action) {
            if ((starthour * 100 + starmin) >= (endhour * 100 + endmin)) {
                ToastUtils.showLongToast(TimeQuantumActivity.this, getString(R.string.set_time_quantum_fail));
                return false;
            }

            String sh, sm, eh, em;
            if (starthour < 10) {
                sh = "0" + starthour;
            } else {
                sh = starthour + "";
            }

            if (starmin < 10) {
                sm = "0" + starmin;
            } else {
                sm = starmin + "";
            }

            if (endhour < 10) {
                eh = "0" + endhour;
            } else {
                eh = endhour + "";
            }

            if (endmin < 10) {
                em = "0" + endmin;
            } else {
                em = endmin + "";

            }
            String starttimeString = sh + ":" + sm;
            String endTimeString = eh + ":" + em;
            String timeQuantum = starttimeString + "-" + endTimeString;
            // An exact string match catches duplicates because both entries use the same padded
            // format.
            if (timeRanges.contains(timeQuantum)) {
                ToastUtils.showLongToast(TimeQuantumActivity.this, getString(R.string.add_time_quantum_repeated_fail));
                return false;
            }
            sendHandlerMessage(2, timeQuantum);
            return false;
        }

        @Override
        public boolean onCancel() {
            return false;
        }
    };

    /**
     * Sends the trimmed text of the given list as the TextRequest data, and the same text wrapped
     * by CommandBuilder.buildDataCommand as the post body.
     */
    private void postTimeQuantum(IndexedList timeQuantum) {


        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.SETTING,
                ProtocolConstants.Command.SETTING_TIMEQUANTUM_TYPE_SET);

        String data = timeQuantum.toString().trim();
        TextRequest request = new TextRequest(info, data);
        String data1 = CommandBuilder.buildDataCommand(data);
        GAlHttp task = new GAlHttp(getString(R.string.url_setting_manager), request);

        task.post(this, data1, new GAlHttp.ResultCallback() {

            @Override
            public void onSuccess2(String responseString) {
                try {
                    CommonResponse resp = GsonHelper.fromJson(responseString, CommonResponse.class);
                    int state = resp.getState();

                    if (state != 1) {
                        ErrorCodeHandler.showErrorToast(context, "TimeQuantumActivity", state);
                    }
                    // The screen closes after any parsed response, including one whose state is
                    // not 1; only a parse exception or a failed request leaves it open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorCodeHandler.showErrorToast(context, "TimeQuantumActivity", -555);
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ErrorCodeHandler.showErrorToast(context, "TimeQuantumActivity", -555);
            }
        });
    }

    /**
     * Stores the chosen week value in quantumData even when it is 0, so a zero choice also makes
     * save and add show their prompts.
     */
    private void onWeekSelected(int weekDays) {

        if (weekDays != 0) {
            weekNotSet = false;
        } else {
            weekNotSet = true;
            ToastUtils.showToastWithDuration(this, R.string.fences_day_not_null, Toast.LENGTH_SHORT);

        }
        quantumData.setIndex(weekDays);
        String days = WeekFormatUtils.formatWeekDays(this, weekDays);
        // If the formatter returns "0", the prompt text is shown instead.
        if ("0".equals(days)) {
            days = getString(R.string.time_quantum_set_week);
        }
        // Posted through the handler rather than set directly; showWeekText then updates the label
        // and the icon.
        sendHandlerMessage(3, days);
    }

    /**
     * Splits on "#": the first part must parse as an integer and becomes the index, and any later
     * parts become the items. For example "3#08:00-12:00" gives index 3 and one item, while "5"
     * gives index 5 with items left unset. A non-numeric first part throws NumberFormatException,
     * and empty input returns a new IndexedList as is.
     */
    private IndexedList parseTimeQuantum(String timeQuantum) {
        IndexedList data = new IndexedList();

        if (!TextUtils.isEmpty(timeQuantum)) {
            String[] arrays = timeQuantum.split("#");
            int length = arrays.length;
            if (length >= 1) {
                int index = Integer.valueOf(arrays[0]);
                data.setIndex(index);
                if (length > 1) {
                    List<String> items = new ArrayList<String>();
                    for (int i = 1; i < length; ++i) {
                        items.add(arrays[i]);
                    }
                    data.setItems(items);
                }
            }
        }
        return data;
    }

    private void removeTimeQuantum(int index) {
        // Ignores an index past the end of the list, so a stale row tag cannot remove the wrong
        // entry.
        if (timeRanges != null && timeRanges.size() > 0 && timeRanges.size() > index) {
            timeRanges.remove(index);
            Collections.sort(timeRanges);
            adapter.notifyDataSetChanged();
        }
        // When the list is empty, the week label is cleared and the button shows the add icon
        // again.
        if(timeRanges==null||timeRanges.size()<1){
            mWeektext.setText("");
            mWeekModify.setBackgroundResource(addButtonBackground);
        }
    }

    /**
     * Always replaces timeRanges and quantumData with new objects, so later code can use them
     * without null checks even when there is no intent extra.
     */
    private void applyExistTitle() {
        timeRanges = new ArrayList<String>();
        quantumData = new IndexedList();
        Intent it = getIntent();
        if (it != null) {
            inquiryResp = (InquiryTQDataResp) it
                    .getSerializableExtra("TimeQuantum_set");
        }

        if (inquiryResp != null) {
            quantumData = parseTimeQuantum(inquiryResp.getDisableTime());
            if (quantumData.getItems() != null) {
                timeRanges.addAll(quantumData.getItems());
                // Sorted here so the list starts out in the same order that add, replace and
                // remove keep afterwards.
                Collections.sort(timeRanges);
            }
        }
    }

    private void initViews() {
        operationText.setText(R.string.save);
        // Resolves three theme attributes by position (0 text colour, 1 add icon, 2 edit icon)
        // with fallbacks when the theme lacks them; the array is recycled once the values are
        // read.
        TypedArray ta = obtainStyledAttributes(new int[]{
                R.attr.activity_title_text_color, R.attr.common_add_icon,
                R.attr.edit_setting_week_btn_picture});
        int textColorId = ta.getResourceId(0, R.color.white);
        addButtonBackground = ta.getResourceId(1, R.drawable.add_button_selector);
        editButtonBackground = ta.getResourceId(2, R.drawable.btn_info_edit_press);
        operationText.setTextColor(getResources().getColor(textColorId));
        ta.recycle();

        operationText.setOnClickListener(this);

        // The activity is also passed in as a callback; the holder case in onClick expects the row
        // index as the view's tag.
        adapter = new TimeQuantumAdapter(this, timeRanges, this, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // A zero index means no week has been chosen: the prompt text and the add icon are shown.
        // Any other value is formatted as week days and shown with the edit icon.
        int overlap = quantumData.getIndex();
        if (overlap == 0) {
            weekSet = false;
            weekNotSet = true;
            mWeektext.setText(getString(R.string.time_quantum_set_week));
            mWeekModify.setBackgroundResource(addButtonBackground);
        } else {
            weekSet = true;
            weekNotSet = false;
            String weekdays = WeekFormatUtils.formatWeekDays(this, overlap);
            mWeektext.setText(weekdays);
            mWeekModify.setBackgroundResource(editButtonBackground);
        }
        mWeekModify.setOnClickListener(this);
        mTimeQuantumAdd.setOnClickListener(this);

        initWeekView();
    }

    /**
     * The week dialog view is inflated once and reused each time the week button opens it.
     */
    private void initWeekView() {
        dialogView = View.inflate(this, R.layout.dialog_time_quantum_check_and_selected, null);
        weekSelector = new WeekDaysView(dialogView.findViewById(R.id.dialog_micas_week_view));
    }

    /**
     * Sends a single space as both the request data and the wrapped body; the response is handled
     * the same way as in postTimeQuantum.
     */
    private void clearTimeQuantum() {

        RequestInfo info = new RequestInfo(this, ProtocolConstants.ModuleType.SETTING,
                ProtocolConstants.Command.SETTING_TIMEQUANTUM_TYPE_SET);

        String data = " ";
        TextRequest request = new TextRequest(info, data);
        String data1 = CommandBuilder.buildDataCommand(" ");
        GAlHttp task = new GAlHttp(getString(R.string.url_setting_manager), request);

        task.post(this, data1, new GAlHttp.ResultCallback() {

            @Override
            public void onSuccess2(String responseString) {
                try {
                    CommonResponse resp = GsonHelper.fromJson(responseString, CommonResponse.class);
                    int state = resp.getState();

                    if (state != 1) {
                        ErrorCodeHandler.showErrorToast(context, "TimeQuantumActivity", state);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorCodeHandler.showErrorToast(context, "TimeQuantumActivity", -555);
                }
            }

            @Override
            public void onFailure2(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ErrorCodeHandler.showErrorToast(context, "TimeQuantumActivity", -555);
            }
        });
    }

    /**
     * Keeps at most one row open: a different row sliding closes the remembered one, and only
     * position 2 stores the new view as the open row.
     */
    @Override
    public void onSlide(View view, int position) {
        if (swipedSlideView != null && swipedSlideView != view) {
            swipedSlideView.close();
        }
        switch (position) {
            case 2:
                swipedSlideView = (SlideView) view;
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only a weak reference to the activity. If that reference has been cleared, the
     * exception it causes is caught and the message is dropped, as is any exception thrown by the
     * called method.
     */
    public static class TimeQuantumHandler extends Handler {
        WeakReference<TimeQuantumActivity> activityRef;

        public TimeQuantumHandler(TimeQuantumActivity activity) {
            activityRef = new WeakReference<TimeQuantumActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                TimeQuantumActivity activity = activityRef.get();
                switch (msg.what) {
                    case 2:
                        activity.addTimeQuantum((String) msg.obj);
                        break;
                    case 3:
                        activity.showWeekText((String) msg.obj);
                        break;
                    case 1:
                        activity.replaceTimeQuantum((String) msg.obj);
                        break;
                }
            } catch (Exception e) {
                return;
            }

        }
    }


    /**
     * Empty text is ignored; the edit icon is applied only when a non-zero week value has been
     * chosen.
     */
    public void showWeekText(String weekString) {
        if (!TextUtils.isEmpty(weekString)) {
            mWeektext.setText(weekString);
            if (!weekNotSet) {
                mWeekModify.setBackgroundResource(editButtonBackground);
            }
        }
    }

    /**
     * Removes the row at selectedIndex, adds the new range and re-sorts, so the edited entry may
     * end up at a different position.
     */
    public void replaceTimeQuantum(String timeQuantum) {
        if (!TextUtils.isEmpty(timeQuantum)) {
            timeRanges.remove(selectedIndex);
            timeRanges.add(timeQuantum);
            Collections.sort(timeRanges);
            adapter.notifyDataSetChanged();
        }
    }

    public void addTimeQuantum(String timeQuantum) {
        if (!TextUtils.isEmpty(timeQuantum)) {
            timeRanges.add(timeQuantum);
            Collections.sort(timeRanges);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the week button, row delete, both week-dialog buttons, save and add; the row and
     * dialog ids reach this method because the activity is passed as the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IV_time_quantum_week:
                // Clears the selector and then preselects the current value, so the dialog always
                // opens showing the stored week rather than an unsaved earlier choice.
                weekSelector.resetWeekDays(0);
                if (quantumData.getIndex() != 0) {
                    weekSelector.setWeekDays(quantumData.getIndex());
                }
                weekInvalid = false;
                DialogHelper.showCustomDialog(this,
                        getString(R.string.time_quantum_week_title),
                        dialogView, this, this);
                break;
            case R.id.holder:
                int index = (Integer) v.getTag();
                removeTimeQuantum(index);
                if (swipedSlideView != null) {
                    swipedSlideView.close();
                }
                break;
            case R.id.dialog_button_cancel:
                DialogHelper.dismissDialog();
                break;
            case R.id.dialog_button_sure:
                DialogHelper.dismissDialog();
                // weekInvalid is set by save when the list text is empty, so a confirm after that
                // prompt does not overwrite the week value.
                if (!weekInvalid) {
                    onWeekSelected(weekSelector.getWeekDays());
                }
                break;
            case R.id.headBar_operation:
                // The items become the same list object as timeRanges, so the text checked and
                // posted below reflects the current rows.
                quantumData.setItems(timeRanges);
                weekInvalid = false;
                if (TextUtils.isEmpty(quantumData.toString())) {
                    weekInvalid = true;
                    String weekTimeTitle = getString(R.string.set_week_period);
                    DialogHelper.showMessageDialog(TimeQuantumActivity.this, getString(R.string.setting),
                            weekTimeTitle, TimeQuantumActivity.this);
                } else if (quantumData.getIndex() == 0) {
                    String weekTimeTitle = getString(R.string.time_quantum_week_title);
                    DialogHelper.showMessageDialog(TimeQuantumActivity.this, getString(R.string.setting),
                            weekTimeTitle, TimeQuantumActivity.this);
                } else {
                    // Posts only when at least one range exists; with none, it clears the stored
                    // setting if a week was loaded from the intent and otherwise asks the user.
                    if (quantumData.getItems() != null && quantumData.getItems().size() != 0) {
                        postTimeQuantum(quantumData);
                    } else {
                        if (quantumData.getIndex() != 0) {
                            weekSelector.setWeekDays(quantumData.getIndex());
                        }


                        String weekTimeTitle = getString(R.string.set_week_period_title);

                        if (weekSet == true) {
                            clearTimeQuantum();
                        } else {
                            DialogHelper.showMessageDialog(TimeQuantumActivity.this, getString(R.string.setting),
                                    weekTimeTitle, TimeQuantumActivity.this);
                        }
                    }
                }

                break;
            case R.id.set_time_quantum_time_add:
                if (quantumData.getIndex() == 0) {
                    ToastUtils.showToastWithDuration(this, R.string.fences_day_not_null, Toast.LENGTH_SHORT);
                } else {
                    weekInvalid = false;
                    // At most eight ranges are allowed; the picker for a new range opens at 08:00
                    // to 12:00.
                    if (timeRanges.size() >= 8) {
                        ToastUtils.showToastWithDuration(this, R.string.time_beyound, Toast.LENGTH_LONG);
                    } else {
                        showTimePicker(8, 0, 12, 0, addTimeListener);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        switch (parent.getId()) {
            case R.id.time_quantum_list:
                selectedIndex = position;
                String timeString = timeRanges.get(selectedIndex);
                String[] ranges = timeString.split("-");
                String[] starttimeStrings = ranges[0].split(":");
                int star_hour = Integer.valueOf(starttimeStrings[0]);
                int star_min = Integer.valueOf(starttimeStrings[1]);
                String[] endtimeStrings = ranges[1].split(":");
                int end_hour = Integer.valueOf(endtimeStrings[0]);
                int end_min = Integer.valueOf(endtimeStrings[1]);
                showTimePicker(star_hour, star_min, end_hour, end_min, editTimeListener);
                break;
            default:
                break;
        }
    }
}
