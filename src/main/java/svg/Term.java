package svg;

/**
 * A rect element.
 */
public class Term extends SvgElement {

    public Term() {
        super("rect");
    }
}
