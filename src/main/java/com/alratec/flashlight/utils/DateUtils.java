package com.alratec.flashlight.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 *
 */
public final class DateUtils {
    @SuppressLint("SimpleDateFormat")
    public static int daysBetween(Date dateToCheck, Date baseDate) {
        if (baseDate == null){
            baseDate = new Date(System.currentTimeMillis());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // baseDate is cut to local midnight, so the difference is measured from the start of its
            // day: 10:00 today gives 10 hours, which is 1.
            baseDate = format.parse(format.format(baseDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long time = dateToCheck.getTime() - baseDate.getTime();
        if (time >= 0) {
            if (time < 24L * 3600 * 1000) {
                return 1;//今天
            }
            if (time >= 24L * 3600 * 1000 && time < 2L * 24 * 3600 * 1000) {
                return 2;//明天
            }
            if (time >= 2L * 24 * 3600 * 1000 && time < 3L * 24 * 3600 * 1000) {
                return 3;//后天
            }
            return 4;
        } else {
            // Because baseDate is midnight, any time earlier today is never negative; 23:00 yesterday
            // is 1 hour back and gives -1.
            time = -time;
            // Yesterday runs from 24 hours before midnight up to it, so exactly 24 hours back is
            // still yesterday.
            if (time <= 24L * 3600 * 1000) {
                return -1;//昨天
            }
            if (time > 24L * 3600 * 1000 && time <= 2L * 24 * 3600 * 1000) {
                return -2;//前天
            }
            return -3;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatRelativeTime(long millis, String pattern) {
        long nowMillis = System.currentTimeMillis();
        String relativeTime = "";
        String times = formatTime(millis, "HH:mm");
        int days = daysBetween(new Date(millis), new Date(nowMillis));
        switch (days) {
            case 1:
                relativeTime = "今天 " + times;
                break;
            case -1:
                relativeTime = "昨天 " + times;
                break;
            case -2:
                relativeTime = "前天 " + times;
                break;
            case 2:
                relativeTime = "明天 " + times;
                break;
            case 3:
                relativeTime = "后天 " + times;
                break;
            default:
                // Dates beyond the named days fall back to the pattern, or yyyy-MM-dd when it is
                // null.
                relativeTime = formatTime(millis, pattern == null ? "yyyy-MM-dd" : pattern);
        }
        return relativeTime;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long millis, String pattern) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm" : pattern);
        return sdf.format(date);
    }
}
