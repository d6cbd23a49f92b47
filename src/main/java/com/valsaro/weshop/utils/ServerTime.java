/*
 * Keeps a static offset, in whole seconds, between a time server and the device clock, plus date
 * helpers. syncServerTime waits for an HTTP reply holding a JSON timestamp and parses it into
 * ServerTimeModel. It then posts a ServerTimeUpdateTask to the main looper, which calls
 * setServerTime to store the offset, so the new offset is visible only after that task runs.
 * secondsSince, getServerTimeMillis and formatServerNow apply the offset. The format helpers cut
 * days in GMT+8, while isSameDay and isSameDayMillis use the device's default zone.
 */
package com.valsaro.weshop.utils;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.weshop.WeShopApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ServerTime {

    /**
     * Set to 0 when a sync starts, back to -1 when syncServerTime returns, and to 1 when
     * setServerTime stores an offset.
     */
    private static int syncState = -1;
    private static long serverOffset = 0;

    static void setServerTime(long timestamp) {
        syncState = 1;
        // Integer division truncates device milliseconds. Example: server ts 1000 read at device
        // time 990500 ms gives 1000 - 990 = 10.
        serverOffset = timestamp - System.currentTimeMillis() / 1000;
    }

    public static void syncServerTime() {

        // Until the posted task runs, every server-time method falls back to the device clock; a
        // failed fetch leaves the offset at zero.
        serverOffset = 0;
        syncState = 0;
        try {
            String response = null;

            // The device time in seconds is appended as a query parameter, so each request URL
            // differs.
            response = WeShopApplication.getApp().getHttpClient().get("http://time.example/ts.json?ts=" + System.currentTimeMillis()/1000, null, false);

            BeiBeiLog.i("ServerTime", "Time fix:" + response);

            // Gson returns null for a null response and throws on malformed JSON; both paths only
            // log and leave the offset at zero.
            ServerTimeModel message = WeShopApplication.getGson().fromJson(response, ServerTimeModel.class);

            if (message != null) {
            	// 在主线程中更新偏移量
            	Handler handler = new Handler(Looper.getMainLooper());
            	handler.post(new ServerTimeUpdateTask(message));
            } else {
                BeiBeiLog.e("ServerTime", "Time fix: message = null");
            }
        } catch (Exception e) {
            BeiBeiLog.e("ServerTime", "Time fix: failed, error message : " + e.getMessage());
        } finally {
            // Runs on success and failure alike, so syncState returns to -1 even though the posted
            // task may set it to 1 afterwards.
            syncState = -1;
        }
    }

    public static long secondsSince(long time) {
        // Elapsed seconds on the server clock. Example: time 100, device at 150 s, offset 10 gives
        // 60.
        return System.currentTimeMillis() / 1000 + serverOffset - time;
    }

    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp1 * 1000);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp2 * 1000);

        // Calendar.MONTH is zero-based, but both strings use it alike, so equality still holds.
        // Inputs are seconds here; isSameDayMillis takes milliseconds.
        String date1 = "" + calendar1.get(Calendar.YEAR) + "-" + calendar1.get(Calendar.MONTH) + "-" + calendar1.get(Calendar.DAY_OF_MONTH);
        String date2 = "" + calendar2.get(Calendar.YEAR) + "-" + calendar2.get(Calendar.MONTH) + "-" + calendar2.get(Calendar.DAY_OF_MONTH);
        return date1.equals(date2);
    }
    
    public static boolean isSameDayMillis(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp2);

        String date1 = "" + calendar1.get(Calendar.YEAR) + "-" + calendar1.get(Calendar.MONTH) + "-" + calendar1.get(Calendar.DAY_OF_MONTH);
        String date2 = "" + calendar2.get(Calendar.YEAR) + "-" + calendar2.get(Calendar.MONTH) + "-" + calendar2.get(Calendar.DAY_OF_MONTH);
        return date1.equals(date2);
    }

    public static String formatDate(long timestamp) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        // The long is read as epoch milliseconds, and the day is cut in GMT+8 whatever the device
        // zone.
        dfs.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return dfs.format(timestamp);
    }
    
    public static String formatDateTime(long timestamp) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dfs.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return dfs.format(timestamp);
    }

    /**
     * 格式化为相对时间，如1分钟前
     * @param timestamp
     * @return
     */
    public static String formatRelativeTime(long timestamp) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        dfs.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String relativeTime = null;
        Calendar calendar = Calendar.getInstance();
        // Uses the device clock without the server offset; timestamp must be in milliseconds.
        String now = dfs.format(calendar.getTime());
        String msgTime = dfs.format(timestamp);

        if (now.equals(msgTime)) {
            // Whole hours elapsed. Example: 90 minutes ago gives 1 hour; 30 seconds ago gives 0
            // hours, then max(0, 1) shows 1 minute.
            int date = (int) ((calendar.getTimeInMillis() - timestamp) / 60 / 60 / 1000);
            if (date == 0)
                relativeTime = Math.max((calendar.getTimeInMillis() - timestamp) / 60 / 1000, 1) + "分钟前";
            else
                relativeTime = date + "小时前";
        } else {
            // Any earlier day shows only its yyyy-MM-dd date.
            relativeTime = msgTime;
        }
        return relativeTime;
    }
    public static long getServerTimeMillis(){
    	// The offset is in seconds, so it is scaled by 1000 before adding.
    	return System.currentTimeMillis() + serverOffset * 1000;
    }

    public static long getServerOffset(){
        return serverOffset;
    }

    public static String formatServerNow(){
        Date date = new Date(getServerTimeMillis());
        SimpleDateFormat dfs = new SimpleDateFormat("MM-dd HH:mm");
        dfs.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return  dfs.format(date);
    }
}
