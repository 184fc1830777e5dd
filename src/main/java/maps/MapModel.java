package maps;

import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The locations of the map game, from the map assets (location name to picture path), and the
 * game's two modes: flagsMode (several places flagged in colours: find the named one) and
 * mapMode (one place marked: name it).
 */
public class MapModel {

    public final List<String> locationNames;

    private final Map<String, String> paths;

    private final List<String> modes;

    public MapModel(Map<String, String> assets, String flagsMode, String mapMode) {
        this.paths = assets;
        this.locationNames = new ArrayList<>(assets.keySet());
        this.modes = Arrays.asList(mapMode, flagsMode);
    }

    /**
     * Location name to the path of its map picture.
     */
    public Map<String, String> getPaths() {
        return paths;
    }

    public MapLocation getLocation(int index) {
        String name = locationNames.get(index);
        return new MapLocation(AppController.getInstance(), name, paths.get(name), modes);
    }

    /**
     * The entries the leaderboard lists for the map game: the location names.
     */
    public List<String> getMenu() {
        return new ArrayList<>(locationNames);
    }
}
