/*
 * Declares the Room operations on lecture_test_table: an insert that skips conflicting rows, an
 * update matched by primary key, and lookups by one material code or a list of them.
 */
package app.dao;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

public interface LectureTestDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long insert(LectureTest data);

    @Update
    void update(LectureTest data);

    @Query("SELECT * FROM lecture_test_table WHERE material_code IN (:materialCodes)")
    List<LectureTest> getByMaterialCodes(List<String> materialCodes);

    @Query("SELECT * FROM lecture_test_table WHERE material_code=:materialCode LIMIT 1")
    LectureTest getByMaterialCode(String materialCode);
}
