/*
 * Lets the user choose a subject from a FameModel and starts GameFameActivity for it. Each spinner
 * selection is forwarded to the model by position. The next button sends the spinner's current
 * position as the "subject" extra.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import fame.FameModel;
import app.helpers.ArrayUtil;

public class GameFameSelectActivity extends BaseActivity {


    Spinner subjectSpinner;

    FameModel fameModel;

    @Override
    public String getScreenKey() {
        return "game_fame_select";
    }

    /**
     * The adapter is built from fameModel.subjects, so a spinner position is also an index into
     * that list; both select and the extra rely on this.
     */
    private void setupSpinner(){
        subjectSpinner = (Spinner)findViewById(R.id.subjectListSpinner);
        ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(this, fameModel.subjects);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fameModel.select(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        subjectSpinner.setAdapter(adapter);
        Button okButton = (Button)findViewById(R.id.nextButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFameQuiz();
            }
        });
    }

    private void openFameQuiz(){
        Intent intent = new Intent(this, GameFameActivity.class);
        // Sent as an int position, which GameFameActivity reads with getInt.
        intent.putExtra("subject", subjectSpinner.getSelectedItemPosition());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_fame_select_activity);
        setupToolbar(getString(R.string.games) + " / " + getString(R.string.fame));

        ImageView iconView = (ImageView)findViewById(R.id.dialogIcon);
        iconView.setImageResource(R.drawable.fame_banner);
        // The model must exist before setupSpinner, which reads its subjects.
        fameModel = new FameModel();
        setupSpinner();
    }
}
