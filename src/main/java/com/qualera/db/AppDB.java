/*
 * Room database exposing the app's DAOs, held as one lazily built instance shared by the static
 * helpers in this package. Its nested Callback interface is how those helpers return results after
 * background work.
 */
package com.qualera.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import android.content.Context;

import com.gallatec.qualera.AppController;

import app.dao.BookmarkDao;
import app.dao.ChallengeResultDao;
import app.dao.LectureRepository;
import app.dao.LectureTestDao;
import app.dao.MessageDao;
import app.dao.NotificationDao;
import app.dao.ResultDao;
import app.dao.RoundDao;
import app.dao.ResultDao3;
import app.dao.ScoreDao;
import app.dao.TutorChatDao;
import app.dao.UsageDao;

abstract public class AppDB extends RoomDatabase {
    abstract public BookmarkDao getBookmarkDao();

    public abstract MessageDao getMessageDao();

    public abstract ResultDao3 getAppSettingsDao();

    public abstract ResultDao getProgressDao();

    public abstract LectureTestDao getLectureTestDao();

    public abstract UsageDao getUsageDao();

    public abstract NotificationDao getNotificationDao();

    public abstract RoundDao getRoundDao();

    public abstract ScoreDao getScoreDao();

    public abstract ChallengeResultDao getChallengeResultDao();

    public abstract TutorChatDao getTutorChatDao();

    public abstract LectureRepository getLectureRepository();

    static AppDB instance;

    /**
     * Every call goes through the synchronized builder, so only the first call creates the
     * database and later calls return the cached instance.
     */
    public static AppDB getInstance()
    {
        return buildDatabase(AppController.getInstance().getApplicationContext());
    }

    private static synchronized AppDB buildDatabase(Context context) {
        if (instance == null) {
            // allowMainThreadQueries lets DAOs run on the UI thread.
            // fallbackToDestructiveMigration drops and recreates the tables, losing stored data,
            // when the schema version changes without a migration.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDB.class, "iafsawiicbtrepo").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        }
        return instance;
    }

    public interface Callback {
        void onResult(Object result);
    }
}
