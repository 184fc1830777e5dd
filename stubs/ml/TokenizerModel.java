package ml;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.helpers.FileUtils;
import svg.SvgFont;

/**
 * STAND-IN for the science note's handwriting model: the app ships an encoder/decoder pair
 * (ml/emodel.tflite, ml/dmodel.tflite) that TensorFlow Lite runs on the device, and TensorFlow Lite
 * has no JVM build. This stand-in reads a written line from its strokes instead: it splits the
 * strokes into symbols (strokes whose horizontal extents overlap) and names each symbol after the
 * nearest glyph of the app's stroke font (app/svg/svgfont.txt) among the tokenizer's vocabulary,
 * by shape, then by size and height on the line. It answers only from the strokes it is given.
 */
public class TokenizerModel {

    private static final String FONT_ASSET = "app/svg/svgfont.txt";

    private final SvgFont font;

    public TokenizerModel(Context context, String tokenizerData, String encoderPath, String decoderPath) {
        String vocab;
        try {
            vocab = new JSONObject(tokenizerData).getString("vocab");
        } catch (Exception e) {
            throw new IllegalArgumentException("Tokenizer data has no vocab", e);
        }
        this.font = new SvgFont(FileUtils.readAssetText(context, FONT_ASSET), vocab);
    }

    /** The text of one written line (strokes: lists of android.graphics.Point); "" for none. */
    public String predict(List strokes) {
        List<List<Point>> symbols = segment(strokes);
        if (symbols.isEmpty()) return "";
        List<SvgFont.Glyph> glyphs = new ArrayList<>(font.getGlyphs());

        // Pass 1: by shape alone, to learn the writing's scale and baseline.
        List<SvgFont.Glyph> first = new ArrayList<>();
        for (List<Point> s : symbols) first.add(best(s, glyphs, 0, 0));
        List<Float> scales = new ArrayList<>();
        for (int i = 0; i < symbols.size(); i++) {
            RectF b = bounds(symbols.get(i));
            SvgFont.Glyph g = first.get(i);
            if (g.bounds.height() >= 10) scales.add(b.height() / g.bounds.height());
        }
        if (scales.isEmpty()) {
            for (int i = 0; i < symbols.size(); i++) {
                scales.add(size(bounds(symbols.get(i))) / Math.max(1f, size(first.get(i).bounds)));
            }
        }
        float scale = median(scales);
        List<Float> baselines = new ArrayList<>();
        for (int i = 0; i < symbols.size(); i++) {
            baselines.add(bounds(symbols.get(i)).bottom - (first.get(i).bounds.bottom - SvgFont.BASELINE) * scale);
        }
        float baseline = median(baselines);

        // Pass 2: shape, size and place on the line together.
        StringBuilder sb = new StringBuilder();
        for (List<Point> s : symbols) sb.append(best(s, glyphs, scale, baseline).character);
        return sb.toString();
    }

    public void close() {
    }

    // region matching

    private SvgFont.Glyph best(List<Point> symbol, List<SvgFont.Glyph> glyphs, float scale, float baseline) {
        RectF b = bounds(symbol);
        List<PointF> pts = normalize(resample(symbol, b), b);
        SvgFont.Glyph best = null;
        double bestScore = Double.MAX_VALUE;
        for (SvgFont.Glyph g : glyphs) {
            if (g.strokes.isEmpty()) continue;
            double score = chamfer(pts, normalize(resampleGlyph(g), g.bounds));
            if (scale > 0) {
                double expected = Math.max(1e-3, size(g.bounds) * scale);
                score += 0.5 * Math.abs(Math.log(Math.max(1f, size(b)) / expected));
                double expectedTop = baseline + (g.bounds.top - SvgFont.BASELINE) * scale;
                score += 0.5 * Math.abs(b.top - expectedTop) / ((SvgFont.BASELINE - SvgFont.CAP_TOP) * scale);
            }
            if (score < bestScore) {
                bestScore = score;
                best = g;
            }
        }
        return best;
    }

    /** Strokes grouped into symbols: left to right, a stroke joins the symbol its extent overlaps. */
    private static List<List<Point>> segment(List strokes) {
        List<List<Point>> sorted = new ArrayList<>();
        for (Object o : strokes) {
            List<Point> s = (List<Point>) o;
            if (!s.isEmpty()) sorted.add(s);
        }
        Collections.sort(sorted, (a, b) -> Float.compare(bounds(a).left, bounds(b).left));
        List<List<Point>> symbols = new ArrayList<>();
        float right = -Float.MAX_VALUE;
        for (List<Point> s : sorted) {
            RectF r = bounds(s);
            if (symbols.isEmpty() || r.left > right) {
                symbols.add(new ArrayList<>());
                right = r.right;
            } else {
                // A null point marks the pen-up between two strokes of one symbol.
                symbols.get(symbols.size() - 1).add(null);
                right = Math.max(right, r.right);
            }
            symbols.get(symbols.size() - 1).addAll(s);
        }
        return symbols;
    }

    private static RectF bounds(List<Point> pts) {
        RectF r = null;
        for (Point p : pts) {
            if (p == null) continue;
            if (r == null) r = new RectF(p.x, p.y, p.x, p.y);
            else {
                r.left = Math.min(r.left, p.x);
                r.top = Math.min(r.top, p.y);
                r.right = Math.max(r.right, p.x);
                r.bottom = Math.max(r.bottom, p.y);
            }
        }
        return r == null ? new RectF() : r;
    }

    private static float size(RectF r) {
        return Math.max(r.width(), r.height());
    }

    /** Points every 1/32 of the symbol's size along its strokes. */
    private static List<PointF> resample(List<Point> symbol, RectF b) {
        List<List<PointF>> strokes = new ArrayList<>();
        strokes.add(new ArrayList<>());
        for (Point p : symbol) {
            if (p == null) strokes.add(new ArrayList<>());
            else strokes.get(strokes.size() - 1).add(new PointF(p.x, p.y));
        }
        return along(strokes, Math.max(1f, size(b)) / 32f);
    }

    private static List<PointF> resampleGlyph(SvgFont.Glyph g) {
        return along(g.strokes, Math.max(1f, size(g.bounds)) / 32f);
    }

    private static List<PointF> along(List<List<PointF>> strokes, float step) {
        List<PointF> out = new ArrayList<>();
        for (List<PointF> s : strokes) {
            if (s.isEmpty()) continue;
            out.add(s.get(0));
            for (int i = 1; i < s.size(); i++) {
                PointF a = s.get(i - 1), c = s.get(i);
                float len = (float) Math.hypot(c.x - a.x, c.y - a.y);
                int n = (int) Math.ceil(len / step);
                for (int k = 1; k <= n; k++) {
                    out.add(new PointF(a.x + (c.x - a.x) * k / n, a.y + (c.y - a.y) * k / n));
                }
            }
        }
        return out;
    }

    /** Centred on the bounds' middle and scaled so the longer side is 1. */
    private static List<PointF> normalize(List<PointF> pts, RectF b) {
        float s = Math.max(1e-3f, size(b));
        List<PointF> out = new ArrayList<>();
        for (PointF p : pts) out.add(new PointF((p.x - b.centerX()) / s, (p.y - b.centerY()) / s));
        return out;
    }

    /** Mean distance from each point to the other set's nearest, both ways. */
    private static double chamfer(List<PointF> a, List<PointF> b) {
        return oneWay(a, b) + oneWay(b, a);
    }

    private static double oneWay(List<PointF> a, List<PointF> b) {
        if (a.isEmpty() || b.isEmpty()) return 1;
        double sum = 0;
        for (PointF p : a) {
            double m = Double.MAX_VALUE;
            for (PointF q : b) m = Math.min(m, (p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y));
            sum += Math.sqrt(m);
        }
        return sum / a.size();
    }

    private static float median(List<Float> values) {
        if (values.isEmpty()) return 1f;
        Float[] v = values.toArray(new Float[0]);
        Arrays.sort(v);
        return v[v.length / 2];
    }
    // endregion
}
