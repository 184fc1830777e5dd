package graph.dialogs;

/**
 * The floating panels' colours.
 */
public class Palette {
    public static final String PLAIN = "#E0E0E0";
    public static final String HIGHLIGHT = "#FFE082";
}
