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
    public static int daysBetween(Date smdate, Date bdate) {
        if (bdate == null){
            bdate = new Date(System.currentTimeMillis());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // bdate is cut to local midnight, so the difference is measured from the start of its
            // day: 10:00 today gives 10 hours, which is 1.
            bdate = format.parse(format.format(bdate));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long time = smdate.getTime() - bdate.getTime();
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
            // Because bdate is midnight, any time earlier today is never negative; 23:00 yesterday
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
    public static String formatRelativeTime(long mtime, String pattern) {
        long stime = System.currentTimeMillis();
        String rel_time = "";
        String times = formatTime(mtime, "HH:mm");
        int days = daysBetween(new Date(mtime), new Date(stime));
        switch (days) {
            case 1:
                rel_time = "今天 " + times;
                break;
            case -1:
                rel_time = "昨天 " + times;
                break;
            case -2:
                rel_time = "前天 " + times;
                break;
            case 2:
                rel_time = "明天 " + times;
                break;
            case 3:
                rel_time = "后天 " + times;
                break;
            default:
                // Dates beyond the named days fall back to the pattern, or yyyy-MM-dd when it is
                // null.
                rel_time = formatTime(mtime, pattern == null ? "yyyy-MM-dd" : pattern);
        }
        return rel_time;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long mtime, String pattern) {
        Date date = new Date(mtime);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm" : pattern);
        return sdf.format(date);
    }
}
