package svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Xml;

import com.caverock.androidsvg.SVG;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An SVG document held as a tree of SvgElement that callers edit. Rendering writes the tree out as
 * markup and hands it to AndroidSVG.
 */
public class SvgDocument {

    /** Finds elements of this document by id. */
    public class ElementMap {
        public SvgElement findById(String id) {
            return root == null || id == null ? null : root.findById(id);
        }
    }

    private SvgElement root;
    public final ElementMap elements = new ElementMap();
    public final ElementMap elementMap = elements;
    private boolean loading = false;
    private boolean updating = false;

    public SvgDocument(String xml) {
        loading = true;
        try {
            root = parse(xml);
        } catch (RuntimeException e) {
            root = null;
        }
        if (root == null || !"svg".equals(root.tag)) {
            root = new SvgElement("svg");
        }
        loading = false;
        root.update();
    }

    public SvgElement getRoot() {
        return root;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isUpdating() {
        return updating;
    }

    /** The defs element, made as the root's first child when the document has none. */
    public SvgElement getDefs() {
        for (SvgElement c : root.children) {
            if ("defs".equals(c.tag)) return c;
        }
        SvgElement defs = new SvgElement("defs");
        defs.parent = root;
        root.children.add(0, defs);
        return defs;
    }

    /** The document's markup, with the overlay elements drawn after (over) its own children. */
    public String toXml(List overlays) {
        StringBuilder sb = new StringBuilder();
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\"");
        for (java.util.Map.Entry<String, String> a : root.attributes.entrySet()) {
            if (a.getKey().equals("xmlns")) continue;
            sb.append(' ').append(a.getKey()).append("=\"").append(SvgElement.escape(a.getValue())).append('"');
        }
        sb.append('>');
        for (SvgElement c : root.children) c.toXml(sb);
        if (overlays != null) {
            for (Object o : overlays) ((SvgElement) o).toXml(sb);
        }
        sb.append("</svg>");
        return sb.toString();
    }

    public Bitmap render(int width, int height, Alignment alignment) {
        return renderWithOverlays(width, height, alignment, null, null);
    }

    /**
     * Renders into a new width x height bitmap: the document (its width and height) placed by the
     * alignment, the overlays on top, all under the extra matrix when one is given.
     */
    public Bitmap renderWithOverlays(int width, int height, Alignment alignment, List overlays, Matrix matrix) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        updating = true;
        try {
            root.update();
            float docW = root.getFloat("width", width);
            float docH = root.getFloat("height", height);
            Canvas canvas = new Canvas(bitmap);
            if (matrix != null) canvas.concat(matrix);
            canvas.concat(Alignment.createMatrix(new RectF(0, 0, width, height), new RectF(0, 0, docW, docH), alignment));
            SVG svg = SVG.getFromString(toXml(overlays));
            svg.setDocumentWidth(docW);
            svg.setDocumentHeight(docH);
            svg.renderToCanvas(canvas);
        } catch (Exception e) {
            // A document AndroidSVG cannot read leaves the bitmap blank.
        } finally {
            updating = false;
        }
        return bitmap;
    }

    // region parsing

    /** Parses markup holding one element (with its children) into an element tree. */
    public static SvgElement parse(String xml) {
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            SvgElement top = null;
            List<SvgElement> stack = new ArrayList<>();
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    SvgElement e = create(p.getName());
                    for (int i = 0; i < p.getAttributeCount(); i++) {
                        e.setAttribute(p.getAttributeName(i), p.getAttributeValue(i));
                    }
                    if (stack.isEmpty()) top = e; else stack.get(stack.size() - 1).addChild(e);
                    stack.add(e);
                } else if (ev == XmlPullParser.END_TAG) {
                    stack.remove(stack.size() - 1);
                } else if (ev == XmlPullParser.TEXT && !stack.isEmpty()) {
                    SvgElement cur = stack.get(stack.size() - 1);
                    if (cur instanceof SvgTextElement) ((SvgTextElement) cur).text += p.getText().trim();
                }
            }
            if (top != null) top.update();
            return top;
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad SVG markup: " + e.getMessage(), e);
        }
    }

    static SvgElement create(String tag) {
        switch (tag) {
            case "rect": return new Term();
            case "path": return new StatsStrings();
            case "text": return new SvgTextElement();
            default: return new SvgElement(tag);
        }
    }

    /** The numbers in a list such as "0 0 24 24" or "1,2 3,4". */
    static float[] numbers(String s) {
        String[] parts = s.trim().split("[\\s,]+");
        List<Float> out = new ArrayList<>();
        for (String q : parts) {
            if (q.isEmpty()) continue;
            try {
                out.add(Float.parseFloat(q));
            } catch (NumberFormatException e) {
                // skip
            }
        }
        float[] r = new float[out.size()];
        for (int i = 0; i < r.length; i++) r[i] = out.get(i);
        return r;
    }

    static RectF grow(RectF r, float x, float y) {
        if (r == null) return new RectF(x, y, x, y);
        r.union(x, y);
        return r;
    }
    // endregion
}
