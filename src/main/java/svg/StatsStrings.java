/*
 * Holds a path element's data as a list of commands, each a letter with its float arguments.
 * setAttribute sends "d" to the parser instead of storing it. writeAttributes then drops any
 * stored d and writes the path again from the list, adding a default fill and round line ends when
 * those are absent. getLocalBounds walks the commands while tracking the current point and the
 * start of the subpath.
 */
package svg;

import android.graphics.RectF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A path element. Its data is kept as a list of (command letter, arguments) pairs that callers
 * edit directly; the d attribute is written from that list.
 */
public class StatsStrings extends SvgElement {

    /**
     * One entry per command letter. Repeated argument sets after a single letter stay in that one
     * entry.
     */
    private final List<Pair<String, Float[]>> pathData = new ArrayList<>();

    public StatsStrings() {
        super("path");
    }

    /**
     * Returns the live list, so any edit to it changes what is written and measured.
     */
    public List getPathData() {
        return pathData;
    }

    /** Replaces the data with the parsed path string. */
    public void setPathString(String d) {
        pathData.clear();
        String cmd = null;
        List<Float> args = new ArrayList<>();
        int i = 0, n = d.length();
        while (i < n) {
            char c = d.charAt(i);
            // e and E are left out because they mark exponents. Any other letter closes the
            // pending command and starts a new one.
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                // Numbers read before the first letter are collected but thrown away here, because
                // cmd is still null.
                if (cmd != null) pathData.add(new Pair<>(cmd, args.toArray(new Float[0])));
                cmd = String.valueOf(c);
                args = new ArrayList<>();
                i++;
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int j = i + 1;
                boolean dot = c == '.';
                while (j < n) {
                    char q = d.charAt(j);
                    if (Character.isDigit(q)) { j++; continue; }
                    if (q == '.' && !dot) { dot = true; j++; continue; }
                    // An exponent takes in the e and an optional sign, so "1e-3" reads as one
                    // number. A trailing e is not taken in.
                    if ((q == 'e' || q == 'E') && j + 1 < n) { j += (d.charAt(j + 1) == '-' || d.charAt(j + 1) == '+') ? 2 : 1; continue; }
                    break;
                }
                // A lone "-" or "." makes parseFloat throw, and the exception leaves this method.
                args.add(Float.parseFloat(d.substring(i, j)));
                i = j;
            } else {
                // Commas, whitespace and any other characters only separate the tokens.
                i++;
            }
        }
        if (cmd != null) pathData.add(new Pair<>(cmd, args.toArray(new Float[0])));
    }

    public String getPathString() {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, Float[]> p : pathData) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(p.first);
            for (Float f : p.second) sb.append(' ').append(format(f));
        }
        return sb.toString();
    }

    private static String format(float f) {
        // Whole values print with no decimals, so 3.0 gives "3". Other values get two decimals
        // with a dot, so 0.125 gives "0.13".
        if (f == Math.rint(f)) return String.valueOf((long) f);
        return String.format(Locale.ROOT, "%.2f", f);
    }

    @Override
    protected void writeAttributes(StringBuilder sb) {
        // pathData is the only source of d, so a stored copy is dropped to avoid writing the
        // attribute twice.
        attributes.remove("d");
        super.writeAttributes(sb);
        sb.append(" d=\"").append(pathData.isEmpty() ? "M 0 0" : getPathString()).append('"');
        // Only an explicit stroke-linecap stops both the round cap and the round join from being
        // added.
        if (!attributes.containsKey("fill")) sb.append(" fill=\"none\"");
        if (!attributes.containsKey("stroke-linecap")) sb.append(" stroke-linecap=\"round\" stroke-linejoin=\"round\"");
    }

    @Override
    public void setAttribute(String name, Object value) {
        if ("d".equals(name)) {
            setPathString(String.valueOf(value));
            return;
        }
        super.setAttribute(name, value);
    }

    /** Bounds of the end and control points of every command. */
    @Override
    protected RectF getLocalBounds() {
        // Stays null when no point is reached, for example with empty data or only Z.
        RectF r = null;
        float cx = 0, cy = 0, sx = 0, sy = 0;
        for (Pair<String, Float[]> p : pathData) {
            String c = p.first;
            Float[] a = p.second;
            boolean rel = Character.isLowerCase(c.charAt(0));
            switch (Character.toUpperCase(c.charAt(0))) {
                // Z moves the current point back to the subpath start without adding a point.
                case 'Z':
                    cx = sx;
                    cy = sy;
                    break;
                case 'H':
                    for (Float v : a) {
                        cx = rel ? cx + v : v;
                        r = SvgDocument.grow(r, cx, cy);
                    }
                    break;
                case 'V':
                    for (Float v : a) {
                        cy = rel ? cy + v : v;
                        r = SvgDocument.grow(r, cx, cy);
                    }
                    break;
                case 'A':
                    // Seven values per arc. Only the end point (values 5 and 6) counts, so the
                    // arc's bulge is not included in the bounds.
                    for (int i = 0; i + 6 < a.length; i += 7) {
                        cx = rel ? cx + a[i + 5] : a[i + 5];
                        cy = rel ? cy + a[i + 6] : a[i + 6];
                        r = SvgDocument.grow(r, cx, cy);
                    }
                    break;
                default: {
                    // M, L, T take one point per set; Q and S two; C three. Every point counts.
                    char u = Character.toUpperCase(c.charAt(0));
                    int per = u == 'C' ? 3 : (u == 'Q' || u == 'S') ? 2 : 1;
                    // Only complete sets are read. With C and six values, points (a0,a1), (a2,a3)
                    // and (a4,a5) all count, and the last one becomes the current point.
                    for (int i = 0; i + 2 * per - 1 < a.length; i += 2 * per) {
                        for (int k = 0; k < per; k++) {
                            float x = a[i + 2 * k], y = a[i + 2 * k + 1];
                            // Relative points are offset from the point before the set, which
                            // stays fixed inside the set.
                            if (rel) { x += cx; y += cy; }
                            r = SvgDocument.grow(r, x, y);
                        }
                        float ex = a[i + 2 * per - 2], ey = a[i + 2 * per - 1];
                        cx = rel ? cx + ex : ex;
                        cy = rel ? cy + ey : ey;
                        // Only the first pair of an M starts a subpath. Later pairs move the
                        // current point like lines.
                        if (u == 'M' && i == 0) { sx = cx; sy = cy; }
                    }
                }
            }
        }
        return r;
    }
}
