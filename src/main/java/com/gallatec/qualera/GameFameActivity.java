/*
 * Hosts the FameFragment game full-screen for the subject index passed in the "subject" extra. On
 * a fresh start it adds a new fragment carrying that index as an argument. After recreation the
 * fragment manager restores the existing fragment, and the activity finds it again by its tag.
 * Back finishes the activity at once, and isDismissible returns false.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import fame.FameFragment;
import game.GameCallbacks;

public class GameFameActivity extends BaseActivity implements GameCallbacks {

    int subjectIndex = 0;

    FameFragment fameFragment;

    @Override
    public String getScreenKey() {
        return "game_fame_main";
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    /**
     * Required by GameCallbacks; this activity keeps none of the reported counts.
     */
    @Override
    public void onResultRecorded(String gameName, int totalPlayed, int totalCorrect, int totalWrong) {
    }

    private void showFameFragment(){
        fameFragment = new FameFragment();
        Bundle args = new Bundle();
        args.putInt("subject", subjectIndex);
        fameFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.add(R.id.fragContainer, fameFragment, FameFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the navigation and status bars; with IMMERSIVE_STICKY a swipe shows them briefly
        // before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_million_activity);
        // getExtras is dereferenced directly, so the starting intent must carry the extras;
        // GameFameSelectActivity always puts the subject position in them.
        subjectIndex = getIntent().getExtras().getInt("subject");
        // Only a fresh start adds the fragment, because on recreation the saved one is restored
        // and adding again would stack a second copy.
        if (savedInstanceState == null) {
            showFameFragment();
        } else {
            fameFragment = (FameFragment) getSupportFragmentManager().findFragmentByTag(FameFragment.TAG);
        }
    }
}
