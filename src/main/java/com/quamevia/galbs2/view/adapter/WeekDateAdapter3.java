/*
 * Shows one week of dates as seven grid cells, taken from the row of a CalendarAdapter grid that
 * contains today. initDates builds that helper for today's date, then copies that row's seven day
 * numbers and month texts. It also derives the selected cell from today's column plus the
 * weekOffset given to the constructor. getView labels each cell with a fixed weekday name and its
 * day number, and colours the selected cell. getSelectedDateText turns the selected cell into a
 * display string.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.calendar.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekDateAdapter3 extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;
    private String[] weekdayNames;
    /**
     * These seven-slot arrays are indexed by grid cell 0 to 6, the same index getView receives.
     */
    private String[] dayNumbers = new String[7];
    private String[] subtitles = new String[7];
    private String[] altLabels = new String[7];
    private CalendarAdapter calendarHelper = null;
    private int selectedIndex = 0;
    private int weekOffset = 0;// 选中位置的偏移量
    private int firstDayIndex = 0;
    private String year = "";
    private String month = "";
    private String day = "";
    private int selectedTextColor;
    private int selectedBackgroundColor;
    private int normalTextColor;
    
    public WeekDateAdapter3(Context context, int weekOffset) {
        // Weekday names are fixed by cell index: cell 0 gets the sunday string, and so on through
        // cell 6 with saturday.
        weekdayNames = new String[9];
        this.context = context;
        weekdayNames[0] = this.context.getString(R.string.sunday);
        weekdayNames[1] = this.context.getString(R.string.monday);
        weekdayNames[2] = this.context.getString(R.string.tuesday);
        weekdayNames[3] = this.context.getString(R.string.wednesday);
        weekdayNames[4] = this.context.getString(R.string.thursday);
        weekdayNames[5] = this.context.getString(R.string.friday);
        weekdayNames[6] = this.context.getString(R.string.saturday);
        weekdayNames[7] = "8";
        weekdayNames[8] = "9";
        inflater = LayoutInflater.from(this.context);
        this.weekOffset = weekOffset;
        // initDates needs only the context and weekOffset, both set above, so it can run before
        // the colours are read.
        initDates();
        
        // Theme attributes supply the selected background and the normal text colour, each falling
        // back to app_main_color when missing. Selected text is always white.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] {
            R.attr.theme_main_color, R.attr.setting_item_left_text_color
        });
        selectedBackgroundColor = typedArray.getColor(0, context.getResources().getColor(R.color.app_main_color));
        selectedTextColor = this.context.getResources().getColor(R.color.white);
        normalTextColor = typedArray.getInt(1, context.getResources().getColor(R.color.app_main_color));
        // The TypedArray is recycled only after both colours have been read from it.
        typedArray.recycle();

    }

    /**
     * 初始化日期
     */
    private void initDates() {
        Date today = new Date();
        // Formatting today this way lets a split on the dash yield year, month and day as strings,
        // which are then parsed to ints for the helper.
        String ymd = new SimpleDateFormat("yyyy-MM-dd").format(today);
        year = ymd.split("-")[0];
        month = ymd.split("-")[1]; 
        day = ymd.split("-")[2];

        calendarHelper = new CalendarAdapter(this.context, this.context.getResources(), Integer.parseInt(year),
                               Integer.parseInt(month), Integer.parseInt(day));
        String[] days = calendarHelper.getDayTexts();
        String[] months = calendarHelper.getMonthTexts();

        int selectedPos = calendarHelper.getSelectedPosition();

        // The helper's texts form rows of seven, and integer division picks today's row. A
        // selected position of 17 gives row 2, so cells 14 to 20 are copied.
        int selectedWeekIndex = selectedPos / 7;
        for (int i = 0; i < dayNumbers.length; i++) {
            dayNumbers[i] = days[selectedWeekIndex * 7  + i];
            // One-digit day numbers get a leading zero, so "5" becomes "05".
            if (dayNumbers[i].length() == 1) {
                dayNumbers[i] = "0" + dayNumbers[i];
            }
            subtitles[i] = months[selectedWeekIndex* 7 + i];
        }

        // With a selected position of 17, the first day index is 3 and the selected index is 3
        // plus weekOffset.
        firstDayIndex = 0 + selectedPos % 7;
        selectedIndex = selectedPos % 7 + this.weekOffset;
    }

    public String[] getDayNumbers() {
        return dayNumbers;
    }
    
    /**
     * 获取当前选择的日期字符串
     * @return String
     */
    public String getSelectedDateText() {
        // Joins the selected cell's weekday name, its month text, the month string resource and
        // its day number.
        return weekdayNames[selectedIndex] + " " + subtitles[selectedIndex] + context.getString(R.string.month) + dayNumbers[selectedIndex];
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getFirstDayOffset() {
        return firstDayIndex;
    }

    public int getCount() {
        // Always seven cells, one per day of the shown week.
        return 7;
    }

    public Object getItem(int position) {
        // The item is the cell position itself.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.week_date_gridview_item, parent, false);
            holder = new ViewHolder();
            holder.weekdayText = (TextView) convertView.findViewById(R.id.item_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.TV_date_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Resources res = this.context.getResources();
        holder.weekdayText.setText(weekdayNames[position]);
        holder.dateText.setText(dayNumbers[position]);
        
        // The background and text colours are set in both branches so recycled cells are
        // recoloured.
        if (selectedIndex == position) {
            convertView.setBackgroundColor(selectedBackgroundColor);
            holder.weekdayText.setTextColor(selectedTextColor);
            holder.dateText.setTextColor(selectedTextColor);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.weekdayText.setTextColor(normalTextColor);
            holder.dateText.setTextColor(normalTextColor);
        }
        return convertView;
    }

    private final class ViewHolder {
        public TextView weekdayText;
        public TextView dateText;
    }
    
}
