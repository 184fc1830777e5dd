/*
 * Contract for bulk writes, clearing, and LiveData reads, all over raw untyped lists.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface LectureRepository {

    void updateAll(List notices);

    void clearAll();

    LiveData observeCountByRead(Boolean read);

    LiveData getAllLive();

    List insertAll(List notices);

}
