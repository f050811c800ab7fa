package com.selvatro.sample.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @return the date, or null when the text is none of the known forms
     */
    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * @return true when the time is later than the system clock (for example a VIP end time that
     * has not passed); false when it has passed or can't be read
     */
    public static boolean timeCompare2System(String time) {
        Date date = parse(time);
        return date != null && date.getTime() > System.currentTimeMillis();
    }

    /**
     * Rewrites a date in the given pattern; text that is not a known date form comes back as is.
     */
    public static String formatDate(String date, String pattern) {
        Date d = parse(date);
        if (d == null) {
            return date;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }
}
