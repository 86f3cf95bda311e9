/*
 * Adapter for a month grid of 42 cells, six weeks of seven days starting on Sunday. A constructor
 * resolves year and month, updateMonth gets month lengths and the first weekday from CalendarUtil,
 * and fillDays fills parallel arrays of day text, month text and in-month flags, padded with days
 * of the adjacent months. getView renders these arrays and highlights selectedPosition, which
 * fillDays or selectDay records.
 */
package com.quamevia.galbs2.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarAdapter extends BaseAdapter {
	private boolean leapYear = false;

	private int daysInMonth = 0;

	private int firstWeekday = 0;
	private int prevMonthDays = 0;

	/**
	 * One entry per cell; 42 covers any month, e.g. 31 days starting on Saturday end at cell 6 +
	 * 30 = 36.
	 */
	private String[] dayTexts = new String[42];
	private String[] monthTexts = new String[42];

	private Boolean[] inMonthFlags = new Boolean[42];

	private CalendarUtil calendarUtil = null;

	private Context context;
	private Resources resources = null;

	private Drawable selectedDrawable = null;

	private String yearText = "";
	private String monthText = "";
	private String selectedDay = "";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

	private int selectedPosition = -1;


	private int[] markedPositions = null;

	private String selectedYear = "";
	private String selectedMonth = "";

	private String spareTextOne="";
	private String spareTextTwo="";
	private String spareTextThree="";

	private String today = "";
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";

	public CalendarAdapter() {
		today = dateFormat.format(new Date());
		todayYear = today.split("-")[0];
		todayMonth = today.split("-")[1];
		todayDay = today.split("-")[2];
	}

			public CalendarAdapter(Context context, Resources resources, int currentYear, int currentMonth, int selectedDay) {
				this();
				this.context = context;
				// Only the two context constructors create calendarUtil, which updateMonth needs;
				// the no-argument constructor leaves it null.
				calendarUtil = new CalendarUtil();
				this.resources = resources;
				selectedPosition = -1;

				yearText = String.valueOf(currentYear);
				monthText = String.valueOf(currentMonth);
				this.selectedDay = String.valueOf(selectedDay);

				updateMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
			}

	public CalendarAdapter(Context context, Resources resources, int monthOffset, int yearOffset, int year, int month, int selectedDay) {
		this();
		this.context = context;
		calendarUtil = new CalendarUtil();
		this.resources = resources;
		selectedPosition = -1;

		int y = year + yearOffset;
		int m = month + monthOffset;

		// bring the shifted month back into 1..12 and carry the overflow into the year
		if (m > 0) {
			// An exact multiple of 12 means December: month 11 with offset 13 gives m = 24, so y
			// grows by 24 / 12 - 1 = 1 and m becomes 12.
			if (m % 12 == 0) {
				y = (m / 12) + (y - 1);
				m = 12;
			} else {
				// Month 11 with offset 3 gives m = 14, so y grows by 1 and m becomes 2.
				y = (m / 12) + y;
				m = m % 12;
			}
		} else {
			// Integer division truncates toward zero, so one more year is borrowed: m = 0 gives y
			// - 1 and month 12, m = -1 gives y - 1 and month 11, m = -12 gives y - 2 and month 12.
			y = y + (m / 12) - 1;
			m = (m % 12) + 12;

			if (m % 12 == 0) {
				
			}
		}

		yearText = String.valueOf(y);
		monthText = String.valueOf(m);
		this.selectedDay = String.valueOf(selectedDay);

		updateMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
	}

	/**
	 * Current time plus the offset to this week's Monday plus 5 days, formatted as "yyyy-MM-dd
	 * HH:mm".
	 */
	public static String getDefaultDeadline() {
		// On a Wednesday the offset is -2, plus 5 gives +3, the Saturday; on a Sunday it is 1, so
		// the result is six days ahead. The time of day is kept from now.
		int i = CalendarAdapter.getWeekdayOffset();
		GregorianCalendar gc = new GregorianCalendar();
		i = i + 5;
		gc.add(GregorianCalendar.DATE, i);
		java.util.Date dt = gc.getTime();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
	}

	private void fillDays(int year, int month) {

		int position;
		int dn = 1;
		for (int i = 0; i < dayTexts.length; i++) {
			position = i;

			if (position < firstWeekday) {
				// With prevMonthDays 31 and firstWeekday 3, temp is 29, so cells 0 to 2 read 29,
				// 30, 31.
				int temp = prevMonthDays - firstWeekday + 1;
				dayTexts[position] = String.valueOf(temp + position);
				inMonthFlags[position] = false;

				if ((month - 1) <= 0) {
					monthTexts[position] = String.valueOf(12);
				} else {
					monthTexts[position] = String.valueOf(month - 1);
				}
			}
			else if (position < (daysInMonth + firstWeekday)) {
				String dateString = String.valueOf(position - firstWeekday + 1);

				dayTexts[position] = String.valueOf(position - firstWeekday + 1);
				monthTexts[position] = String.valueOf(month);

				inMonthFlags[position] = true;

				// Both sides come from String.valueOf of an int, so the text match works; a
				// selectedDay beyond the month's length leaves selectedPosition unchanged.
				if (dateString.equals(selectedDay)) {
					selectedPosition = position;
				}

				
				setSelectedYear(String.valueOf(year));
				setSelectedMonth(String.valueOf(month));
			}

			else {
				// dn starts at 1 on each call, so the cells after the month count the next month
				// from its first day.
				dayTexts[position] = String.valueOf(dn);
				if (((month + 1) > 12)) {
					monthTexts[position] = String.valueOf(1);
				} else {
					monthTexts[position] = String.valueOf((month + 1));
				}
				inMonthFlags[position] = false;
				dn++;
			}
		}

		String debug = "";
		for (int i = 0; i < dayTexts.length; i++) {
			debug += dayTexts[i] + ":";
		}

		android.util.Log.d("DAYNUMBER", debug);

	}

	
	// days from today back to the Monday of the current week
	private static int getWeekdayOffset() {
		int first = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());

		int iWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (iWeekday == 1) {
			first = 0;
		} else {
			
			first =  1 - iWeekday;
		}
		return first;
	}


	
	public Boolean isInMonth(int position) {
		if (position < 0 || position >= inMonthFlags.length) {
			return false;
		}

		return inMonthFlags[position];
	}

	public void updateMonth(int year, int month) {
		leapYear = calendarUtil.isLeapYear(year);
		daysInMonth = calendarUtil.getDaysInMonth(leapYear, month);
		firstWeekday = calendarUtil.firstWeekdayOf(year, month);
		// For January, month - 1 is 0, which matches no case in getDaysInMonth, so it returns the
		// value left by the call just above, 31, which equals December's length.
		prevMonthDays = calendarUtil.getDaysInMonth(leapYear, month - 1);

		android.util.Log.d("DAY",
				leapYear + " ======  " + daysInMonth + "  ============  "
						+ firstWeekday + "  =========   " + prevMonthDays);

		fillDays(year, month);
	}

	/**
	 * Picks the first in-month cell whose text matches.
	 */
	public void selectDay(String day) {
		selectedDay = day;

		for (int i = 0; i < dayTexts.length; i++) {
			// Boolean.TRUE.equals tolerates null flags; with no match, selectedPosition keeps its
			// previous value.
			if (Boolean.TRUE.equals(inMonthFlags[i]) && day.equals(dayTexts[i])) {
				selectedPosition = i;
				break;
			}
		}
	}

	public String getDayText(int position) {
		return dayTexts[position];
	}

	public void setSelectedYear(String selectedText) {
		selectedYear = selectedText;
	}

	public String[] getDayTexts() {
		return dayTexts;
	}

	public void setSelectedMonth(String selectedText) {
		selectedMonth = selectedText;
	}

	public String[] getMonthTexts() {
		return monthTexts;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public String getSelectedYear() {
		return selectedYear;
	}

	public String getSelectedMonth() {
		return selectedMonth;
	}

	@Override
	public int getCount() {
		return dayTexts.length;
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
	public View getView(int position, View convertView,ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.calendar_item, null);
		}

		TextView dateTextView = (TextView) convertView.findViewById(R.id.TV_day);
		dateTextView.setText(dayTexts[position]);
		// Reset on each call because a recycled convertView may still carry another cell's black
		// text or selection border.
		dateTextView.setBackgroundColor(context.getResources().getColor(R.color.white));
		dateTextView.setTextColor(Color.GRAY);

		 
		 if ((position < daysInMonth + firstWeekday) && (position >= firstWeekday)) {
				dateTextView.setTextColor(Color.BLACK);
				if (selectedPosition == position) {
					selectedDrawable = resources
							.getDrawable(R.drawable.selector_red_border_white_bg);
					dateTextView.setBackgroundDrawable(selectedDrawable);
					dateTextView.setTextColor(Color.BLACK);
				}
			}

		// Marked positions get the border whether or not they lie inside the month.
		if (null != markedPositions) {
			if (markedPositions.length > 0) {
				for (int i = 0; i < markedPositions.length; i++) {
					if (markedPositions[i] == position) {
						 dateTextView.setBackgroundResource(R.drawable.selector_red_border_white_bg);
					}
				}
			}
		}

		return convertView;
	}
}
