/*
 * Shifts date-time values between the device's default time zone and Asia/Shanghai, and does
 * nothing when the default zone's ID already is Asia/Shanghai. Each shift is plain arithmetic on
 * epoch milliseconds: it subtracts one zone's raw offset, adds the other's, applies the DST offset
 * from getZoneOffset, and then formats the result. Failures are swallowed, so the string methods
 * return "" or their input and toLocalDate returns its argument. The hour-minute helpers put a
 * fixed date in front of a time of day so it can pass through the full date-time conversion, then
 * read the hour and minute back.
 */
package com.quamevia.galbs2.utils;

import com.quamevia.commons.AppConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * The fixed side of every conversion here; in every call the other side is
     * TimeZone.getDefault().
     */
    public static final TimeZone shanghaiZone = TimeZone.getTimeZone("Asia/Shanghai");

    /**
     * 获取当前时间，非中国时区时转换为北京时间
     *
     * @return
     */
    public static String getNowFormatted() {
        // Formats the current time. Outside Asia/Shanghai it reparses that text and moves the
        // instant by Shanghai's raw offset minus the default raw offset minus the DST offset. With
        // a default raw offset of +1 h and no DST, the clock text moves 7 h forward, so 10:00
        // becomes 17:00.
        Date currentDate = new Date();
        String dateString = AppConstants.dateTimeFormat.format(currentDate);

        if (dateString == null) {
            dateString = "";
        } else {
            if (!isChinaTimeZone()) {//非中国时区进行转换
                try {
                    dateString = convertDate(AppConstants.dateTimeFormat.parse(dateString), AppConstants.dateTimeFormat, TimeZone.getDefault(), shanghaiZone);
                    // An empty conversion result falls back to the unconverted local text, while a
                    // parse failure yields "".
                    if (dateString == null || dateString.length() == 0) {
                        dateString = AppConstants.dateTimeFormat.format(currentDate);
                    }
                } catch (Exception e) {
                    dateString = "";
                }
            }
        }
        return dateString;
    }

    /**
     * 本地时间转换为北京时间
     *
     * @param curDateTimeString
     * @return
     */
    public static String toLocalDateTimeString(String curDateTimeString) {
        // Null input returns "". In Asia/Shanghai any other input comes back unchanged; elsewhere
        // it must parse with AppConstants.dateTimeFormat or the result is "".
        if (curDateTimeString == null) {
            curDateTimeString = "";
        } else {
            if (!isChinaTimeZone()) {//非中国时区进行转换
                try {
                    String converted = convertDate(AppConstants.dateTimeFormat.parse(curDateTimeString), AppConstants.dateTimeFormat, TimeZone.getDefault(), shanghaiZone);
                    if (converted != null && converted.length() != 0) {
                        curDateTimeString = converted;
                    }
                } catch (Exception e) {
                    curDateTimeString = "";
                }
            }
        }
        return curDateTimeString;
    }

    //将北京时间转化为时区fromDateZone的时间
    private static String convertDateString(String date, TimeZone fromDateZone) {

        // Works in the opposite direction to convertDate. The parsed text is read as Shanghai wall
        // time and moved to fromDateZone, and here the DST offset is added rather than subtracted.
        // With fromDateZone at raw +1 h and no DST, 17:00 becomes 17:00 − 8 h + 1 h = 10:00; a
        // parse failure leaves "".
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        String time = "";
        try {
            Long lTime = format1.parse(date).getTime()
                    // 得到0时区的时间戳
                    - shanghaiZone.getRawOffset()
                    // 根据0时区时间戳算出目标时区的时间
                    + fromDateZone.getRawOffset() + getZoneOffset();

            time = formatDate(new Date(lTime), format1);
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 按指定格式格式化日期
     *
     * @return
     */
    public static String formatDate(Date date, DateFormat format) {
        return format.format(date);
    }

    // 将时间从时区fromTimeZone转化为时区toTimeZone的时间
    private static String convertDate(Date date, DateFormat format, TimeZone fromTimeZone, TimeZone toTimeZone) {
        Long lTime = date.getTime()
                // 得到0时区的时间戳
                - fromTimeZone.getRawOffset() + toTimeZone.getRawOffset() - getZoneOffset();
        return formatDate(new Date(lTime), format);
    }

    /**
     * 将当前时间转换为本地时间
     *
     * @return
     */
    public static Date toLocalDate(Date currentDateTime) {
        // Takes the Date as Shanghai time and shifts it into the default zone. It formats and
        // reparses it, so only what AppConstants.dateTimeFormat keeps survives; on any failure the
        // argument is returned unchanged.
        if (!isChinaTimeZone()) {//非中国时区进行转换
            try {
                String dateString = convertDate(currentDateTime, AppConstants.dateTimeFormat, shanghaiZone, TimeZone.getDefault());
                Date tDate = AppConstants.dateTimeFormat.parse(dateString);
                if (tDate != null) {
                    currentDateTime = tDate;
                }
            } catch (Exception e) {
            }
        }
        return currentDateTime;
    }

    /**
     * 将本地的时:分转换为北京时间的时:分
     *
     * @return
     */
    public static String toLocalTimeOfDay(String hour) {
        // Converts through toLocalDateTimeString with a fixed date in front, then reads hour and
        // minute in the default zone. The parts are not zero-padded, so 9 h 5 min gives "9:5"; an
        // empty conversion makes the parse throw and the input is returned.
        String dateString = DateTimeUtils.toLocalDateTimeString("2017-1-3 " + hour);
        if (dateString != null) {
            //如果解析器失败，不改变当前值
            try {
                String _hour = AppConstants.dateTimeFormat.parse(dateString).getHours()+":"+AppConstants.dateTimeFormat.parse(dateString).getMinutes();
                if (_hour != null) {
                    hour = _hour;
                }
            } catch (Exception e) {
            }
        }
        return hour;
    }

    /**
     * 判断默认时区是否为中国时区
     *
     * @return
     */
    public static boolean isChinaTimeZone() {
        // Only the exact ID Asia/Shanghai counts; any other ID, even one with the same offset,
        // takes the conversion paths.
        String cityId = TimeZone.getDefault().getID();
        if (cityId.equals("Asia/Shanghai")) {//中国时区
            return true;
        } else {
            return false;
        }
    }

    /**
     * 有的时区有夏令时，只要减去该时间差，时间便可回到冬时 calendar.get(Calendar.DST_OFFSET)即为时间差
     *
     * @return
     */
    public static long getZoneOffset() {
        // DST_OFFSET in milliseconds for the current moment in the default zone, 0 when daylight
        // time is not in force; it reflects now, not the date being converted.
        long offset = Calendar.getInstance(Locale.getDefault()).get(Calendar.DST_OFFSET);
        return offset;
    }

    public static String toLocalHourMinute(String s) {
        // Like toLocalTimeOfDay, but it goes Shanghai-to-default through normalizeDateString and
        // pads the result to two-digit hour and minute, e.g. 9 becomes "09".
        String dateString = normalizeDateString("2017-1-3 " + s);
        if (dateString != null) {
            //如果解析器失败，不改变当前值
            try {
                String tmpS = String.valueOf(AppConstants.dateTimeFormat.parse(dateString).getHours());
                if (tmpS.length() < 2) tmpS = "0" + tmpS;
                String tmpS2 = String.valueOf(AppConstants.dateTimeFormat.parse(dateString).getMinutes());
                if (tmpS2.length() < 2) tmpS2 = "0" + tmpS2;
                String _hour = tmpS + ":" + tmpS2;
                if (_hour != null) {
                    s = _hour;
                }
            } catch (Exception e) {
            }
        }
        return s;
    }
    public static String normalizeDateString(String curDateTimeString) {
        if (curDateTimeString == null) {
            curDateTimeString = "";
        } else {
            if (!isChinaTimeZone()) {//非中国时区进行转换
                // 年 and 月 become "-" and 日 is removed so Chinese-style dates fit the yyyy-MM-dd
                // HH:mm:ss pattern; this replacement runs only outside Asia/Shanghai.
                if (curDateTimeString.contains("年")){
                    curDateTimeString = curDateTimeString.replace("年","-");
                }
                if (curDateTimeString.contains("月")){
                    curDateTimeString = curDateTimeString.replace("月","-");
                }
                if (curDateTimeString.contains("日")){
                    curDateTimeString = curDateTimeString.replace("日","");
                }
                String converted = convertDateString(curDateTimeString, TimeZone.getDefault());
                if (converted != null && converted.length() != 0) {
                    curDateTimeString = converted;
                }
            }
        }
        return curDateTimeString;
    }

}
