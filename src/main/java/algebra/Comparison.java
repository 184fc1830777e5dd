package algebra;

/**
 * The relation between the two sides of a written line.
 */
public enum Comparison {
    Equal,
    LessThan,
    LessThanOrEqual,
    GreaterThan,
    GreaterThanOrEqual;

    /** The same relation read from the other side: a < b is b > a. */
    public Comparison flip() {
        switch (this) {
            case LessThan: return GreaterThan;
            case LessThanOrEqual: return GreaterThanOrEqual;
            case GreaterThan: return LessThan;
            case GreaterThanOrEqual: return LessThanOrEqual;
            default: return Equal;
        }
    }
}
