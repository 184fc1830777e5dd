/*
 * Builds and checks the app's SQLite schema from the single TABLES description: the same rows
 * produce the CREATE statements, the expected TableInfo that onValidateSchema compares with the
 * file, the DROP and DELETE statements, and the InvalidationTracker's table list. Adding or
 * changing a column in TABLES therefore changes all of these together. DAO objects are created
 * lazily, at most once per database instance, through double-checked locking on volatile fields.
 */
package com.qualera.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.AppSettingsDaoImpl;
import app.dao.BookmarkDao;
import app.dao.BookmarkDaoImpl;
import app.dao.ChallengeResultDao;
import app.dao.ChallengeResultDaoImpl;
import app.dao.LectureActivityDaoImpl;
import app.dao.LectureRepository;
import app.dao.LectureTestDao;
import app.dao.LectureTestDaoImpl;
import app.dao.MessageDao;
import app.dao.MessageDaoImpl;
import app.dao.NotificationDao;
import app.dao.NotificationDaoImpl;
import app.dao.ResultDao;
import app.dao.ResultDao3;
import app.dao.ResultDaoImpl;
import app.dao.RoundDao;
import app.dao.RoundDaoImpl;
import app.dao.ScoreDao;
import app.dao.ScoreDaoImpl;
import app.dao.TutorChatDao;
import app.dao.TutorChatDaoImpl;
import app.dao.UsageDao;
import app.dao.UsageDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppDB's implementation, written by hand in the style of Room's generated code (Room 2.6.1).
 * Every table has an autoincrement id; TEXT columns may be NULL, INTEGER and REAL ones may not.
 */
public final class AppDB_Impl extends AppDB {

    /**
     * Schema version given to RoomOpenHelper; getAutoMigrations supplies no migrations for it.
     */
    private static final int VERSION = 1;

    /**
     * Written into room_master_table when the tables are created and passed to RoomOpenHelper as
     * both the identity hash and the legacy hash it compares with the stored value.
     */
    private static final String IDENTITY_HASH = "b5a1f0c3d0e44b7e9a3c6f2d8e7a9c41";

    /**
     * Each row: the table name, then its columns after id as "name TYPE".
     */
    static final String[][] TABLES = {
            {"bookmark_table", "hash TEXT", "content_name TEXT", "exam_type TEXT", "subject TEXT",
                "season TEXT", "question_id TEXT", "question_no TEXT", "entry_date INTEGER"},
            {"challenge_result_table", "hash TEXT", "round INTEGER", "name TEXT", "username TEXT",
                "platform TEXT", "country TEXT", "state TEXT", "school TEXT", "results TEXT",
                "total_score REAL", "total_time INTEGER"},
            {"lecture_test_table", "material_code TEXT", "first_score INTEGER", "best_score INTEGER",
                "attempt_count INTEGER", "best_attempt_number INTEGER", "first_result TEXT",
                "best_result TEXT", "first_time_spent INTEGER", "best_time_spent INTEGER",
                "first_date INTEGER", "best_date INTEGER", "last_date INTEGER", "entry_date INTEGER"},
            {"lecture_activity_table", "subject TEXT", "material_code TEXT", "material_type TEXT",
                "time_spent INTEGER", "active_time_spent INTEGER", "attempt_count INTEGER",
                "view_count INTEGER", "state_data TEXT", "completion_level INTEGER", "update_date INTEGER",
                "entry_date INTEGER"},
            {"notify_table", "hash TEXT", "title TEXT", "category TEXT", "body TEXT", "action TEXT",
                "read INTEGER", "deadline_date INTEGER", "entry_date INTEGER"},
            {"result_table", "content_name TEXT", "exam_type TEXT", "total_score REAL",
                "total_time_spent INTEGER", "time_provided INTEGER", "total_mark REAL",
                "total_attempted INTEGER", "user_id INTEGER", "exam_mode TEXT", "subjects TEXT", "scores TEXT",
                "marks TEXT", "time_spents TEXT", "number_questions TEXT", "views TEXT", "attempteds TEXT",
                "correctly_attempteds TEXT", "gradable_questions TEXT", "score_by_topics TEXT",
                "entry_date INTEGER"},
            {"round_table", "result_id INTEGER", "round INTEGER", "total_score REAL",
                "total_time_spent INTEGER", "total_mark REAL", "subjects TEXT", "started INTEGER",
                "entry_date INTEGER", "submit_date INTEGER", "posted INTEGER"},
            {"score_table", "tag TEXT", "subject TEXT", "score REAL", "percent REAL", "time INTEGER",
                "update_date INTEGER"},
            {"tutor_chat_table", "thread_code TEXT", "material_code TEXT", "message TEXT", "is_tutor INTEGER",
                "entry_date INTEGER"},
            {"usage_table", "key TEXT", "count INTEGER", "last_date INTEGER"},
            {"va_table", "message TEXT", "sent INTEGER", "entry_date INTEGER"},
            {"settings_table", "name TEXT", "email TEXT", "phone_number TEXT", "country TEXT", "state TEXT",
                "school_name TEXT", "subject_combination TEXT", "jamb_reg_no TEXT", "photo_path TEXT",
                "username TEXT", "user_id INTEGER", "teacher TEXT", "activated INTEGER", "restricted INTEGER"},
    };

    /**
     * Each DAO field is filled on first use by its getter; volatile makes the filled value visible
     * to threads that read it without the lock.
     */
    private volatile BookmarkDao _breadcrumbDao;
    private volatile MessageDao _messageDao;
    private volatile ResultDao3 _settingsDao;
    private volatile ResultDao _progressDao;
    private volatile LectureTestDao _lectureTestDao;
    private volatile UsageDao _usageDao;
    private volatile NotificationDao _resultDao;
    private volatile RoundDao _roundDao;
    private volatile ScoreDao _scoreDao;
    private volatile ChallengeResultDao _challengeResultDao;
    private volatile TutorChatDao _tutorChatDao;
    private volatile LectureRepository _noticeDao;

    /**
     * Example: {"usage_table", "key TEXT", "count INTEGER", "last_date INTEGER"} becomes CREATE
     * TABLE IF NOT EXISTS `usage_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key`
     * TEXT, `count` INTEGER NOT NULL, `last_date` INTEGER NOT NULL).
     */
    static String createSql(String[] table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `" + table[0]
                + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
        for (int i = 1; i < table.length; i++) {
            // Splits on a single space, so each entry has to be one name, one space, one type.
            String[] column = table[i].split(" ");
            // Names are backquoted, so a column named key or read needs no special handling.
            sql.append(", `").append(column[0]).append("` ").append(column[1]);
            if (!column[1].equals("TEXT")) sql.append(" NOT NULL");
        }
        return sql.append(")").toString();
    }

    /**
     * Mirrors createSql so a table it created compares equal: id is not-null with primary-key
     * position 1, other columns have position 0 and are not-null unless TEXT, with no foreign keys
     * or indices.
     */
    static TableInfo expectedInfo(String[] table) {
        HashMap<String, TableInfo.Column> columns = new HashMap<>(table.length);
        columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (int i = 1; i < table.length; i++) {
            String[] column = table[i].split(" ");
            columns.put(column[0], new TableInfo.Column(column[0], column[1], !column[1].equals("TEXT"), 0,
                    null, TableInfo.CREATED_FROM_ENTITY));
        }
        return new TableInfo(table[0], columns, new HashSet<TableInfo.ForeignKey>(0),
                new HashSet<TableInfo.Index>(0));
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper calls back into this delegate to create, drop, validate and open the
        // database, with VERSION as its schema version.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Tables are created in TABLES order; IF NOT EXISTS leaves a table that already
                // exists untouched.
                for (String[] table : TABLES) {
                    db.execSQL(createSql(table));
                }
                // room_master_table holds the identity hash in the row with id 42, the row
                // RoomOpenHelper reads back.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE makes rerunning creation overwrite that row instead of failing
                // on the duplicate id.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the tables listed in TABLES; room_master_table stays in place.
                for (String[] table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the opened handle in RoomDatabase before the tracker is set up on it.
                mDatabase = db;
                // Installs the invalidation tracker on this handle so observers hear about writes
                // to the tracked tables.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Validation stops at the first table that differs, and its message names that
                // table with the expected and found descriptions.
                for (String[] table : TABLES) {
                    final TableInfo expected = expectedInfo(table);
                    final TableInfo existing = TableInfo.read(db, table[0]);
                    // TableInfo equality compares the table name, the columns, the foreign keys
                    // and the indices.
                    if (!expected.equals(existing)) {
                        return new RoomOpenHelper.ValidationResult(false, table[0]
                                + ".\n Expected:\n" + expected + "\n Found:\n" + existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The open helper takes the database name and factory from the builder's configuration,
        // with the callback above.
        final SupportSQLiteOpenHelper.Configuration _cfg = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_cfg);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Every table in TABLES is tracked under its own name, in the same order.
        String[] names = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            names[i] = TABLES[i][0];
        }
        // The empty maps declare no shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), names);
    }

    @Override
    public void clearAllTables() {
        // Room's check throws when called on the main thread unless main-thread queries were
        // allowed.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All DELETEs run in one transaction, so the tables are emptied together or not at
            // all.
            super.beginTransaction();
            for (String[] table : TABLES) {
                db.execSQL("DELETE FROM `" + table[0] + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint and VACUUM reclaim the freed
            // space; VACUUM is skipped while a transaction is still open, since SQLite refuses it
            // inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) db.execSQL("VACUUM");
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        // Lists every DAO with an empty converter list, telling Room none of them needs a type
        // converter.
        for (Class<?> dao : new Class<?>[]{BookmarkDao.class, MessageDao.class, ResultDao3.class,
                ResultDao.class, LectureTestDao.class, UsageDao.class, NotificationDao.class, RoundDao.class,
                ScoreDao.class, ChallengeResultDao.class, TutorChatDao.class, LectureRepository.class}) {
            map.put(dao, new ArrayList<Class<?>>());
        }
        return map;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, matching the empty list from getAutoMigrations.
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>();
    }

    @Override
    public BookmarkDao getBookmarkDao() {
        // Double-checked locking: the unlocked read serves the common case, and the second check
        // inside the lock stops two threads from both building the DAO; each getter below repeats
        // this pattern.
        if (_breadcrumbDao != null) return _breadcrumbDao;
        synchronized (this) {
            if (_breadcrumbDao == null) _breadcrumbDao = new BookmarkDaoImpl(this);
            return _breadcrumbDao;
        }
    }

    @Override
    public MessageDao getMessageDao() {
        if (_messageDao != null) return _messageDao;
        synchronized (this) {
            if (_messageDao == null) _messageDao = new MessageDaoImpl(this);
            return _messageDao;
        }
    }

    @Override
    public ResultDao3 getAppSettingsDao() {
        // Fast path: returns without locking once the field is set.
        if (_settingsDao != null) return _settingsDao;
        synchronized (this) {
            if (_settingsDao == null) _settingsDao = new AppSettingsDaoImpl(this);
            return _settingsDao;
        }
    }

    @Override
    public ResultDao getProgressDao() {
        if (_progressDao != null) return _progressDao;
        synchronized (this) {
            if (_progressDao == null) _progressDao = new LectureActivityDaoImpl(this);
            return _progressDao;
        }
    }

    @Override
    public LectureTestDao getLectureTestDao() {
        if (_lectureTestDao != null) return _lectureTestDao;
        synchronized (this) {
            if (_lectureTestDao == null) _lectureTestDao = new LectureTestDaoImpl(this);
            return _lectureTestDao;
        }
    }

    @Override
    public UsageDao getUsageDao() {
        if (_usageDao != null) return _usageDao;
        synchronized (this) {
            if (_usageDao == null) _usageDao = new UsageDaoImpl(this);
            return _usageDao;
        }
    }

    @Override
    public NotificationDao getNotificationDao() {
        if (_resultDao != null) return _resultDao;
        synchronized (this) {
            // Constructed once under the lock; later calls return this same object.
            if (_resultDao == null) _resultDao = new ResultDaoImpl(this);
            return _resultDao;
        }
    }

    @Override
    public RoundDao getRoundDao() {
        if (_roundDao != null) return _roundDao;
        synchronized (this) {
            if (_roundDao == null) _roundDao = new RoundDaoImpl(this);
            return _roundDao;
        }
    }

    @Override
    public ScoreDao getScoreDao() {
        if (_scoreDao != null) return _scoreDao;
        synchronized (this) {
            if (_scoreDao == null) _scoreDao = new ScoreDaoImpl(this);
            return _scoreDao;
        }
    }

    @Override
    public ChallengeResultDao getChallengeResultDao() {
        if (_challengeResultDao != null) return _challengeResultDao;
        synchronized (this) {
            if (_challengeResultDao == null) _challengeResultDao = new ChallengeResultDaoImpl(this);
            return _challengeResultDao;
        }
    }

    @Override
    public TutorChatDao getTutorChatDao() {
        if (_tutorChatDao != null) return _tutorChatDao;
        synchronized (this) {
            if (_tutorChatDao == null) _tutorChatDao = new TutorChatDaoImpl(this);
            return _tutorChatDao;
        }
    }

    @Override
    public LectureRepository getLectureRepository() {
        if (_noticeDao != null) return _noticeDao;
        synchronized (this) {
            // The lock is this database instance, shared by all the getters, so only one DAO is
            // built at a time.
            if (_noticeDao == null) _noticeDao = new NotificationDaoImpl(this);
            return _noticeDao;
        }
    }
}
