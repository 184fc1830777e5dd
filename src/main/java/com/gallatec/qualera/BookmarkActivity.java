package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.quiz2.TestListAdapter;
import quiz.WordViewModel;

/**
 * The bookmarked questions (bookmark_table), newest list as the database holds it. A row expands
 * to the question and its "More" list deletes it or every bookmark; the list follows the table.
 */
public class BookmarkActivity extends BaseActivity {
    TestListAdapter adapter;

    @Override
    public String getScreenKey() {
        return "bookmarks";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        setupToolbar(getString(R.string.bookmarks_title));

        RecyclerView list = findViewById(R.id.bookmark_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TestListAdapter(new ArrayList<>(), this);
        list.setAdapter(adapter);

        WordViewModel model = new ViewModelProvider(this).get(WordViewModel.class);
        model.getWords().observe(this, items -> showItems((List) items));
    }

    private void showItems(List items) {
        adapter.setItems(items);
        TextView message = findViewById(R.id.messageText);
        message.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
