package maps;

import android.content.Context;

import app.helpers.FileUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One location of the map game: its map picture and its places. The places come from a JSON file
 * beside the picture (same path, ".json"), each place name mapped to its [x, y] position as a
 * fraction of the picture's width and height.
 */
public class MapLocation {

    public final String name;

    public final String imagePath;

    /**
     * The game modes this location is played in, in the order the model lists them.
     */
    private final List<String> modes;

    private final Map<String, float[]> places = new LinkedHashMap<>();

    public MapLocation(Context context, String name, String imagePath, List<String> modes) {
        this.name = name;
        this.imagePath = imagePath;
        this.modes = modes;
        String json = FileUtils.readAssetText(context, imagePath.replaceAll("\\.\\w+$", "") + ".json");
        Map<String, List<Number>> data = new Gson().fromJson(json, Map.class);
        if (data != null) {
            for (Map.Entry<String, List<Number>> place : data.entrySet()) {
                places.put(place.getKey(), new float[]{place.getValue().get(0).floatValue(),
                        place.getValue().get(1).floatValue()});
            }
        }
    }

    /**
     * The tiles of the selection screen, one per game mode; without all, only the first mode.
     */
    public List<String> getTiles(boolean all) {
        return all ? new ArrayList<>(modes) : new ArrayList<>(modes.subList(0, 1));
    }

    public List<String> getPlaceNames() {
        return new ArrayList<>(places.keySet());
    }

    /**
     * The place's [x, y] as fractions of the picture, matched ignoring case and spaces at the
     * ends; null for a place the location does not have.
     */
    public float[] getPosition(String place) {
        for (Map.Entry<String, float[]> entry : places.entrySet()) {
            if (entry.getKey().trim().equalsIgnoreCase(place.trim())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
