/*
 * Operations on stored Breadcrumb bookmarks: bulk insert returning row ids, clear all, observe all
 * live, delete by ids.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import com.qualera.db.Breadcrumb;

import java.util.List;

public interface BookmarkDao {
    public List<Long> insertAll(List<Breadcrumb> items);

    public void deleteAll();

    public LiveData<List<Breadcrumb>> getAllLive();

    public void deleteByIds(List<Long> ids);
}
