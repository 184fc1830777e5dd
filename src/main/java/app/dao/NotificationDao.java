package app.dao;

import androidx.lifecycle.LiveData;

import com.qualera.db.NotificationItem;

import java.util.List;

/**
 * Storage for NotificationItem (result_table), as ResultDaoImpl implements it. observeAll lists
 * newest first; getAll and search list oldest first.
 */
public interface NotificationDao {
    List<NotificationItem> getAll();

    NotificationItem getById(long id);

    /**
     * The records whose exam_type equals the query.
     */
    List<NotificationItem> search(String query);

    List<Long> insertAll(List<NotificationItem> items);

    /**
     * Deletes the records whose ids are in the list.
     */
    void deleteByIds(List<Long> ids);

    void deleteAll();

    LiveData<List<NotificationItem>> observeAll();
}
