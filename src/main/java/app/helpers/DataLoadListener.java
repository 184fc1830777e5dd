package app.helpers;

import courses.SchoolCatalog;
import quiz.WordDictionary;

/**
 * Told by AppServices when the data it loads in the background is ready: the word dictionary
 * (loadInit) or a school catalogue (loadModel).
 */
public interface DataLoadListener {
    void onDictionaryLoaded(WordDictionary dictionary);

    void onCatalogLoaded(SchoolCatalog catalog);
}
