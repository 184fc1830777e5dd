/*
 * Operations on Message rows: bulk insert, bulk update, fetch by sent flag.
 */
package app.dao;

import com.qualera.db.Message;

import java.util.List;

public interface MessageDao {
    List<Long> insertAll(List<Message> items);

    void updateAll(List<Message> items);

    List<Message> getBySent(boolean sent);
}
