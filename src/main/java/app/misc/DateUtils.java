/*
 * Formats a date as year-month-day hour:minute:second with a new formatter per call, so no
 * formatter is shared between threads.
 */
package app.misc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
