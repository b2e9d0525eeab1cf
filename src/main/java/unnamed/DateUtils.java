/*
 * Converts between yyyy-MM-dd strings, dates and millisecond times, and each call builds a fresh
 * SimpleDateFormat that works in the default time zone.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static double daysBetween(String smdate, String bdate) {
        // Stays -1.0 if either string fails to parse, in which case the stack trace is printed and
        // no exception escapes.
        double day = -1.0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date sd = sdf.parse(smdate);
            Date bd = sdf.parse(bdate);
            // The millisecond gap is divided down to whole days, truncating toward zero, so bdate
            // three days after smdate gives 3 and three days before gives -3.
            long between_days = (bd.getTime() - sd.getTime()) / (1000 * 3600 * 24);
            day = Double.parseDouble(String.valueOf(between_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    public static String today() {
        return formatDate(Calendar.getInstance());
    }

    public static String formatDate(final Calendar calendar) {
        // The calendar's own time zone is dropped here, and the date is formatted in the default
        // zone.
        final Date date = calendar.getTime();
        return format(date, "yyyy-MM-dd");
    }

    /** A time in milliseconds as its date, e.g. "2024-03-01". */
    public static String formatDate(final long millis) {
        return format(new Date(millis), "yyyy-MM-dd");
    }

    /** A time in milliseconds as its date and time, e.g. "2024-03-01 14:05". */
    public static String formatTime(final long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    public static String format(final Date date, final String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
