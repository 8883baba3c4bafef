/*
 * Converts between date-time strings, epoch timestamps and readable duration text, and each method
 * builds a fresh SimpleDateFormat or Calendar, so no formatter state is shared between calls. Most
 * formatters are pinned to GMT+8, but the ones without setTimeZone and every Calendar here use the
 * device default zone. Output therefore differs from GMT+8 whenever the device runs in another
 * zone. The long arguments differ in unit: secondToStringDT and secondToStringYMDHM multiply by
 * 1000, while the other formatting methods pass the long straight to format(), which reads it as
 * milliseconds.
 */
package com.cyrivia.otc.util;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {


    /**
     * 字符串转时间戳
     * @param s
     * @return
     */
    public static long stringToTimestamp(String s) {
        // The text is parsed in GMT+8, and the parse helpers read each field back in GMT+8. Those
        // fields are then written into a default-zone Calendar, so the wall-clock text is
        // reinterpreted in the device zone: text reading 08:00:00 becomes 08:00 device-local time,
        // not 08:00 in GMT+8.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Calendar cal = Calendar.getInstance();
        try {
            Date d = sdf.parse(s);
            cal.set(Calendar.YEAR, parseYear(d));
            // Calendar.MONTH is zero-based, so the 1–12 value from parseMonth is shifted down by
            // one.
            cal.set(Calendar.MONTH, parseMonth(d) - 1);
            cal.set(Calendar.DAY_OF_MONTH, parseDay(d));
            cal.set(Calendar.HOUR_OF_DAY, parseHour(d));
            cal.set(Calendar.MINUTE, parseMinute(d));
            cal.set(Calendar.SECOND, parseSecond(d));
        } catch (ParseException e) {
            // On a parse failure the Calendar keeps the time it was created with, so the method
            // returns the current time instead of failing.
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return cal.getTimeInMillis();
    }

    /**
     * Each parse helper formats a single field and parses the digits back to an int; for example,
     * "MM" gives 1–12 and "HH" gives 0–23.
     */
    public static  int parseYear(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String t = sdf.format(d);
        return Integer.parseInt(t);
    }
    public static  int parseMonth(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String t = sdf.format(d);
        return Integer.parseInt(t);
    }
    public static  int parseDay(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String t = sdf.format(d);
        return Integer.parseInt(t);
    }
    public static  int parseHour(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String t = sdf.format(d);
        return Integer.parseInt(t);
    }
    public static  int parseMinute(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String t = sdf.format(d);
        return Integer.parseInt(t);
    }
    public static  int parseSecond(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("ss");
        String t = sdf.format(d);
        return Integer.parseInt(t);
    }

    /**
     * 秒转字符串
     * @param time
     * @return
     */
    public static String secondToStringDT(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The argument is treated as seconds (90 becomes 90000 ms) and formatted in the device
        // default zone, because no zone is set.
        return format.format(new Date(time * 1000L));
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as secondToStringDT, without the seconds
     * field.
     */
    public static String secondToStringYMDHM(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time * 1000L));
    }

    /**
     * The long goes straight to format(), which reads a Number as milliseconds, so callers must
     * pass milliseconds here and in the formatters below.
     */
    public static String secondToStringD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToChinese(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToYD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToStringT(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToStringH(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToShortDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String secondToStringM(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }



    /**
     * The input is milliseconds: whole hours, then the leftover minutes. For example, 5,400,000 ms
     * gives 1小时30分钟, and remaining seconds are dropped.
     */
    public static String secodToString(long time) {
        StringBuilder sb = new StringBuilder();
        sb.append(time / 3600000 + "小时");
        sb.append(time / 60000 % 60 + "分钟");

        return sb.toString();
    }
    /**
     * Only the minute remainder is shown, so 3,900,000 ms (65 minutes) gives 5分钟前.
     */
    public static String secodToString2(long time) {
        StringBuilder sb = new StringBuilder();
        sb.append(time / 60000 % 60 + "分钟前");

        return sb.toString();
    }
    /**
     * Shows only the largest unit the span reaches: 90,000 ms gives 1分钟, 3,700,000 ms gives 1小时
     * and 90,000,000 ms gives 1天. Minutes and hours are taken modulo 60 and 24, but days are not,
     * and negative input lands in the seconds branch.
     */
    public static String get4Time(long ms) {
        String timeDisplay = null;
        long temp = ms / 1000;
        if (temp < 60) {
            timeDisplay = temp + "秒钟";
        } else if (temp >= 60 && temp < 60 * 60) {
            timeDisplay = ms / 60000 % 60 + "分钟";
        } else if (temp >= 60 * 60 && temp < 24 * (60 * 60)) {
            timeDisplay = (ms / 3600000 % 24 + "小时");
        } else if (temp >= 24 * (60 * 60)) {
            timeDisplay = ms / 86400000  + "天";
        }
        else{
            timeDisplay ="未知";
        }
        return timeDisplay;
    }

    /**
     * 获取系统时间戳
     *
     * @return
     */
    public static long getSystemTime() {
        // The Calendar zone does not affect getTimeInMillis, so this is the current epoch time in
        // milliseconds.
        Calendar calendar = Calendar.getInstance();
        long timeStamp = calendar.getTimeInMillis();
        return timeStamp;
    }

    /**
     * 获取某天最大时间戳
     *
     * @param timeStamp
     * @return
     */
    public static long getDayMaxTime(long timeStamp) {
        // Keeps the input's year, month and day in the device default zone and moves the clock to
        // 23:59:59; the millisecond field is carried over from the input.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 23, 59, 59);
        return calendar.getTimeInMillis();
    }

    public static Date getDateTime(String t) {
        StringBuffer buf = new StringBuffer();
        // Appending seconds lets input shaped yyyy-MM-dd HH:mm satisfy Timestamp.valueOf. Any
        // other shape throws IllegalArgumentException.
        buf.append(t + ":00");
        Timestamp tt = Timestamp.valueOf(buf.toString());
        return tt;
    }

    public static String getDateWeek(String t) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = null;
        String dayofweek = "";
        try {
            myDate = sdf.parse(t);
            // Pattern E gives the short weekday name in the default locale; under a Chinese locale
            // this looks like 周三, which the check below rewrites to 星期三.
            SimpleDateFormat formatter = new SimpleDateFormat("E");
            dayofweek = formatter.format(myDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed, dayofweek is still empty and "" is returned; names without 周, such as
        // English ones, pass through unchanged.
        if(dayofweek.indexOf("周") != -1){
            dayofweek = "星期" +dayofweek.subSequence(1,dayofweek.length());
        }
        return dayofweek;
    }

    public static Long getTimeStemp(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        Date  date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, date is still null and this throws NullPointerException; otherwise
        // the result is the first instant of that month in the device default zone.
        return  date.getTime();
    }

    public static Long getTime8to12(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parses in the device default zone, while getTimeString8to12 formats in GMT+8, so a round
        // trip returns the same text only when the device zone is GMT+8. A failed parse throws
        // NullPointerException here.
        return date.getTime();
    }

    public static String getTimeString8to12(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String time1 = format.format(time);
        return time1;
    }

    public static String format(String inputDate, String inputPattern, String outputPattern) {
        String outputDate = "";
        // Null or empty input gives "", while text not matching inputPattern gives null, so
        // callers must handle both.
        if (inputDate == null || TextUtils.isEmpty(inputDate)) {
            return "";
        }
        SimpleDateFormat sdf = null;
        SimpleDateFormat sdf1 = null;
        try {
            // Locale.US keeps month and weekday names English for both parsing and output,
            // whatever the device language.
            sdf = new SimpleDateFormat(inputPattern, Locale.US);
            sdf1 = new SimpleDateFormat(outputPattern, Locale.US);
            outputDate = sdf1.format(sdf.parse(inputDate));
        } catch (ParseException e) {
            return null;
        }

        return outputDate;
    }

    /**
     * Converts a second count to hours and minutes, dropping leftover seconds. For example, "3720"
     * gives 1小时2分钟, and "120" gives 2分钟 because a zero hour removes that part of the template.
     */
    public static String parseSecToTextHours(String sec) {
        String format = "HH小时MI分钟";
        if (!TextUtils.isEmpty(sec)) {
            try {
                int secInt = Integer.parseInt(sec);
                int hour = secInt / 3600;
                int min = (secInt % 3600) / 60;
                if (hour == 0) {
                    format = "HH小时MI分钟".replace("HH小时", "");
                }
                String formatDate = format.replace("HH", (hour + ""))
                        .replace("MI", min + "");
                return formatDate;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Empty or non-numeric input arrives here with the template untouched, so the literal text
        // HH小时MI分钟 is returned.
        return format;
    }

    public static String checkOverTime(String time) {
        // Only the exact string 0分 becomes 超时; anything else is returned as given.
        if ("0分".equals(time))
            return "超时";
        return time;
    }

    public static String timeformat(int second) {
        // Splits seconds into zero-padded hh:mm:ss; for example, 3725 gives 01:02:05. Hours are
        // not capped at 24 and widen past two digits from 100 hours.
        int h = second / 3600;
        int m = (second % 3600) / 60;
        int s = (second % 3600) % 60;
        String seconds = String.format("%02d", s);
        return String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + seconds;
    }

    public static String getCurrentStrDate(String pattern) {
        String strDate = "";
        // Formats the current time with the caller's pattern in the default locale and zone; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date();
        strDate = df.format(date);
        return strDate;
    }

}
