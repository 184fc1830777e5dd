/*
 * Lists the literature books from a LiteratureCatalog in a RecyclerView, with one adapter item per
 * catalog entry. The toolbar title is produced by AppConfig.resolveTitle from a template holding
 * the [ExamName] placeholder.
 */
package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.helpers.AppConfig;
import literature.LiteratureAdapter;
import literature.LiteratureCatalog;

public class LiteratureActivity extends BaseActivity {

    private void populateBooks(RecyclerView recyclerView){
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LiteratureCatalog catalog = new LiteratureCatalog();
        List<Map.Entry> items = new ArrayList<>();
        // Entries are copied into a list in the catalog's iteration order so the adapter can reach
        // them by position.
        for(Map.Entry entry : (Set<Map.Entry>) catalog.getEntries()){
            items.add(entry);
        }
        LiteratureAdapter adapter = new LiteratureAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getScreenKey() {
        return "literature";
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_content_activity);
        setupToolbar(
             AppConfig.resolveTitle(
                     "[ExamName] Literature Books"
             )
        );
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        populateBooks(recyclerView);
    }
}
