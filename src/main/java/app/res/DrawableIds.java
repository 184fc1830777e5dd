/*
 * Four integer resource id constants; as static final literals they are inlined into every caller
 * at compile time.
 */
package app.res;

/**
 * Resource id constants.
 */
public abstract class DrawableIds {
	public static final int iconPlay = 2130837534;
	public static final int iconPause = 2130837535;
    public static final int iconStop = 2130837536;
	public static final int iconReset = 2130837537;
}
