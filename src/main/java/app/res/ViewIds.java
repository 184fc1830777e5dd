/*
 * Exposes three view ids from the generated R.id class under shorter names.
 */
package app.res;

import com.gallatec.qualera.R;

/**
 * View id constants.
 */
public abstract class ViewIds {

	public static final int viewTitle = R.id.view_title;
	public static final int viewList = R.id.view_list;
	public static final int viewButton = R.id.view_button;

}
