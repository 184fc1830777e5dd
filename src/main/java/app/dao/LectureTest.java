/*
 * Stores one test-history row per lecture material in lecture_test_table, with static helpers that
 * reach the database through AppDB inside a BackgroundTask. Both helpers do their database work in
 * doInBackground, hold the object in a one-element array, and hand it to the caller's callback in
 * onPostExecute. findOrCreate updates the row for a file's key or inserts a new one, letting
 * beforeSave edit the object first. isBetterResult compares a new attempt against the stored best
 * score and time.
 */
package app.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.qualera.db.AppDB;

import app.callbacks.ResultCallback;
import app.exam.LectureFile;
import app.helpers.BackgroundTask;
import app.helpers.Clock;

/**
 * LectureTest class used for storing lecture test history.
 */

@Entity(tableName = "lecture_test_table")
public class LectureTest {
    /**
     * Stays 0 until stored; the insert turns 0 into NULL so SQLite assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    /**
     * Lookup key for getByMaterialCode, which returns at most one row for it.
     */
    @ColumnInfo(name = "material_code")
    public String materialCode;

    @ColumnInfo(name = "first_score")
    public int firstScore = 0;

    @ColumnInfo(name = "best_score")
    public int bestScore = 0;

    @ColumnInfo(name = "attempt_count")
    public int attemptCount = 0;

    @ColumnInfo(name = "best_attempt_number")
    public int bestAttemptNumber = 0;

    @ColumnInfo(name = "first_result")
    public String firstResult = "";

    @ColumnInfo(name = "best_result")
    public String bestResult = "";

    @ColumnInfo(name = "first_time_spent")
    public int firstTimeSpent = 0;

    @ColumnInfo(name = "best_time_spent")
    public int bestTimeSpent = 0;

    /**
     * The date fields default to 0L and keep that value unless a caller sets them; findOrCreate
     * sets only lastDate and entryDate on a new record.
     */
    @ColumnInfo(name = "first_date")
    public long firstDate = 0L;

    @ColumnInfo(name = "best_date")
    public long bestDate = 0L;

    @ColumnInfo(name = "last_date")
    public long lastDate = 0L;

    @ColumnInfo(name = "entry_date")
    public long entryDate = 0L;

    /**
     * Loads the test record with the given material code in the background.
     *
     * @param materialCode materialCode of the data
     * @param callback     callback function
     */
    public static void loadByMaterialCode(final String materialCode, final ResultCallback callback) {
        // The one-element array lets the anonymous callback write the result in doInBackground and
        // read it in onPostExecute, since captured locals must be effectively final.
        final LectureTest[] result = new LectureTest[1];

        new BackgroundTask(new BackgroundTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                // Null when no row has this material code; the callback then receives null.
                result[0] = db.getLectureTestDao().getByMaterialCode(materialCode);
            }

            @Override
            public void onPostExecute() {
                // With a null callback the lookup still runs but its result is dropped.
                if (callback != null) {
                    callback.onResult(result[0]);
                }
            }
        }).execute();

    }

    /**
     * Finds result corresponding to the test. If nothing found a new result is created and saved.
     *
     * @param file       LectureFile containing test data.
     * @param beforeSave callback method that is executed before saving found or newly created test result data
     * @param afterSave  callback method that is executed after saving test result
     */
    public static void findOrCreate(final LectureFile file,
                                    final ResultCallback beforeSave,
                                    final ResultCallback afterSave) {
        // Carries the saved object from doInBackground to onPostExecute.
        final LectureTest[] testTracker = new LectureTest[1];

        BackgroundTask.TaskCallback taskCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                // beforeSave runs in doInBackground, before the write, so any change it makes to
                // the object is saved.
                LectureTest foundTracker = db.getLectureTestDao().getByMaterialCode(file.getKey());
                if (foundTracker != null) {
                    if (beforeSave != null) {
                        beforeSave.onResult(foundTracker);
                    }
                    // The update matches by the found row's id, so if beforeSave changes id, a
                    // different row or none is updated.
                    db.getLectureTestDao().update(foundTracker);
                    testTracker[0] = foundTracker;
                } else {
                    // A new record starts with zero scores and empty result strings; only the key
                    // and two dates are set before beforeSave.
                    LectureTest lectureTest = new LectureTest();
                    lectureTest.materialCode = file.getKey();
                    lectureTest.lastDate = Clock.now();
                    lectureTest.entryDate = Clock.now();

                    if (beforeSave != null) {
                        beforeSave.onResult(lectureTest);
                    }
                    // The returned row id is not stored, so the object handed to afterSave keeps
                    // id 0.
                    db.getLectureTestDao().insert(lectureTest);
                    testTracker[0] = lectureTest;
                }
            }

            @Override
            public void onPostExecute() {
                if (afterSave != null) {
                    afterSave.onResult(testTracker[0]);
                }
            }
        };

        BackgroundTask ht;
        ht = new BackgroundTask(taskCallback);
        ht.execute();
    }

    /**
     * A higher score wins; on an equal score only a strictly shorter time wins, so ties in both
     * are not better. Example: with best 80 in 120, (80, 100) and (90, 500) are better, while (80,
     * 120) and (70, 10) are not. A fresh record has 0 and 0, so any positive score beats it.
     */
    public boolean isBetterResult(int score, int timeSpent) {
        if (score > this.bestScore) {
            return true;
        } else if (score < this.bestScore) {
            return false;
        } else {
            if (timeSpent < this.bestTimeSpent) {
                return true;
            } else {
                return false;
            }
        }
    }

}
