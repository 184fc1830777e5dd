/*
 * Groups two fixed integer identifiers, for margin and padding dimensions, as static constants.
 */
package resources;

public abstract class DimenIds
{
		public static final int marginDimen = 2131165284;
	public static final int paddingDimen = 2131165285;
}
