package app.helpers;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;
import android.util.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Number and collection helpers: conversions, rounding, sums and extremes, joining and
 * formatting numbers and times, list and set operations.
 */
public class MathUtil {

    // ---- conversions ----

    /** The whole number an object stands for (a number, or text such as "12" or "12.0"); 0 for none. */
    public static int toInt(Object value) {
        if (value == null) return 0;
        if (value instanceof Number) return ((Number) value).intValue();
        String text = value.toString().trim();
        if (text.length() == 0) return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(text);
        }
    }

    public static int toInt(double value) {
        return (int) value;
    }

    public static int parseInt(Object value) {
        return toInt(value);
    }

    public static double parseDouble(String text) {
        return toDouble(text);
    }

    /** The number an object stands for; 0 for null or empty text. */
    public static Double toDouble(Object value) {
        if (value == null) return 0d;
        if (value instanceof Number) return ((Number) value).doubleValue();
        String text = value.toString().trim();
        if (text.length() == 0) return 0d;
        return Double.parseDouble(text);
    }

    public static Double toNumber(Object value) {
        return toDouble(value);
    }

    /** A whole number as Integer, any other as Double. */
    public static Number parseNumber(String text) {
        double d = toDouble(text);
        if (d == Math.rint(d) && !text.contains(".") && Math.abs(d) < Integer.MAX_VALUE) return (int) d;
        return d;
    }

    /** Number text without superfluous zeros ("2.50" gives "2.5", "3.0" gives "3"). */
    public static String normalizeNumber(String text) {
        try {
            return formatNumber(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /** The value as Double, with negative zero made zero. */
    public static Double formatValue(double value) {
        return value == 0 ? 0d : value;
    }

    public static Double[] parseDoubles(String[] texts) {
        Double[] values = new Double[texts.length];
        for (int i = 0; i < texts.length; i++) values[i] = toDouble(texts[i]);
        return values;
    }

    public static int[] toIntArray(String[] texts) {
        int[] values = new int[texts.length];
        for (int i = 0; i < texts.length; i++) values[i] = toInt(texts[i]);
        return values;
    }

    public static Double[] toDoubleArray(String[] texts) {
        return parseDoubles(texts);
    }

    public static Double[] toDoubleArray(Collection values) {
        Double[] result = new Double[values.size()];
        int i = 0;
        for (Object o : values) result[i++] = toDouble(o);
        return result;
    }

    public static double[] unboxDoubles(Collection values) {
        double[] result = new double[values.size()];
        int i = 0;
        for (Object o : values) result[i++] = toDouble(o);
        return result;
    }

    public static Double[] listToDoubleArray(Collection values) {
        return toDoubleArray(values);
    }

    public static String[] toStringArray(Collection values) {
        String[] result = new String[values.size()];
        int i = 0;
        for (Object o : values) result[i++] = String.valueOf(o);
        return result;
    }

    public static String[] toStringArray(int[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = String.valueOf(values[i]);
        return result;
    }

    public static String[] listToStringArray(Collection values) {
        return toStringArray(values);
    }

    /** The items as text. */
    public static String[] toArray(Collection values) {
        return toStringArray(values);
    }

    public static List<Integer> toIntegerList(Collection values) {
        List<Integer> result = new ArrayList<>();
        for (Object o : values) result.add(toInt(o));
        return result;
    }

    /** A new, changeable list of the items. */
    public static <T> List<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> toList(Collection<T> items) {
        return new ArrayList<>(items);
    }

    public static <T> List<T> asList(T[] items) {
        return toList(items);
    }

    public static <T> List<T> arrayToList(T[] items) {
        return toList(items);
    }

    public static <T> List<T> setToList(Collection<T> items) {
        return toList(items);
    }

    public static <T> ArrayList<T> toArrayList(Collection<T> items) {
        return new ArrayList<>(items);
    }

    public static <T> List<T> listOf(Collection<T> items) {
        return toList(items);
    }

    /** Each map entry as a Pair of key and value, in the map's order. */
    public static List mapToPairs(Map map) {
        List pairs = new ArrayList();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            pairs.add(new Pair(e.getKey(), e.getValue()));
        }
        return pairs;
    }

    public static List toPairs(Map map) {
        return mapToPairs(map);
    }

    public static List toPairList(Map map) {
        return mapToPairs(map);
    }

    /**
     * A map read from JSON whose values are maps themselves, kept in order as LinkedHashMaps; lists
     * of numbers at the bottom (such as the topic scores [score, max, count]) become Double[].
     */
    public static LinkedHashMap toNestedMap(Object value) {
        LinkedHashMap result = new LinkedHashMap();
        if (!(value instanceof Map)) return result;
        for (Object o : ((Map) value).entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object v = e.getValue();
            result.put(e.getKey(), v instanceof Map ? toNestedMap(v) : v instanceof List ? toDoubleArray((List) v) : v);
        }
        return result;
    }

    // ---- rounding, sums and extremes ----

    /** value rounded half up to places decimals. */
    public static Double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new BigDecimal(Double.toString(value)).setScale(Math.max(0, places), RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundTo(double value, int places) {
        return round(value, places);
    }

    public static double sum(Double[] values) {
        double total = 0;
        for (Double v : values) if (v != null) total += v;
        return total;
    }

    public static double sum(double[] values) {
        double total = 0;
        for (double v : values) total += v;
        return total;
    }

    public static double sum(Collection values) {
        double total = 0;
        for (Object v : values) if (v != null) total += toDouble(v);
        return total;
    }

    public static double sumOf(Collection values) {
        return sum(values);
    }

    private static final Comparator NATURAL = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return ((Comparable) a).compareTo(b);
        }
    };

    /** The largest item (numbers compared by value); null for none. */
    public static <T> T max(Collection<T> values) {
        return values.isEmpty() ? null : (T) Collections.max(values, NATURAL);
    }

    public static <T> T min(Collection<T> values) {
        return values.isEmpty() ? null : (T) Collections.min(values, NATURAL);
    }

    public static <T> T max(T[] values) {
        return max(Arrays.asList(values));
    }

    public static <T> T min(T[] values) {
        return min(Arrays.asList(values));
    }

    public static <T> T maxOf(Collection<T> values) {
        return max(values);
    }

    // ---- list and set operations ----

    /** The items without repeats, first occurrences kept in order. */
    public static <T> List<T> distinct(Collection<T> items) {
        return new ArrayList<>(new LinkedHashSet<>(items));
    }

    public static <T> List<T> unique(Collection<T> items) {
        return distinct(items);
    }

    /** The items of a that are also in b, without repeats. */
    public static <T> List<T> intersect(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<>();
        for (T item : a) if (b.contains(item) && !result.contains(item)) result.add(item);
        return result;
    }

    public static <T> List<T> intersection(Collection<T> a, Collection<T> b) {
        return intersect(a, b);
    }

    /** Every item of a (repeats kept) that is also in b. */
    public static <T> List<T> commonItems(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<>();
        for (T item : a) if (b.contains(item)) result.add(item);
        return result;
    }

    /** The items of a and then those of b not in a, without repeats. */
    public static <T> List<T> union(Collection<T> a, Collection<T> b) {
        Set<T> set = new LinkedHashSet<>(a);
        set.addAll(b);
        return new ArrayList<>(set);
    }

    public static <T> List<T> concat(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<>(a);
        result.addAll(b);
        return result;
    }

    /** A shuffled copy of the items (the app's multiply-with-carry generator, seeded by the clock). */
    public static <T> List<T> shuffled(Collection<T> items) {
        List<T> copy = new ArrayList<>(items);
        long seed = System.nanoTime();
        MultiplyWithCarryRandom random = new MultiplyWithCarryRandom((seed & 0xFFFF) + 1, ((seed >>> 16) & 0xFFFF) + 1);
        for (int i = copy.size() - 1; i > 0; i--) {
            Collections.swap(copy, i, random.nextInt(0, i + 1));
        }
        return copy;
    }

    public static <T> List<T> shuffle(Collection<T> items) {
        return shuffled(items);
    }

    // ---- text ----

    public static String join(Collection items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            if (!first) sb.append(separator);
            sb.append(valueText(o));
            first = false;
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        return join(Arrays.asList(items), separator);
    }

    public static String joinStrings(String[] items, String separator) {
        return join(items, separator);
    }

    /** The numbers as text (whole numbers without ".0") joined by separator. */
    public static String joinValues(Object[] values, String separator) {
        return join(values, separator);
    }

    private static String valueText(Object o) {
        if (o instanceof Double || o instanceof Float) return formatNumber(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    /**
     * Fills {0}, {1}, ... in the pattern with the arguments (whole numbers written without ".0").
     */
    public static String format(String pattern, Object... args) {
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", valueText(args[i]));
        }
        return result;
    }

    /** Markup taken away: the text as it reads. */
    public static String clean(String text) {
        return Codec.toPlainText(text);
    }

    /** A number without superfluous decimals: 3.0 gives "3", 2.50 gives "2.5". */
    public static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        if (value == Math.rint(value) && Math.abs(value) < 1e15) return String.valueOf((long) value);
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    /** An amount with thousands separators, e.g. 12500 gives "12,500". */
    public static String formatAmount(double amount) {
        return new DecimalFormat("#,##0.##").format(amount);
    }

    public static String formatDate(long epochSeconds) {
        return Clock.formatDate(epochSeconds);
    }

    /** Seconds as a clock, "mm:ss" or "h:mm:ss". */
    public static String formatTime(int seconds) {
        return Clock.formatTime(seconds);
    }

    public static String[] formatTimes(Double[] seconds) {
        String[] result = new String[seconds.length];
        for (int i = 0; i < seconds.length; i++) result[i] = formatTime(toInt(seconds[i]));
        return result;
    }

    public static String formatSeconds(int seconds) {
        return Clock.formatTime(seconds);
    }

    public static String formatTimeSpent(int seconds) {
        return "Time spent: " + Clock.formatDuration(seconds);
    }

    public static String formatDuration(int seconds) {
        return Clock.formatDuration(seconds);
    }

    public static String describeTime(int seconds) {
        return Clock.formatDuration(seconds);
    }

    /** A duration in seconds as the settings store it: "hh:mm". */
    public static String encodeTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    /** The hours and minutes of a stored duration ("hh:mm", or plain minutes). */
    public static int[] decodeTime(String time) {
        int seconds = parseTime(time);
        return new int[]{seconds / 3600, (seconds % 3600) / 60};
    }

    /** A stored duration in seconds: "hh:mm" or "hh:mm:ss", or a plain number of minutes. */
    public static int parseTime(String time) {
        if (time == null || time.trim().length() == 0) return 0;
        String[] parts = time.trim().split(":");
        if (parts.length == 1) return toInt(parts[0]) * 60;
        int seconds = toInt(parts[0]) * 3600 + toInt(parts[1]) * 60;
        if (parts.length > 2) seconds += toInt(parts[2]);
        return seconds;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---- speech ----

    public static void speak(String text, UtteranceProgressListener listener) {
        ChatService.getInstance().speakWithListener(text, listener);
    }

    public static void stopSpeaking() {
        ChatService.getInstance().stopSpeaking();
    }
}
