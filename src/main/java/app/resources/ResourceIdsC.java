package app.resources;

import com.gallatec.qualera.R;

/**
 * Exposes the drawable resource R.drawable.action_conjuction as a static constant.
 */
public abstract class ResourceIdsC {
    public static final int resourceId = R.drawable.action_conjuction;
}
