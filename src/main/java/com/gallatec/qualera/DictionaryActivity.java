package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import app.helpers.DataLoadListener;
import courses.SchoolCatalog;
import quiz.AppServices;
import quiz.WordDictionary;

/**
 * Looks words up in the app's dictionary (quiz.WordDictionary over assets app/gcont.txt). The box
 * suggests known words while typing; a misspelt word is answered for the closest known word with
 * a note, and before activation only words starting with "A" are answered.
 */
public class DictionaryActivity extends BaseActivity implements DataLoadListener {
    WordDictionary dictionary;
    AutoCompleteTextView wordInput;
    TextView meaningText;
    Button lookupButton;

    @Override
    public String getScreenKey() {
        return "dictionary";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        setupToolbar(getString(R.string.dictionary_card_title));
        wordInput = findViewById(R.id.wordInput);
        meaningText = findViewById(R.id.meaningText);
        lookupButton = findViewById(R.id.lookupButton);
        lookupButton.setEnabled(false);
        lookupButton.setOnClickListener(v -> lookUp());
        // The dictionary is read in the background the first time.
        AppServices.loadInit(this);
    }

    @Override
    public void onDictionaryLoaded(WordDictionary dictionary) {
        this.dictionary = dictionary;
        wordInput.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, dictionary.getWords()));
        lookupButton.setEnabled(true);
    }

    @Override
    public void onCatalogLoaded(SchoolCatalog catalog) {
    }

    void lookUp() {
        String word = wordInput.getText().toString().trim().toUpperCase();
        if (word.length() == 0) return;
        String meaning = dictionary.lookup(word);
        meaningText.setText(meaning.length() > 0 ? meaning : WordDictionary.notFoundMessage(word));
        meaningText.setVisibility(View.VISIBLE);
    }
}
