/*
 * Gregorian helpers: the weekday of a month's first day, 0 for Sunday to 6 for Saturday, the
 * leap-year test and month lengths.
 */
package com.quamevia.galbs2.calendar;

import java.util.Calendar;

public class CalendarUtil {

	private int daysInMonth = 0;

	private int startWeekday = 0;

	public CalendarUtil() {
		super();
	}

	public int firstWeekdayOf(int selyear, int selmonth) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so selmonth 1 means January.
		cal.set(selyear, selmonth - 1, 1);
		startWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return startWeekday;
	}
	
	
		public boolean isLeapYear(int year) {
			// Century years count only when divisible by 400: 2000 is leap, 1900 is not.
			if (((year % 100) == 0) && (year % 400) == 0
					|| (((year % 100) != 0) && (year % 4) == 0))
				return true;
			else
				return false;

		}

		public int getDaysInMonth(boolean leapYear, int month) {
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				daysInMonth = 31;
				break;
			case 2: {
				if (leapYear)
					daysInMonth = 29;
				else
					daysInMonth = 28;
			}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				daysInMonth = 30;
				break;

			}

			// A month outside 1..12 returns whatever daysInMonth held from the last call, 0 if
			// none.
			return daysInMonth;
		}
	
}
