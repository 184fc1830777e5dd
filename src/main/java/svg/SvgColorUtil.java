package svg;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Colour strings as SVG writes them (#rgb, #rrggbb, #aarrggbb, rgb(r,g,b), names) to and from
 * ARGB ints.
 */
public class SvgColorUtil {

    private static final Map<String, Integer> NAMES = new HashMap<>();

    static {
        NAMES.put("black", 0xFF000000);
        NAMES.put("white", 0xFFFFFFFF);
        NAMES.put("red", 0xFFFF0000);
        NAMES.put("green", 0xFF008000);
        NAMES.put("lime", 0xFF00FF00);
        NAMES.put("blue", 0xFF0000FF);
        NAMES.put("yellow", 0xFFFFFF00);
        NAMES.put("cyan", 0xFF00FFFF);
        NAMES.put("magenta", 0xFFFF00FF);
        NAMES.put("gray", 0xFF808080);
        NAMES.put("grey", 0xFF808080);
        NAMES.put("lightgray", 0xFFD3D3D3);
        NAMES.put("darkgray", 0xFFA9A9A9);
        NAMES.put("orange", 0xFFFFA500);
        NAMES.put("purple", 0xFF800080);
        NAMES.put("navy", 0xFF000080);
        NAMES.put("teal", 0xFF008080);
        NAMES.put("maroon", 0xFF800000);
        NAMES.put("silver", 0xFFC0C0C0);
        NAMES.put("transparent", 0x00000000);
        NAMES.put("none", 0x00000000);
    }

    /** Parses a colour string; an unknown one gives opaque black. */
    public static int parseColor(String value) {
        if (value == null) return 0xFF000000;
        String s = value.trim().toLowerCase(Locale.ROOT);
        if (NAMES.containsKey(s)) return NAMES.get(s);
        try {
            if (s.startsWith("#")) {
                String h = s.substring(1);
                if (h.length() == 3) {
                    h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
                }
                long v = Long.parseLong(h, 16);
                if (h.length() == 6) return (int) (0xFF000000L | v);
                if (h.length() == 8) return (int) v;
            } else if (s.startsWith("rgb")) {
                String[] parts = s.substring(s.indexOf('(') + 1, s.indexOf(')')).split(",");
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return argb(a, r, g, b);
            }
        } catch (RuntimeException e) {
            // falls through to black
        }
        return 0xFF000000;
    }

    /** Same as parseColor; named for callers that resolve palette entries. */
    public static int resolve(String value) {
        return parseColor(value);
    }

    /** Inverts the colour channels and keeps alpha: white becomes black. */
    public static int invertColor(int color) {
        return (color & 0xFF000000) | (~color & 0x00FFFFFF);
    }

    /** #rrggbb for an opaque colour, else #aarrggbb. */
    public static String toColorString(int color) {
        if ((color >>> 24) == 0xFF) {
            return String.format("#%06X", color & 0xFFFFFF);
        }
        return String.format("#%08X", color);
    }

    /** Always #rrggbb, alpha dropped. */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * A shade that stands apart from the colour: its complement with each channel (0..1) raised to
     * the power factor. Factor 1 gives the complement; below 1 lifts it towards white, above 1 sinks
     * it towards black.
     */
    public static int shade(int color, float factor) {
        int a = (color >>> 24) & 0xFF;
        int r = shadeChannel((color >> 16) & 0xFF, factor);
        int g = shadeChannel((color >> 8) & 0xFF, factor);
        int b = shadeChannel(color & 0xFF, factor);
        return argb(a, r, g, b);
    }

    public static int shade(String color, float factor) {
        return shade(parseColor(color), factor);
    }

    private static int shadeChannel(int c, float factor) {
        return (int) Math.round(255 * Math.pow((255 - c) / 255.0, factor));
    }

    private static int argb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
