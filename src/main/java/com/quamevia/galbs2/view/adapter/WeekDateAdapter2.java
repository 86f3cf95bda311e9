/*
 * Shows seven months in a grid, oldest first and current month last, each cell with its year and
 * localized month name. initDates works out the labels from today's date once, at construction.
 * One cell, at offset + 6, is drawn in the theme's main color with white text. getSelectedDate
 * returns that cell as "year/month", so offset 0 selects the current month and negative offsets
 * select earlier ones.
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
import java.util.Date;

public class WeekDateAdapter2 extends BaseAdapter {
	/**
	 * Month numbers starting at July and running 18 entries, so a seven-month window starting at
	 * any index up to 11 stays inside the table.
	 */
	private static final String[] MONTH_LABELS = { "7", "8", "9", "10", "11",
		"12", "1", "2", "3", "4", "5", "6", "7","8", "9", "10", "11","12" };

	private LayoutInflater inflater = null;
	Context context = null;

	private String[] monthLabels = new String[7];
	private String[] yearLabels = new String[7];

	private CalendarAdapter settings = null;
	private int selectedIndex = 0;
	private int selectedColor;
	private int selectedTextColor;
	private int normalTextColor;
	
	private int offset =0;
	private String currentYear="";
	private String currentMonth="";
	private String currentDay="";
	
	public WeekDateAdapter2(Context c, int offset) {
		super();
		context = c;
		inflater = LayoutInflater.from(context);
		this.offset = offset;
		 initDates();
		 
		 TypedArray a = context.obtainStyledAttributes(new int[] {
			R.attr.theme_main_color,R.attr.setting_item_left_text_color });
		// The defaults are resolved colors and apply only if the theme leaves the attribute
		// unset.
		selectedColor = a.getColor(0, context.getResources().getColor(R.color.app_main_color));
		// The selected text is always white, whatever the theme.
		selectedTextColor=context.getResources().getColor(R.color.white);
		normalTextColor = a.getInt(1, context.getResources().getColor(R.color.app_main_color));
		a.recycle();

	}

	// Fills the seven months ending with the current one, with their years
	private void initDates() {
		
		// 获取当前日期
		Date date = new Date();
		DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String strDate=sdf.format(date);
		currentYear=strDate.split("-")[0];
		currentMonth=strDate.split("-")[1];
		currentDay=strDate.split("-")[2];
		
		// Both branches start the window at index cur - 1. For March (3), indexes 2 to 8 give
		// September to March; for October (10), indexes 9 to 15 give April to October.
		int cur=Integer.parseInt(currentMonth);
		int Index=5;
		if(cur<=6)
		{
			Index+=cur;
			int temp=Index-6;
			for(int i=0;i<7;i++)
			{
				monthLabels[i]=MONTH_LABELS[temp+i];
				// Indexes 0 to 5 hold July to December, so those labels belong to the previous
				// year when the current month is in the first half.
				yearLabels[i]=temp+i<=5?String.valueOf(Integer.parseInt(currentYear)-1):currentYear;
			}
		}
		else
		{
			Index+=cur-6;
			int temp=Index;
			for(int i=0;i<7;i++)
			{
				// From July on, all seven months fall in the current year.
				yearLabels[i]=currentYear;
				monthLabels[i]=MONTH_LABELS[temp+i];
			}
		}

		// 选中项的位置
		selectedIndex = offset + 6;
	}
	
	public String[] getMonthLabels() {
		return monthLabels;
	}
	
	public String getSelectedDate() {
		// Both arrays have seven entries, so offset must lie between -6 and 0 for selectedIndex to
		// be valid.
		return yearLabels[selectedIndex] + "/" + monthLabels[selectedIndex];
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int getCount() {
		return 7;
	}

	public int getTodayPosition() {
		// The last cell always holds the current month.
		return 6;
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

		DateItemHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.week_date_gridview_item,
					parent, false);
			holder = new DateItemHolder();

			holder.dayText = (TextView) convertView
					.findViewById(R.id.item_text);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.TV_date_text);
			convertView.setTag(holder);
		} else {
			holder = (DateItemHolder) convertView.getTag();
		}

		context.getResources();
		// setTextSize with a plain number uses sp units.
		holder.dayText.setTextSize(14);
		holder.dayText.setText(yearLabels[position]);
		// The numeric month label is turned into display text by FormatUtils.
		holder.dateText.setText(FormatUtils.getLocalizedMonth(context,
				monthLabels[position]));

		// Unselected rows reset their background, so a recycled view does not keep the selected
		// color.
		if (selectedIndex == position) {
			convertView.setBackgroundColor(selectedColor);
			holder.dayText.setTextColor(selectedTextColor);
			holder.dateText.setTextColor(selectedTextColor);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.dayText.setTextColor(normalTextColor);
			holder.dateText.setTextColor(normalTextColor);
		}

		return convertView;
	}

	private final class DateItemHolder {
		public TextView dayText;
		public TextView dateText;
	}

}
