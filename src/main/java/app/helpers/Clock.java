package app.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time in the app's units: dates are epoch seconds, durations whole seconds.
 */
public class Clock {

    /** The current time in epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A point in time that formats itself with a date pattern. */
    public static class DateTime {
        private final long epochSeconds;

        public DateTime(long epochSeconds) {
            this.epochSeconds = epochSeconds;
        }

        public String toString(String pattern) {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(epochSeconds * 1000L));
        }

        @Override
        public String toString() {
            return toString("yyyy-MM-dd HH:mm:ss");
        }
    }

    public static DateTime toDateTime(long epochSeconds) {
        return new DateTime(epochSeconds);
    }

    /** A date in epoch seconds as "MMM dd, yyyy hh:mm a". */
    public static String formatDate(long epochSeconds) {
        return toDateTime(epochSeconds).toString("MMM dd, yyyy hh:mm a");
    }

    /** Seconds as a clock: "mm:ss", or "h:mm:ss" from an hour up. */
    public static String formatTime(long seconds) {
        boolean negative = seconds < 0;
        seconds = Math.abs(seconds);
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        String text = h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
        return negative ? "-" + text : text;
    }

    /** Seconds in words, e.g. "1 hr 5 mins 3 secs"; "0 secs" for none. */
    public static String formatDuration(long seconds) {
        seconds = Math.max(0, seconds);
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append(h == 1 ? " hr " : " hrs ");
        if (m > 0) sb.append(m).append(m == 1 ? " min " : " mins ");
        if (s > 0 || sb.length() == 0) sb.append(s).append(s == 1 ? " sec" : " secs");
        return sb.toString().trim();
    }
}
