/*
 * Exposes all bookmarks as LiveData; the DAO and its live query are fetched once, when the view
 * model is created.
 */
package quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;

import app.dao.BookmarkDao;

public class WordViewModel extends ViewModel {
    private BookmarkDao dao = AppDB.getInstance().getBookmarkDao();
    private LiveData words = dao.getAllLive();

    public LiveData getWords() {
        return words;
    }
}
