/*
 * Formats and parses timestamps, centered on a compact 17-digit form (yyyyMMddHHmmssSSS) that is
 * built from epoch-millisecond strings and parsed back. formatRelativeDay turns a compact stamp
 * into a label by comparing calendar days, and isCloseEnough tests whether one compact stamp falls
 * less than a minute after another. The shared SimpleDateFormat fields use the default locale and
 * time zone.
 */
package com.valsaro.im.xmppsdk.util;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具集合
 *   1.日期格式化
 *   2.字符串数据近似判断
 *
 */
public abstract class DateUtil extends DateUtils {

    public final static DateFormat isoFormat        = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public final static DateFormat dateTimeFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static DateFormat dateFormat       = new SimpleDateFormat("yyyy-MM-dd");
    public final static DateFormat timeFormat       = new SimpleDateFormat("HH:mm");
    public final static DateFormat shortTimeFormat  = new SimpleDateFormat("HH:mm");
    public final static DateFormat compactFormat    = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static Date millisToDate(String millisec) {
        // Long.parseLong throws NumberFormatException for non-numeric input.
        long mills = Long.parseLong(millisec);
        return new Date(mills);
    }

    public static String formatCompact(Date d) {
        return compactFormat.format(d);
    }

    public static Date parseCompact(String s) {
        Date date = null;
        // Unparseable input prints the ParseException and returns null.
        try {
            date = compactFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String parseCompactToMillis(String s){
        String millis = null;
        // When parsing fails, date is null and getTime throws a NullPointerException, which is
        // caught here, so the method returns null.
        try {
            Date date  = parseCompact(s);
            millis = String.valueOf(date.getTime());
        } catch (Exception e) {
        }
        return millis;
    }

    /**
     * Converts an epoch-millisecond string to the compact form in the local time zone.
     */
    public static String normalizeTimestamp(String millisTimestamp) {
        return formatCompact(millisToDate(millisTimestamp));
    }

    public static Date parseDate(String dateStr) {
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (Throwable e) {
        }
        return date;
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public static String formatTime(Date time) {
        return shortTimeFormat.format(time);
    }

    public static Date now() {
        return new Date();
    }

    public static int daysBetween(Date startDate, Date endDate) {
        long start = startDate.getTime();
        long end = endDate.getTime();
        // Integer division truncates toward zero, so 47 hours count as 1 day. formatRelativeDay
        // passes midnight-normalized dates to get whole calendar days.
        return (int) ((end - start) / (1000 * 60 * 60 * 24));
    }

    public static String formatRelativeDay(String tmp) {
        String dateString;
        if (TextUtils.isEmpty(tmp)) {
            dateString = "";
        } else {
            Date date = parseCompact(tmp);
            // Text that does not parse as a compact stamp is returned unchanged.
            if (date == null)
                return tmp;
            dateString = formatDate(date) + " " + formatTime(date);
            // Both dates are round-tripped through yyyy-MM-dd to drop the time of day, so a stamp
            // from 23:50 yesterday gives 1 even if only minutes have passed.
            int daysBetween = DateUtil.daysBetween(DateUtil.parseDate(DateUtil.formatDate(date)), DateUtil.parseDate(DateUtil.formatDate(DateUtil.now())));
            // Day differences of 0, 1 and 2 get short labels. Older or future dates keep the full
            // date and time built above.
            if (daysBetween == 0)
                dateString = DateUtil.formatTime(date);
            else if (daysBetween == 1)
                dateString = "昨天 " + DateUtil.formatTime(date);
            else if (daysBetween == 2)
                dateString = "前天 " + DateUtil.formatTime(date);
        }
        return dateString;
    }

    /**
     * 判断 s1 是否比 s2 晚不到一分钟 (s1 早于 s2 时也视为接近)
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean isCloseEnough(String s1, String s2){
        boolean isClose = false;
        if (s1 != null && s2 != null) {
            Date d1 = DateUtil.parseCompact(s1);
            Date d2 = DateUtil.parseCompact(s2);
            if(d1!=null && d2!=null){
                // Examples: d1 90 s after d2 gives m = 1, not close; d1 30 s after d2 gives 0,
                // close. When d1 is earlier than d2, m is 0 or negative (a negative m is forced to
                // -1), so the result is always close.
                int m = (int) ((d1.getTime() - d2.getTime()) / DateUtils.MINUTE_IN_MILLIS);
                if(m < 0) {
                    m = -1;
                }
                isClose = m < 1;
            }
        } else {
            // A null argument returns false.
            Log.e("DateUtil","isCloseEnough 时间参数为空");
        }
        return isClose;
    }
}
