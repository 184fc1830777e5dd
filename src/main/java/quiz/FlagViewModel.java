/*
 * Holds a LiveData count of lecture entries not yet read, obtained once in the constructor and
 * kept for the view model's life.
 */
package quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;

public class FlagViewModel extends ViewModel {
    LiveData<Integer> flag;

    public FlagViewModel() {
        this.flag = AppDB.getInstance().getLectureRepository().observeCountByRead(false);
    }

    public LiveData<Integer> getFlag() {
        return this.flag;
    }
}
