package app.resources;

/**
 * Holds the id of the action_abstraction drawable.
 */
public abstract class ResourceIdsA {
    public static final int resourceId = R.drawable.action_abstraction;
}
