/*
 * Turns a timestamp string or Date into a Chinese relative label such as "5分钟前", and formats the
 * current time. relativeTimeFromString normalises the string, parses it with the shared formatter
 * and passes the Date to formatRelativeTime, which clamps future dates and then picks a unit. Both
 * formatNow and relativeTimeFromString reconfigure that one static SimpleDateFormat, so they must
 * not run on several threads at once.
 */
package app.util2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Android 工具类
 */
public class RelativeTimeUtil {

    //时间单位（毫秒）
    public final static long ONE_MINUTE_MS = 1000 * 60L;
    public final static long ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    public final static long ONE_DAY_MS = ONE_HOUR_MS * 24;
    public final static long ONE_WEEK_MS = ONE_DAY_MS * 7;


    //显示的时间单位
    public final static String SECOND_AGO_SUFFIX = "秒前";
    public final static String MINUTE_AGO_SUFFIX = "分钟前";
    public final static String HOUR_AGO_SUFFIX = "小时前";
    public final static String DAY_AGO_SUFFIX = "天前";
    public final static String MONTH_AGO_SUFFIX = "月前";
    public final static String YEAR_AGO_SUFFIX = "年前";

    /**
     * Parsing requires the milliseconds part, so a string that stops at the seconds fails, and
     * relativeTimeFromString then returns "".
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static SimpleDateFormat formatter = new SimpleDateFormat();


    public static String normalizeIsoDate(String isoDateStr) {
        // Removes every T and Z, turning the ISO form with a T separator and trailing Z into the
        // space-separated DATE_PATTERN layout.
        return isoDateStr.replaceAll("T", " ").replaceAll("Z", "");
    }


    // 日期晚于当前时间时，将其年月日修正为不超过当前时间
    public static void clampDate(Date now, Date theDate){
        // Changes the caller's Date in place, and only when it is later than now. Only year, month
        // and day are lowered; the time of day is kept, so a time later today stays ahead of now.
        if (now.getTime() < theDate.getTime()) {
            if (theDate.getYear() > now.getYear()) {
                theDate.setYear(now.getYear());
                if (theDate.getMonth() > now.getMonth()) {
                    theDate.setMonth(now.getMonth());
                    if (theDate.getDate() > now.getDate()) {
                        theDate.setDate(now.getDate());
                    }
                }
            } else if (theDate.getMonth() > now.getMonth()) {
                theDate.setMonth(now.getMonth());
                if (theDate.getDate() > now.getDate()) {
                    theDate.setDate(now.getDate());
                }
            } else if (theDate.getDate() > now.getDate()) {
                // 可能是同一年同一个月的日期冲突
                theDate.setDate(now.getDate());
            }
        }
    }

    /**
     * 按指定格式获取当前时间字符串，格式为空时使用默认格式
     */
    public static String formatNow(String pattern) {
        if (pattern == null || pattern.trim().equals(""))
            formatter.applyPattern(DATE_PATTERN);
        else
            formatter.applyPattern(pattern);
        // Resets the zone because relativeTimeFromString may have left the formatter on UTC.
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(new Date());
    }


    /**
     * 将时间转换成相对文字
     */
    public static String formatRelativeTime(Date theDate) {

        long delta = 0L;
        Date now = new Date();

        clampDate(now, theDate);

        delta = now.getTime() - theDate.getTime();
        if (delta < 1L * ONE_MINUTE_MS) {
            long seconds = toSeconds(delta);
            // Zero or negative values show as 1. A time one hour later today survives clampDate,
            // giving delta -3600000 and "1秒前". Likewise, 50 minutes gives toHours 0 and shows
            // "1小时前".
            return (seconds <= 0 ? 1 : seconds) + SECOND_AGO_SUFFIX;
        }
        if (delta < 45L * ONE_MINUTE_MS) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + MINUTE_AGO_SUFFIX;
        }
        if (delta < 24L * ONE_HOUR_MS) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + HOUR_AGO_SUFFIX;
        }

        if (delta < 2 * ONE_DAY_MS) {
            return "昨天";
        }
        if (delta < 30L * ONE_DAY_MS) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + DAY_AGO_SUFFIX;
        }
        // Months count as 30 days, so 40 days gives "1月前" and 300 days gives "10月前". From 336
        // days, years count as 365 days, so 336 days gives 0 and shows "1年前".
        if (delta < 336L * ONE_DAY_MS) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + MONTH_AGO_SUFFIX;
        } else {
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + YEAR_AGO_SUFFIX;
        }

    }

    public static String relativeTimeFromString(String theDateString) {

        if (TextUtils.isEmpty(theDateString)) {
            return "";
        }

        formatter.applyPattern(DATE_PATTERN);
        // The zone is chosen from the trailing Z before normalizeIsoDate strips it.
        formatter.setTimeZone(theDateString.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());

        try {
            Date date = formatter.parse(normalizeIsoDate(theDateString));
            return formatRelativeTime(date);
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Takes milliseconds despite the parameter name. Each converter below divides by a whole
     * number, truncating down through toSeconds.
     */
    public static long toSeconds(long date) {
        return date / 1000L;
    }

    public static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    public static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    public static long toDays(long date) {
        return toHours(date) / 24L;
    }

    public static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    public static long toYears(long date) {
        return toDays(date) / 365L;
    }
}
