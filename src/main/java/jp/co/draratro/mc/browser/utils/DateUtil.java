package jp.co.draratro.mc.browser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.draratro.mc.browser.App;
import jp.co.draratro.mc.browser.R;

/**
 * Formats epoch milliseconds in the device time zone.
 */
public class DateUtil {

    /**
     * The day of the time, e.g. "2026-12-17"; two times of one day give the same string.
     */
    public static String timeToDateStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * The history header label: "today" for a time of the current day, else the day itself.
     */
    public static String friendDate(long time) {
        if (timeToDateStr(time).equals(timeToDateStr(System.currentTimeMillis()))) {
            return App.getInstance().getString(R.string.today);
        }
        return timeToDateStr(time);
    }

    /**
     * A stamp that is safe in a file name, e.g. "20261217_142501".
     */
    public static String timeToDateString(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
