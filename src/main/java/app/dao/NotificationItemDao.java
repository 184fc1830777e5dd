/*
 * Contract for NotificationItem storage: a live list, blocking reads by id or search text, batch
 * insert returning ids, batch update and full delete.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import com.qualera.db.NotificationItem;

import java.util.List;

public interface NotificationItemDao {

    LiveData<List<NotificationItem>> getAllLive();

    List<NotificationItem> getAll();

    NotificationItem getById(long id);

    List<NotificationItem> search(String query);

    List<Long> insertAll(List<NotificationItem> items);

    void update(List<NotificationItem> items);

    void deleteAll();

}
