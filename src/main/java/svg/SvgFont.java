package svg;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stroke font: each character is a few pen strokes (polylines), so text can be written into a
 * drawing the way a hand writes it. The font data holds one glyph per line, "advance|path" with M/L
 * commands, in the order of the character list; lines starting with # are comments. Units: a
 * 32-unit em, y down, caps from CAP_TOP to BASELINE.
 */
public class SvgFont {

    public static final float CAP_TOP = 4f;
    public static final float BASELINE = 25f;

    /** One character's strokes, its advance width and the bounds of its strokes. */
    public static class Glyph {
        public final char character;
        public final float advance;
        public final List<List<PointF>> strokes;
        public final RectF bounds;

        Glyph(char character, float advance, List<List<PointF>> strokes) {
            this.character = character;
            this.advance = advance;
            this.strokes = strokes;
            RectF b = null;
            for (List<PointF> s : strokes) {
                for (PointF p : s) b = SvgDocument.grow(b, p.x, p.y);
            }
            this.bounds = b == null ? new RectF() : b;
        }
    }

    private final Map<Character, Glyph> glyphs = new LinkedHashMap<>();
    private final String charset;

    public SvgFont(String fontData, String charset) {
        this.charset = charset;
        int index = 0;
        for (String line : fontData.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (index >= charset.length()) break;
            char c = charset.charAt(index++);
            int bar = line.indexOf('|');
            float advance = Float.parseFloat(line.substring(0, bar));
            StatsStrings path = new StatsStrings();
            path.setPathString(line.substring(bar + 1));
            List<List<PointF>> strokes = new ArrayList<>();
            for (Object o : path.getPathData()) {
                android.util.Pair<String, Float[]> cmd = (android.util.Pair<String, Float[]>) o;
                if (cmd.first.equals("M") || strokes.isEmpty()) strokes.add(new ArrayList<>());
                strokes.get(strokes.size() - 1).add(new PointF(cmd.second[0], cmd.second[1]));
            }
            glyphs.put(c, new Glyph(c, advance, strokes));
        }
    }

    public String getCharset() {
        return charset;
    }

    public Glyph getGlyph(char c) {
        return glyphs.get(c);
    }

    public Collection<Glyph> getGlyphs() {
        return glyphs.values();
    }

    /**
     * The strokes that write text with the caps' top at y, starting at x, caps capHeight pixels
     * tall. Characters the font lacks are skipped, leaving a gap.
     */
    public List<List<Point>> layout(String text, float x, float y, float capHeight) {
        float scale = capHeight / (BASELINE - CAP_TOP);
        List<List<Point>> out = new ArrayList<>();
        float pen = x;
        for (char c : text.toCharArray()) {
            Glyph g = glyphs.get(c);
            if (g == null) {
                pen += 12 * scale;
                continue;
            }
            for (List<PointF> stroke : g.strokes) {
                List<Point> s = new ArrayList<>();
                for (PointF p : stroke) {
                    s.add(new Point(Math.round(pen + p.x * scale), Math.round(y + (p.y - CAP_TOP) * scale)));
                }
                out.add(s);
            }
            pen += g.advance * scale;
        }
        return out;
    }
}
