/*
 * Hosts the MapFragment full-screen and passes on the location index and tile name chosen in
 * GameMapSelectActivity as fragment arguments. A fresh start adds the fragment under the tag
 * "mpgm". On recreation the restored fragment is found by the same tag instead of a second one
 * being added.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import maps.MapFragment;

public class GameMapActivity extends BaseActivity {




    MapFragment mapFragment;

    @Override
    public String getScreenKey() {
        return "game_map_main";
    }

    private void showMapFragment(){
        mapFragment = new MapFragment();
        Bundle args = new Bundle();
        // A missing location_index falls back to 0, while a missing Mode extra is passed on as
        // null.
        args.putInt("location_index", getIntent().getIntExtra("location_index", 0));
        args.putString("Mode", getIntent().getStringExtra("Mode"));
        mapFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        // The tag must match the one onCreate uses to find the fragment after recreation.
        transaction.add(R.id.fragContainer, mapFragment, "mpgm");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_map_activity);
        if (savedInstanceState == null) {
            showMapFragment();
        } else {
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mpgm");
        }
    }
}
