package com.quamevia.galbs2.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quamevia.galbs2.R;

/**
 * Seven day toggles, Monday to Sunday, put into the given (empty) container. The chosen days are
 * read as flags (index 0 is Monday) or as the protocol's day code: the 1-based numbers of the
 * chosen days in ascending order, e.g. Monday, Wednesday and Friday give 135 and no day gives 0.
 */
public class WeekDaysView {

    private static final int[] DAY_IDS = {R.id.weekdaysview_day1, R.id.weekdaysview_day2,
            R.id.weekdaysview_day3, R.id.weekdaysview_day4, R.id.weekdaysview_day5,
            R.id.weekdaysview_day6, R.id.weekdaysview_day7};

    private final View container;
    private final CompoundButton[] dayButtons = new CompoundButton[7];

    public WeekDaysView(View container) {
        this.container = container;
        LayoutInflater.from(container.getContext()).inflate(R.layout.weekdaysview_days,
                (ViewGroup) container, true);
        for (int i = 0; i < 7; i++) {
            dayButtons[i] = (CompoundButton) container.findViewById(DAY_IDS[i]);
        }
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public boolean[] getSelectedDays() {
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = dayButtons[i].isChecked();
        }
        return days;
    }

    public void setSelectedDays(boolean[] days) {
        for (int i = 0; i < 7; i++) {
            dayButtons[i].setChecked(days != null && i < days.length && days[i]);
        }
    }

    /** Shows exactly the days of a day code such as 135. */
    public void setSelectedDays(int dayCode) {
        boolean[] days = new boolean[7];
        for (char c : String.valueOf(dayCode).toCharArray()) {
            if (c >= '1' && c <= '7') {
                days[c - '1'] = true;
            }
        }
        setSelectedDays(days);
    }

    /** The day code of the chosen days, 0 when none is chosen. */
    public int getWeekDays() {
        int code = 0;
        for (int i = 0; i < 7; i++) {
            if (dayButtons[i].isChecked()) {
                code = code * 10 + (i + 1);
            }
        }
        return code;
    }

    public void setWeekDays(int dayCode) {
        setSelectedDays(dayCode);
    }

    /** Clears every day, then shows the days of the code (0 leaves none chosen). */
    public void resetWeekDays(int dayCode) {
        setSelectedDays(new boolean[7]);
        setSelectedDays(dayCode);
    }
}
