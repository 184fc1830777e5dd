package app.helpers;

/**
 * Gives the height (in pixels) of a view that floats over a list, so the list can start with a
 * spacer row of that height.
 */
public interface HeightProvider {
    float getHeight();
}
