/*
 * Holds a LiveData of all notifications, obtained once from the notification DAO when the view
 * model is created; getItems always returns that same object.
 */
package quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppDB;

import app.dao.NotificationDao;

public class HistoryViewModel extends ViewModel {
    private LiveData liveItems;
    private NotificationDao dao;

    public HistoryViewModel() {
        dao = AppDB.getInstance().getNotificationDao();
        this.liveItems = dao.observeAll();
    }

    public LiveData getItems() {
        return this.liveItems;
    }
}
