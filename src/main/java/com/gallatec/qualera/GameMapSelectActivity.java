/*
 * Lets the user pick a map location and then a tile within it, and opens GameMapActivity with
 * both. The spinner is filled from the model's location names. Each selection rebuilds the tile
 * grid for that location, two tiles per row, with every tile showing the one bitmap loaded from
 * the location's path. Tapping a tile sends the location index and the tile name as extras.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import maps.MapLocation;
import maps.MapModel;

public class GameMapSelectActivity extends BaseActivity {



    /**
     * Built in onCreate before the spinner is set up. showLocationTiles reads the location name
     * and the location object by the same spinner position.
     */
    MapModel mapModel;

    @Override
    public String getScreenKey() {
        return "game_map_select";
    }

    private void setupLocationSpinner() {
        Spinner locationSpinner = (Spinner) findViewById(R.id.locationSpinner);
        ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(this, mapModel.locationNames);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showLocationTiles(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        locationSpinner.setAdapter(adapter);
    }

    /**
     * Clears and rebuilds the whole grid on each selection, so switching location leaves no old
     * tiles behind. The image path is looked up by the location's name, not by its index.
     */
    private void showLocationTiles(final int index) {
        String name = (String) mapModel.locationNames.get(index);
        String path = (String) mapModel.getPaths().get(name);
        MapLocation location = mapModel.getLocation(index);
        ViewGroup parentView = (LinearLayout) findViewById(R.id.rootLayout);
        parentView.removeAllViews();
        Bitmap bitmap = BitmapLoader.load(this, path);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Null until the first pass, but x = 0 is even, so a row is always created before the
        // first tile is added to it.
        ViewGroup columnView = null;
        final List<String> tiles = location.getTiles(true);
        int size = tiles.size();
        for(int x = 0; x < size; ++x){
            // two tiles per row
            if(x % 2 == 0){
                // Example: five tiles create rows at x = 0, 2 and 4, and the last row holds one
                // tile.
                columnView = (LinearLayout) inflater.inflate(R.layout.map_row_item, parentView, false);
                parentView.addView(columnView);
            }
            View tileView = inflater.inflate(R.layout.map_tile_item, parentView, false);
            ImageView iconView = (ImageView)tileView.findViewById(R.id.mapImage);
            TextView labelView = (TextView)tileView.findViewById(R.id.mapLabel);
            // Every tile shows the same bitmap, loaded once per location before the loop.
            iconView.setImageBitmap(bitmap);
            // Captured by the click listener, so each tile opens the map with its own name.
            String tileName = tiles.get(x);
            labelView.setText(tileName);
            tileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMap(index, tileName);
                }
            });
            columnView.addView(tileView);
        }
    }

    private void openMap(int locationIndex, String tileName){
        Intent intent = new Intent(this, GameMapActivity.class);
        intent.putExtra("location_index", locationIndex);
        intent.putExtra("Mode", tileName);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_map_select_activity);
        setupToolbar(getString(R.string.games) + " / " + getString(R.string.map));
        mapModel = new MapModel(AppConfig.mapAssets, "flags", "map");
        setupLocationSpinner();
    }
}
