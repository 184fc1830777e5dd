package maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.helpers.AppConfig;
import app.helpers.BitmapLoader;

import java.util.Collections;
import java.util.Map;

/**
 * Draws a location's map picture with some of its places marked by coloured dots.
 */
public class MapRenderer {

    private final MapLocation location;

    private final Context context;

    /**
     * place is the location's name as the map assets list it, matched ignoring case.
     */
    public MapRenderer(String place, Context context) {
        this.context = context;
        String name = place.trim();
        for (String key : AppConfig.mapAssets.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                name = key;
            }
        }
        this.location = new MapLocation(context, name, AppConfig.mapAssets.get(name),
                Collections.<String>emptyList());
    }

    /**
     * Place names as the maps match them: trimmed and in lower case.
     */
    public static String[] normalizePlaces(String[] places) {
        String[] names = new String[places.length];
        for (int i = 0; i < places.length; i++) {
            names[i] = places[i].trim().toLowerCase();
        }
        return names;
    }

    /**
     * A copy of the map with a dot in the given colour (a colour name or #RRGGBB) on each place.
     * Places the location does not have are left out.
     */
    public Bitmap render(Map<String, String> colors) {
        Bitmap map = BitmapLoader.load(context, location.imagePath);
        Bitmap result = map.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float radius = Math.max(6, result.getWidth() / 25f);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(radius / 4);
        outline.setColor(Color.BLACK);
        for (Map.Entry<String, String> entry : colors.entrySet()) {
            float[] position = location.getPosition(entry.getKey());
            if (position == null) {
                continue;
            }
            float x = position[0] * result.getWidth();
            float y = position[1] * result.getHeight();
            fill.setColor(Color.parseColor(entry.getValue()));
            canvas.drawCircle(x, y, radius, fill);
            canvas.drawCircle(x, y, radius, outline);
        }
        return result;
    }
}
