/*
 * Groups three fixed integer identifiers, for style, size and tint attributes, as static
 * constants.
 */
package resources;

public abstract class StyleAttrs
{
		public static final int styleAttr = 2130968627;
	public static final int sizeAttr = 2130969259;
	public static final int tintAttr = 2130969520;
}
