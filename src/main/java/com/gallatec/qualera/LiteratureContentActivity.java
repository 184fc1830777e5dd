/*
 * Shows the text of one literature work, one section at a time. onCreate loads the section map for
 * the name passed in the intent and fills the spinner with the map's keys. The spinner's listener
 * then puts the selected section's text into contentView. The change menu item lets the user pick
 * another work from the catalog, which replaces contentMap and refills the spinner. Without
 * activation only the first section's text is shown.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import literature.LiteratureCatalog;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiteratureContentActivity extends BaseActivity {

    //--- Views ---//
    TextView contentView;
    Spinner contentSpinner;

    //--- Data ---//
    Map contentMap = new LinkedHashMap();

    //--- Data ---//
    String literatureName;
    LiteratureCatalog literatureStore;

    //=======================================//

    @Override
    public String getScreenKey() {
        return "literature_content";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature_content);
        contentView = findViewById(R.id.contentView);
        contentSpinner = findViewById(R.id.contentSpinner);

        Intent i = getIntent();
        literatureStore = new LiteratureCatalog();
        literatureName = i.getStringExtra("name");
        // contentMap must be set before populateSpinner, because the spinner's items are taken
        // from its key set.
        contentMap = literatureStore.getContents(literatureName);

        populateSpinner();

        contentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The text is looked up by the selected item's label, not by pos. pos only decides
            // whether the content is locked: position 0 always shows its text, while for example
            // pos 2 shows the activation message unless the app is activated.
            public void onItemSelected(AdapterView parent, View view, int pos, long id) {

                // Only the first entry is readable without activation
                String text = AppConfig.isActivated() || pos == 0
                        ? (String) contentMap.get(contentSpinner.getSelectedItem().toString())

                        : "Sorry for interrupting your learning. You need to activate this app to view this content";

                contentView.setText(text);
            }

            public void onNothingSelected(AdapterView parent) {
            }
        });

        setupToolbar(literatureName);
    }

    private void populateSpinner() {
        // Keys are copied in the map's iteration order, so each spinner position matches the label
        // the listener later uses as a lookup key.
        String[] keys = MathUtil.toStringArray(contentMap.keySet());
        ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(LiteratureContentActivity.this, keys);

        contentSpinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.content_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.changeBtn) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setItems(literatureStore.getNames(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index is applied to a fresh getNames() call, the same source
                    // whose array was handed to setItems above.
                    literatureName = literatureStore.getNames()[which];
                    contentMap = literatureStore.getContents(literatureName);

                    populateSpinner();
                    setTitle(literatureName);
                }
            });
            builder.setTitle(R.string.choose);
            builder.setPositiveButton("Cancel", null);
            builder.show();
        }

        // The super call is reached for every item, including changeBtn.
        return super.onOptionsItemSelected(item);
    }
}
