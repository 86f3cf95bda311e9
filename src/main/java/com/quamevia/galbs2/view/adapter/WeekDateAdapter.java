/*
 * Supplies a seven-cell GridView strip where each cell is one Monday-to-Sunday week, labelled with
 * the month and day of its closing Sunday. The constructor fills eight slots of months, days and
 * dates once from the current clock: slot 7 is this week's Sunday, each earlier slot is seven days
 * before the next one, and cells 0 to 6 show slots 1 to 7. todayIndex, which is weekOffset plus 6,
 * picks the highlighted cell and the range text, which runs from the slot before that cell's
 * Sunday up to it.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.calendar.CalendarAdapter;
import com.quamevia.galbs2.utils.FormatUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 一周日期适配器
 */

public class WeekDateAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    Context context = null;
    /**
     * Slot 0 is never shown in a cell; it serves getRangeText as the start date when todayIndex is
     * 0 and is also returned by the getters.
     */
    private String[] months = new String[8];
    private String[] days = new String[8];
    private String[] dates = new String[8];
    private CalendarAdapter adapter = null;
    /**
     * Cell to highlight; it is computed once in initDates from weekOffset.
     */
    private int todayIndex = 0;
    private int weekOffset = 0;
    private int index = 0;
    private String year = "";
    private String month = "";
    private String day = "";
    private int dayOffset = 0;
    private int mainColor;
    private int whiteColor;
    private int textColor;

    public WeekDateAdapter(Context context, int weekOffset) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.weekOffset = weekOffset;
        initDates();

        TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                R.attr.theme_main_color,
                R.attr.setting_item_left_text_color
        });
        // mainColor fills the highlighted cell's background and whiteColor colors its text.
        this.mainColor = typedArray.getColor(0, context.getResources().getColor(R.color.app_main_color));
        this.whiteColor = context.getResources().getColor(R.color.white);
        // getInt is used here while the main color uses getColor; both fall back to a resolved
        // color.
        this.textColor = typedArray.getInt(1, context.getResources().getColor(R.color.app_main_color));
        typedArray.recycle();
    }

    /**
     * The dayOffset field is reset to -1 on every call. On a Wednesday todayOffset is -2, so
     * offset 0 gives -3 days, the Sunday before this week's Monday; offset -1 gives +4, this
     * week's Sunday; each step of offset moves the date one week.
     */
    private String formatDate(int offset) {
        this.dayOffset = 0;
        dayOffset -= 1;
        int dweekday = todayOffset();
        int today = dweekday + dayOffset - offset * 7;
        GregorianCalendar ca = new GregorianCalendar();
        ca.add(GregorianCalendar.DATE, today);
        Date d = ca.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(d);
    }

    private void initDates() {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = df.format(date);
        this.year = dateString.split("-")[0];
        this.month = dateString.split("-")[1];
        this.day = dateString.split("-")[2];
        Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);

        Integer.parseInt(this.month);
        for (int i = 0; i < 8; i++) {
            // i 0 passes offset 6, which is 42 days before last Sunday, and i 7 passes -1, which
            // is this week's Sunday, so the slots rise one week at a time.
            String str = formatDate(0 + 6 - i);

            String yearNow = str.split("-")[0];
            String monthNow = str.split("-")[1];
            String dayNow = str.split("-")[2];

            months[i] = monthNow;
            days[i] = dayNow;
            dates[i] = str;

        }

        // weekOffset 0 highlights cell 6 (this week) and -1 highlights cell 5; values outside -6
        // to 0 highlight no cell.
        this.todayIndex = this.weekOffset + 6;
    }

    private int todayOffset() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday, so dweekday is 0 on Sunday and 1 on Monday; result is the
        // day count back to this week's Monday. Weeks run Monday to Sunday, so Sunday goes back 6.
        int dweekday = (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        int result = 1 - dweekday;
        return dweekday != 0 ? result : -6;
    }

    public String[] getMonths() {
        return months;
    }

    public String[] getDays() {
        return days;
    }

    public String[] getDates() {
        return dates;
    }

    public String getRangeText() {
        // For todayIndex 6 the text joins slot 6 and slot 7, last Sunday to this Sunday; an index
        // of 7 or more gives an empty string.
        return todayIndex < 7 ? (months[this.todayIndex] + days[this.todayIndex] + "~"
                + months[this.todayIndex + 1] + days[this.todayIndex + 1]) : "";
    }

    public int getTodayIndex() {
        return this.todayIndex;
    }

    public int getLastIndex() {
        // The last cell index, which is fixed because getCount is always 7.
        return 6;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder dateViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.week_date_gridview_item, parent, false);

            dateViewHolder = new DateViewHolder();
            dateViewHolder.itemText = (TextView) convertView.findViewById(R.id.item_text);
            dateViewHolder.dateText = (TextView) convertView.findViewById(R.id.TV_date_text);
            convertView.setTag(dateViewHolder);
        } else {
            dateViewHolder = (DateViewHolder) convertView.getTag();
        }

        this.context.getResources();

        // Cells read the slots shifted by one, so cell 0 shows slot 1; the month number is passed
        // through FormatUtils.getLocalizedMonth.
        dateViewHolder.itemText.setText(FormatUtils.getLocalizedMonth(context, months[position + 1]));
        dateViewHolder.dateText.setText(days[position + 1]);

        // The highlighted cell gets the main color background; other cells clear it so a
        // recycled view does not keep it.
        if (this.todayIndex == position) {
            convertView.setBackgroundColor(mainColor);
            dateViewHolder.itemText.setTextColor(whiteColor);
            dateViewHolder.dateText.setTextColor(whiteColor);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            dateViewHolder.itemText.setTextColor(textColor);
            dateViewHolder.dateText.setTextColor(textColor);
        }

        return convertView;
    }

    private final class DateViewHolder {
        public TextView itemText;
        public TextView dateText;
    }

}
