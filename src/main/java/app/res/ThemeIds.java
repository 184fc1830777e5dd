package app.res;

/**
 * Resource id constant.
 */
public abstract class ThemeIds {
	/**
	 * Literal value, not read from R as ViewIds does.
	 */
	public static final int themeDefault = 2131755008;
}
