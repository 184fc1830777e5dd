package svg;

import android.graphics.RectF;

/**
 * A text element: the text is a field, written out as the element's content, anchored at x, y as
 * the alignment says.
 */
public class SvgTextElement extends SvgElement {

    public String text = "";
    private Alignment alignment = Alignment.BottomLeft;

    public SvgTextElement() {
        super("text");
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    protected String innerText() {
        return text;
    }

    @Override
    protected void writeAttributes(StringBuilder sb) {
        super.writeAttributes(sb);
        String anchor = alignment.fx == 0 ? "start" : alignment.fx == 1 ? "end" : "middle";
        if (!attributes.containsKey("text-anchor")) sb.append(" text-anchor=\"").append(anchor).append('"');
        // The y of a text element is its baseline: middle alignment moves the baseline down by a
        // third of the font size, top alignment by the whole of it.
        if (!attributes.containsKey("dy") && alignment.fy > 0 && alignment.fy < 1) sb.append(" dy=\"0.35em\"");
        else if (!attributes.containsKey("dy") && alignment.fy == 0) sb.append(" dy=\"1em\"");
    }

    @Override
    protected RectF getLocalBounds() {
        float size = getFloat("font-size", 16);
        float w = text.length() * size * 0.6f;
        float x = getFloat("x", 0) - w * alignment.fx;
        float y = getFloat("y", 0) - size * alignment.fy;
        return new RectF(x, y, x + w, y + size);
    }
}
