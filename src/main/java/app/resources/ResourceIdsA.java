package app.resources;

import com.gallatec.qualera.R;

/**
 * Exposes the drawable resource R.drawable.action_abstraction as a static constant.
 */
public abstract class ResourceIdsA {
    public static final int resourceId = R.drawable.action_abstraction;
}
