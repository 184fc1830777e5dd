package svg;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of an SvgDocument: its tag, attributes, children and an own affine transform that
 * scale, moveTo and placeAt change. Bounds are in the parent's coordinates.
 */
public class SvgElement {

    public String tag;
    public Map<String, String> attributes = new LinkedHashMap<>();
    public List<SvgElement> children = new ArrayList<>();
    public SvgElement parent = null;
    /** A viewBox: origin and size of the user space an svg element shows. */
    public static class ViewBox {
        public float x, y, width, height;

        public ViewBox(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /** For an svg element: the user space shown, from viewBox or else from width and height. */
    public ViewBox viewBox = new ViewBox(0, 0, 0, 0);
    /** a b c d e f, as SVG's matrix(a,b,c,d,e,f). */
    protected float[] transform = {1, 0, 0, 1, 0, 0};
    protected boolean visible = true;

    public SvgElement(String tag) {
        this.tag = tag;
    }

    // region attributes

    public void setAttribute(String name, Object value) {
        attributes.put(name, value == null ? "" : String.valueOf(value));
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public float getFloat(String name, float def) {
        String v = attributes.get(name);
        if (v == null) return def;
        try {
            return Float.parseFloat(v.trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String getId() {
        return attributes.get("id");
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
    // endregion

    // region tree

    /** Parses the markup and appends the element it holds; returns that element. */
    public SvgElement appendChild(String xml) {
        SvgElement e = SvgDocument.parse(xml);
        addChild(e);
        return e;
    }

    public SvgElement append(String xml) {
        return appendChild(xml);
    }

    public void addChild(SvgElement e) {
        e.parent = this;
        children.add(e);
    }

    public void removeAllChildren() {
        for (SvgElement c : children) c.parent = null;
        children.clear();
    }

    public void remove() {
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }

    public SvgElement findById(String id) {
        if (id.equals(getId())) return this;
        for (SvgElement c : children) {
            SvgElement f = c.findById(id);
            if (f != null) return f;
        }
        return null;
    }

    /** Refreshes what is derived from the attributes (the viewBox of an svg element). */
    public void update() {
        if ("svg".equals(tag)) {
            String vb = attributes.get("viewBox");
            float[] v = vb == null ? null : SvgDocument.numbers(vb);
            if (v != null && v.length == 4) {
                viewBox = new ViewBox(v[0], v[1], v[2], v[3]);
            } else {
                viewBox = new ViewBox(0, 0, getFloat("width", 0), getFloat("height", 0));
            }
        }
        for (SvgElement c : children) c.update();
    }
    // endregion

    // region geometry

    /** Bounds of the geometry before this element's own transform; null when it has none. */
    protected RectF getLocalBounds() {
        switch (tag) {
            case "rect":
            case "image":
            case "use": {
                float x = getFloat("x", 0), y = getFloat("y", 0);
                return new RectF(x, y, x + getFloat("width", 0), y + getFloat("height", 0));
            }
            case "circle": {
                float cx = getFloat("cx", 0), cy = getFloat("cy", 0), r = getFloat("r", 0);
                return new RectF(cx - r, cy - r, cx + r, cy + r);
            }
            case "ellipse": {
                float cx = getFloat("cx", 0), cy = getFloat("cy", 0);
                float rx = getFloat("rx", 0), ry = getFloat("ry", 0);
                return new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
            }
            case "line": {
                RectF r = new RectF(getFloat("x1", 0), getFloat("y1", 0), getFloat("x1", 0), getFloat("y1", 0));
                r.union(getFloat("x2", 0), getFloat("y2", 0));
                return r;
            }
            case "polyline":
            case "polygon": {
                float[] p = SvgDocument.numbers(attributes.containsKey("points") ? attributes.get("points") : "");
                RectF r = null;
                for (int i = 0; i + 1 < p.length; i += 2) r = SvgDocument.grow(r, p[i], p[i + 1]);
                return r;
            }
            case "svg":
                return new RectF(0, 0, getFloat("width", viewBox.width), getFloat("height", viewBox.height));
            default: {
                RectF r = null;
                for (SvgElement c : children) {
                    if (!c.visible) continue;
                    if (c.getLocalBounds() == null) continue;
                    RectF b = c.getBounds();
                    r = SvgDocument.grow(SvgDocument.grow(r, b.left, b.top), b.right, b.bottom);
                }
                return r;
            }
        }
    }

    /** Bounds in the parent's coordinates (the own transform applied); empty when none. */
    public RectF getBounds() {
        RectF r = getLocalBounds();
        if (r == null) return new RectF();
        RectF out = null;
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.left, r.bottom}, {r.right, r.bottom}};
        for (float[] c : corners) {
            float[] p = map(c[0], c[1]);
            out = SvgDocument.grow(out, p[0], p[1]);
        }
        return out;
    }

    public RectF getBoundingBox() {
        return getBounds();
    }

    public float[] map(float x, float y) {
        float[] t = transform;
        return new float[]{t[0] * x + t[2] * y + t[4], t[1] * x + t[3] * y + t[5]};
    }

    /** Applies m after the current transform (m in the parent's coordinates). */
    protected void postConcat(float[] m) {
        float[] t = transform;
        transform = new float[]{
                m[0] * t[0] + m[2] * t[1], m[1] * t[0] + m[3] * t[1],
                m[0] * t[2] + m[2] * t[3], m[1] * t[2] + m[3] * t[3],
                m[0] * t[4] + m[2] * t[5] + m[4], m[1] * t[4] + m[3] * t[5] + m[5]};
    }

    public void translate(float dx, float dy) {
        postConcat(new float[]{1, 0, 0, 1, dx, dy});
    }

    /** Scales about origin, in the parent's coordinates. */
    public void scale(float sx, float sy, PointF origin) {
        postConcat(new float[]{sx, 0, 0, sy, origin.x - sx * origin.x, origin.y - sy * origin.y});
    }

    /** Moves the element so that the alignment's anchor of its bounds is at (x, y). */
    public void moveTo(float x, float y, Alignment alignment) {
        float[] a = alignment.anchor(getBounds());
        translate(x - a[0], y - a[1]);
    }

    /**
     * Same as moveTo; with snap the anchor lands on whole pixels, which keeps thin icons sharp.
     */
    public void placeAt(PointF point, Alignment alignment, boolean snap) {
        float x = snap ? Math.round(point.x) : point.x;
        float y = snap ? Math.round(point.y) : point.y;
        moveTo(x, y, alignment);
    }

    public boolean hasTransform() {
        float[] t = transform;
        return t[0] != 1 || t[1] != 0 || t[2] != 0 || t[3] != 1 || t[4] != 0 || t[5] != 0;
    }
    // endregion

    // region markup

    /** Attribute values as written; subclasses put derived ones (d, text) here. */
    protected void writeAttributes(StringBuilder sb) {
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            if (a.getKey().equals("transform") && hasTransform()) continue;
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (hasTransform()) {
            float[] t = transform;
            String own = String.format(java.util.Locale.ROOT, "matrix(%s %s %s %s %s %s)", t[0], t[1], t[2], t[3], t[4], t[5]);
            String given = attributes.get("transform");
            // SVG applies the leftmost transform last, so the own one goes first.
            sb.append(" transform=\"").append(own).append(given == null ? "" : " " + escape(given)).append('"');
        }
    }

    protected String innerText() {
        return null;
    }

    public void toXml(StringBuilder sb) {
        if (!visible) return;
        sb.append('<').append(tag);
        writeAttributes(sb);
        String text = innerText();
        if (children.isEmpty() && text == null) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (text != null) sb.append(escape(text));
        for (SvgElement c : children) c.toXml(sb);
        sb.append("</").append(tag).append('>');
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toXml(sb);
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    // endregion
}
