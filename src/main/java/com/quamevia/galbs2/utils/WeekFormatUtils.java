/*
 * Turns an int whose decimal digits are weekday numbers, 1 for Monday through 7 for Sunday, into a
 * text label. The digit count picks the branch: up to five digits are listed with "、" between
 * them, except that some consecutive runs use range strings. Six digits name the first missing day
 * through every_week_except, and seven or more give everyday. For example, 135 yields the monday,
 * wednesday and friday strings joined by "、".
 */
package com.quamevia.galbs2.utils;

import android.content.Context;

import com.quamevia.galbs2.R;

public class WeekFormatUtils {
    public static String formatWeekDays(Context context, int selectedItem) {
        // Indexed by digit; 0, 8 and 9 map to their own digit as text so any digit indexes safely,
        // but a negative argument gives a negative index and throws.
        String[] strings  = new String[]{"0",
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday),
                "8","9"
        };
        StringBuffer weeks = new StringBuffer();
        if (selectedItem < 10) {//一位数只有一天
            weeks.append(strings[selectedItem]);
        } else if (selectedItem < 100) {
            weeks.append(strings[selectedItem / 10] + "、" + strings[selectedItem % 10]);
        } else if (selectedItem < 1000) {
            weeks.append(strings[selectedItem / 100] + "、"+ strings[(selectedItem / 10) % 10] + "、" + strings[selectedItem % 10]);
        } else if (selectedItem < 10000) {//四位数
            // Only these exact values use range strings; 1235, for instance, is listed day by day.
            if (selectedItem == 1234) {
                weeks.append(context.getString(R.string.week_1_to_4));
            } else if (selectedItem == 2345) {
                weeks.append(context.getString(R.string.week_2_to_5));
            } else if (selectedItem == 3456) {
                weeks.append(context.getString(R.string.week_3_to_6));
            } else if (selectedItem == 4567) {
                weeks.append(context.getString(R.string.week_4_to_7));
            } else {//其他四位数处理方式
                weeks.append(strings[selectedItem / 1000] + "、"+ strings[(selectedItem / 100) % 10] + "、"+ strings[(selectedItem / 10) % 10] + "、" + strings[selectedItem % 10]);
            }
        } else if (selectedItem < 100000) {
            if (selectedItem == 12345) {
                weeks.append(context.getString(R.string.week_1_to_5));
            } else if (selectedItem == 23456) {
                weeks.append(context.getString(R.string.week_2_to_6));
            } else if (selectedItem == 34567) {
                weeks.append(context.getString(R.string.week_3_to_7));
            } else {//其他五位数处理方式
                weeks.append(strings[selectedItem / 10000] + "、"+ strings[(selectedItem / 1000) % 10] + "、"+ strings[(selectedItem / 100) % 10] + "、"+ strings[(selectedItem / 10) % 10] + "、" + strings[selectedItem % 10]);
            }
        } else if (selectedItem < 1000000) {
            // arr[1..6] hold the digits and arr[7] repeats the last one, so the loop names the
            // first position i whose value is not i and always appends exactly one label. 123567
            // stops at i = 4 (value 5) and excludes Thursday; 123456 reaches arr[7] = 6 and
            // excludes Sunday.
            int[] arr = {0,1,2,3,4,5,6,7};
            arr[1] = selectedItem / 100000;
            arr[2] = (selectedItem / 10000) % 10;
            arr[3] = (selectedItem / 1000) % 10;
            arr[4] = (selectedItem / 100) % 10;
            arr[5] = (selectedItem / 10) % 10;
            arr[6] = selectedItem % 10;
            arr[7] = selectedItem % 10;
            for (int i = 1; i < 8; i++) {
                if (arr[i] != i) {
                    weeks.append(context.getString(R.string.every_week_except) + strings[i]);
                    break;
                }
            }
        } else {
            weeks.append(context.getString(R.string.everyday));
        }
        return weeks.toString();
    }
}
