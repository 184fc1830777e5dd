package svg;

/**
 * A rect element. One without a fill is written unfilled, as its callers draw it (an outline).
 */
public class Term extends SvgElement {

    public Term() {
        super("rect");
    }

    @Override
    protected void writeAttributes(StringBuilder sb) {
        super.writeAttributes(sb);
        if (!attributes.containsKey("fill")) sb.append(" fill=\"none\"");
    }
}
