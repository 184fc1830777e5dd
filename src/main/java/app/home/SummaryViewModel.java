/*
 * Holds one LiveData of all entries from the database's lecture repository, obtained once at
 * construction and returned to every caller.
 */
package app.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;

public class SummaryViewModel extends ViewModel {

    private LiveData summary;

    public SummaryViewModel() {
        AppDB appDB = AppDB.getInstance();
        summary = appDB.getLectureRepository().getAllLive();
    }

    public LiveData getSummary() {
        return summary;
    }
}
