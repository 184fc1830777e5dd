package app.helpers;

/**
 * Stand-in for the app's ad service front (no ad network is served here): there is no ad unit,
 * so getAdInfo() has nothing to report and the drawer's ad entry shows the app's "no ad" text.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * The running ad unit's details; null, since no ad service runs.
     */
    public String getAdInfo() {
        return null;
    }
}
