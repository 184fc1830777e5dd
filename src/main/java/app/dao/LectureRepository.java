package app.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Raw List and LiveData types, so element types are not checked at compile time.
 */
public interface LectureRepository {

    void saveAll(List trackers);

    void clearAll();

    LiveData observeAll(Boolean includeDetails);

    LiveData getAllLive();

    List findByMaterialCodes(List codes);

}
