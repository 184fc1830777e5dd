/*
 * Hosts the MillionFragment game full-screen for the subject index given in the "subject" extra.
 * Instead of checking savedInstanceState, onCreate looks the fragment up by its tag and adds a new
 * one only when none is found. A restored fragment is therefore reused after recreation.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import million.MillionFragment;

public class GameMillionActivity extends BaseActivity {


    int subjectIndex = 0;

    MillionFragment millionFragment;

    @Override
    public String getScreenKey() {
        return "game_million_main";
    }

    private void showMillionFragment(){
        millionFragment = new MillionFragment();
        Bundle args = new Bundle();
        args.putInt("subject", subjectIndex);
        millionFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.add(R.id.fragContainer, millionFragment, MillionFragment.TAG);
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
        setContentView(R.layout.game_million_activity);
        // Must be read before showMillionFragment, which copies subjectIndex into the fragment's
        // arguments; getExtras is dereferenced directly.
        subjectIndex = getIntent().getExtras().getInt("subject");
        millionFragment = (MillionFragment) getSupportFragmentManager().findFragmentByTag(MillionFragment.TAG);
        if (millionFragment == null) {
            showMillionFragment();
        }
    }
}
