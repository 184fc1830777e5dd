/*
 * Shows a spinner of the million game's subjects and starts GameMillionActivity with the chosen
 * one.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import app.helpers.ArrayUtil;
import fame.FameModel;

/**
 * Picks a subject for the million game and passes its position as "subject".
 */
public class GameMillionSelectActivity extends BaseActivity {

    Spinner subjectSpinner;

    @Override
    public String getScreenKey() {
        return "game_million_select";
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_fame_select_activity);
        setupToolbar(getString(R.string.games) + " / " + getString(R.string.million));

        ImageView iconView = (ImageView) findViewById(R.id.dialogIcon);
        iconView.setImageResource(R.drawable.ic_people_blue_24dp);
        subjectSpinner = (Spinner) findViewById(R.id.subjectListSpinner);
        // Subjects come from a fresh FameModel; their order sets the index sent on.
        subjectSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(this, new FameModel().subjects));
        Button okButton = (Button) findViewById(R.id.nextButton);
        okButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, GameMillionActivity.class);
            // The 0-based spinner position is sent, not the subject's text; picking the third
            // subject sends 2.
            intent.putExtra("subject", subjectSpinner.getSelectedItemPosition());
            startActivity(intent);
        });
    }
}
