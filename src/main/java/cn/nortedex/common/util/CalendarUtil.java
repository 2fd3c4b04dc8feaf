/*
 * Reformats date-time strings into display forms. Each public string method hands format a target
 * pattern. format tries the three input patterns in turn and renders the first successful parse in
 * the target pattern. Unparseable input comes back unchanged and null becomes an empty string. The
 * Date-based methods and the today method format directly, with no parsing. Every call builds new
 * SimpleDateFormat instances, so no formatter is shared between calls.
 */
package cn.nortedex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：日期时间格式化，输入为服务器返回的 "yyyy-MM-dd HH:mm:ss" 字符串；
 * 无法解析时原样返回，null 返回空串
 */
public class CalendarUtil {
    /**
     * The longest pattern comes first because DateFormat.parse(String) accepts trailing text it
     * did not parse. With yyyy-MM-dd first, "2016-05-01 19:30:00" would parse as midnight and lose
     * its time.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static String format(String datetime, String pattern) {
        if (datetime == null)
            return "";
        for (String p : PATTERNS) {
            try {
                // Whitespace around the input is trimmed first. A string that does not fit the
                // pattern throws ParseException and the loop moves to the next pattern; for
                // example, "2016-05-01 19:30" fails the seconds pattern and succeeds on the next.
                Date date = new SimpleDateFormat(p, Locale.CHINA).parse(datetime.trim());
                return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return datetime;
    }

    /** 2016-05-01 19:30 */
    public static String getTimeWithoutSecond(String datetime) {
        return format(datetime, "yyyy-MM-dd HH:mm");
    }

    /** 2016年05月01日 19:30 */
    public static String getFormatTime(String datetime) {
        return format(datetime, "yyyy年MM月dd日 HH:mm");
    }

    /** 2016-05-01 星期日 */
    public static String getEymd(String datetime) {
        // Locale.CHINA makes EEEE render the weekday in Chinese, as in the example above.
        return format(datetime, "yyyy-MM-dd EEEE");
    }

    /** 19:30 */
    public static String getHm(String datetime) {
        return format(datetime, "HH:mm");
    }

    /** 19:30:00 */
    public static String getHms(String datetime) {
        return format(datetime, "HH:mm:ss");
    }

    /** 场次副标题：星期日 19:30 */
    public static String getEh(String datetime) {
        return format(datetime, "EEEE HH:mm");
    }

    /** 场次标题：2016年05月01日 */
    public static String getScheduleTitleTime(String datetime) {
        return format(datetime, "yyyy年MM月dd日");
    }

    /** 05月01日 19:30 */
    public static String getCustomTime(String datetime) {
        return format(datetime, "MM月dd日 HH:mm");
    }

    /** 日期部分：2016-05-01 */
    public static String cutDateString(String datetime) {
        return format(datetime, "yyyy-MM-dd");
    }

    public static String getYear(Date date) {
        return new SimpleDateFormat("yyyy", Locale.CHINA).format(date);
    }

    public static String getMonth(Date date) {
        return new SimpleDateFormat("MM", Locale.CHINA).format(date);
    }

    /** 今天：2016-05-01 */
    public static String getCurrentShorDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
