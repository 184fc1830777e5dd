/*
 * Stores NotificationItem objects as rows of result_table and reads them back, using Room's
 * runtime classes directly. The constructor builds reusable statement adapters tied to one
 * RoomDatabase. The write methods wrap their statement in a transaction that commits only when
 * setTransactionSuccessful is reached. The read methods run a query, look up each column index by
 * name once, and copy each row's 21 columns into a new NotificationItem. Text columns keep SQL
 * NULL as Java null, and numeric fields are read back as long, int or double to match how they
 * were bound. observeAll returns LiveData that re-queries whenever result_table changes; the other
 * queries block the calling thread.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.NotificationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Works against one RoomDatabase, and every statement targets result_table. The only state is five
 * final fields set once in the constructor and shared by all calls.
 */
public final class ResultDaoImpl implements NotificationDao {

        /**
         * Used by every method to run queries, compile statements and open transactions. It also
         * supplies the invalidation tracker that drives observeAll.
         */
        private final RoomDatabase database;
        /**
         * Binds one NotificationItem per row for insertAll. Room compiles its statement once and
         * reuses it for each item in a batch.
         */
        private final EntityInsertionAdapter insertAdapter;
        private final EntityDeletionOrUpdateAdapter updateAdapter;
        /**
         * Pooled statement with no arguments. deleteAll acquires it and always hands it back, so
         * repeated calls reuse one compiled statement.
         */
        private final SharedSQLiteStatement deleteAllStatement;
        private final SharedSQLiteStatement deleteByIdStatement;

        /**
         * Only wires the adapters to the database. Room compiles each statement lazily on first
         * acquire, so constructing this object runs no SQL.
         */
        public ResultDaoImpl(RoomDatabase database) {
            this.database = database;
            // The anonymous subclass supplies the SQL text and the mapping from item fields to
            // positional parameters.
            this.insertAdapter = new EntityInsertionAdapter<NotificationItem>(database) {
                @Override
                protected String createQuery() {
                    // nullif(?, 0) stores NULL instead of an id of 0, so an unsaved item whose id
                    // is 0 lets the database fill in the key; any other id is written as given. OR
                    // IGNORE skips a row that breaks a constraint, such as a duplicate id, instead
                    // of failing the whole batch.
                    return "INSERT OR IGNORE INTO `result_table` (`id`,`content_name`,`exam_type`,`total_score`,`total_time_spent`,`time_provided`,`total_mark`,`total_attempted`,`user_id`,`exam_mode`,`subjects`,`scores`,`marks`,`time_spents`,`number_questions`,`views`,`attempteds`,`correctly_attempteds`,`gradable_questions`,`score_by_topics`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, NotificationItem value) {
                    // Parameter positions must follow the column list in createQuery one for one.
                    // Reordering either side alone writes values into the wrong columns. Position
                    // 1 gets the id, which nullif turns into NULL when it is 0.
                    stmt.bindLong(1, value.id);
                    // Each nullable text field binds SQL NULL rather than an empty string. The
                    // read paths test isNull, so a null field comes back as null, not "".
                    if (value.contentName == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindString(2, value.contentName);
                    }

                    if (value.examType == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, value.examType);
                    }

                    // Numeric fields are bound with no null check. Doubles go in as they are, and
                    // the count and time fields are widened with a long cast. For example, a
                    // totalTimeSpent of 90 binds as 90L and later reads back through getInt as 90.
                    stmt.bindDouble(4, value.totalScore);
                    stmt.bindLong(5, (long) value.totalTimeSpent);
                    stmt.bindLong(6, (long) value.timeProvided);
                    stmt.bindDouble(7, value.totalMark);
                    stmt.bindLong(8, (long) value.totalAttempted);
                    stmt.bindLong(9, (long) value.userId);
                    if (value.examMode == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, value.examMode);
                    }

                    if (value.subjects == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, value.subjects);
                    }

                    if (value.scores == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, value.scores);
                    }

                    if (value.marks == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, value.marks);
                    }

                    if (value.timeSpents == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, value.timeSpents);
                    }

                    if (value.numberQuestions == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindString(15, value.numberQuestions);
                    }

                    if (value.views == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, value.views);
                    }

                    if (value.attempteds == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, value.attempteds);
                    }

                    if (value.correctlyAttempteds == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, value.correctlyAttempteds);
                    }

                    if (value.gradableQuestions == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, value.gradableQuestions);
                    }

                    if (value.scoreByTopics == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, value.scoreByTopics);
                    }

                    // entryDate is bound as a long. Every list query in this class sorts on it, so
                    // its value decides where the row appears in getAll, search and observeAll.
                    stmt.bindLong(21, value.entryDate);
                }
            };
            this.updateAdapter = new EntityDeletionOrUpdateAdapter<NotificationItem>(database) {
                @Override
                protected String createQuery() {
                    // Rewrites every column, id included, of the row whose current id matches. OR
                    // ABORT makes a constraint conflict abort this statement and undo its changes,
                    // rather than skip the row as the insert does.
                    return "UPDATE OR ABORT `result_table` SET `id` = ?,`content_name` = ?,`exam_type` = ?,`total_score` = ?,`total_time_spent` = ?,`time_provided` = ?,`total_mark` = ?,`total_attempted` = ?,`user_id` = ?,`exam_mode` = ?,`subjects` = ?,`scores` = ?,`marks` = ?,`time_spents` = ?,`number_questions` = ?,`views` = ?,`attempteds` = ?,`correctly_attempteds` = ?,`gradable_questions` = ?,`score_by_topics` = ?,`entry_date` = ? WHERE `id` = ?";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, NotificationItem value) {
                    // Positions 1 to 21 repeat the insert binding exactly. Position 22 feeds the
                    // WHERE clause, so an item overwrites the row that already holds its id.
                    stmt.bindLong(1, value.id);
                    if (value.contentName == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindString(2, value.contentName);
                    }

                    if (value.examType == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, value.examType);
                    }

                    stmt.bindDouble(4, value.totalScore);
                    stmt.bindLong(5, (long) value.totalTimeSpent);
                    stmt.bindLong(6, (long) value.timeProvided);
                    stmt.bindDouble(7, value.totalMark);
                    stmt.bindLong(8, (long) value.totalAttempted);
                    stmt.bindLong(9, (long) value.userId);
                    if (value.examMode == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, value.examMode);
                    }

                    if (value.subjects == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, value.subjects);
                    }

                    if (value.scores == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, value.scores);
                    }

                    if (value.marks == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, value.marks);
                    }

                    if (value.timeSpents == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, value.timeSpents);
                    }

                    if (value.numberQuestions == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindString(15, value.numberQuestions);
                    }

                    if (value.views == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, value.views);
                    }

                    if (value.attempteds == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, value.attempteds);
                    }

                    if (value.correctlyAttempteds == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, value.correctlyAttempteds);
                    }

                    if (value.gradableQuestions == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, value.gradableQuestions);
                    }

                    if (value.scoreByTopics == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, value.scoreByTopics);
                    }

                    stmt.bindLong(21, value.entryDate);
                    // Binding the same id at 1 and 22 keeps the row's key unchanged. A different
                    // value at 1 would move the row to a new id.
                    stmt.bindLong(22, value.id);
                }
            };
            this.deleteAllStatement = new SharedSQLiteStatement(database) {
                @Override
                public String createQuery() {
                    // Has no WHERE clause, so it removes every row in the table.
                    return "DELETE FROM result_table";
                }
            };
            this.deleteByIdStatement = new SharedSQLiteStatement(database) {
                @Override
                public String createQuery() {
                    return "DELETE FROM result_table WHERE `id`=?";
                }
            };
        }

        public static List emptyList() {
            return Collections.emptyList();
        }

        /**
         * Inserts every item in one transaction and returns their row ids in input order. A row
         * skipped by OR IGNORE yields -1 in its place, e.g. inserting [new item, item with
         * existing id 5] gives [new id, -1]. If any bind or insert throws, the transaction ends
         * without the success mark and the whole batch rolls back.
         */
        public List insertAll(List results) {
            // Room's guard: it throws if a blocking DAO call is made inside a suspending
            // transaction.
            this.database.assertNotSuspendingTransaction();
            this.database.beginTransaction();

            List ids;
            try {
                // The adapter reuses its one compiled statement for every item, binding and
                // executing once per element.
                ids = this.insertAdapter.insertAndReturnIdsList(results);
                // Marking success inside the try is what makes endTransaction commit. An exception
                // before this line leaves the transaction unmarked, so it rolls back.
                this.database.setTransactionSuccessful();
            } finally {
                // Runs on success and failure alike, so the transaction is never left open on the
                // connection.
                this.database.endTransaction();
            }

            return ids;
        }

        /**
         * Returns the row whose id equals itemId as a new NotificationItem, or null when no row
         * matches. The query is limited to one row, so at most one item is built.
         */
        public NotificationItem getById(long itemId) {
            // RoomSQLiteQuery objects are pooled. This one must be released in the finally block
            // below once the cursor has been read; the 1 is its argument count.
            RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM result_table WHERE `id`=? LIMIT 1", 1);
            _statement.bindLong(1, itemId);
            this.database.assertNotSuspendingTransaction();
            // The false flag means the cursor is not copied into memory first, and null means no
            // cancellation signal is used.
            Cursor _result = DBUtil.query(this.database, _statement, false, null);

            NotificationItem item;
            try {
                // Indexes are looked up by name, so the mapping does not depend on the column
                // order of SELECT *. A missing column throws here, before any row is read.
                int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_result, "id");
                int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_result, "content_name");
                int _cursorIndexOfExamType = CursorUtil.getColumnIndexOrThrow(_result, "exam_type");
                int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_result, "total_score");
                int _cursorIndexOfTotalTimeSpent = CursorUtil.getColumnIndexOrThrow(_result, "total_time_spent");
                int _cursorIndexOfTimeProvided = CursorUtil.getColumnIndexOrThrow(_result, "time_provided");
                int _cursorIndexOfTotalMark = CursorUtil.getColumnIndexOrThrow(_result, "total_mark");
                int _cursorIndexOfTotalAttempted = CursorUtil.getColumnIndexOrThrow(_result, "total_attempted");
                int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_result, "user_id");
                int _cursorIndexOfExamMode = CursorUtil.getColumnIndexOrThrow(_result, "exam_mode");
                int _cursorIndexOfSubjects = CursorUtil.getColumnIndexOrThrow(_result, "subjects");
                int _cursorIndexOfScores = CursorUtil.getColumnIndexOrThrow(_result, "scores");
                int _cursorIndexOfMarks = CursorUtil.getColumnIndexOrThrow(_result, "marks");
                int _cursorIndexOfTimeSpents = CursorUtil.getColumnIndexOrThrow(_result, "time_spents");
                int _cursorIndexOfNumberQuestions = CursorUtil.getColumnIndexOrThrow(_result, "number_questions");
                int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_result, "views");
                int _cursorIndexOfAttempteds = CursorUtil.getColumnIndexOrThrow(_result, "attempteds");
                int _cursorIndexOfCorrectlyAttempteds = CursorUtil.getColumnIndexOrThrow(_result, "correctly_attempteds");
                int _cursorIndexOfGradableQuestions = CursorUtil.getColumnIndexOrThrow(_result, "gradable_questions");
                int _cursorIndexOfScoreByTopics = CursorUtil.getColumnIndexOrThrow(_result, "score_by_topics");
                int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_result, "entry_date");
                // moveToFirst returns false for an empty result, which skips the mapping and leads
                // to the null return.
                if (_result.moveToFirst()) {
                    NotificationItem _result2;
                    _result2 = new NotificationItem();
                    // id and entry_date are read as long, the counts and times as int, and the
                    // score and mark totals as double, matching how the insert adapter binds them.
                    _result2.id = _result.getLong(_cursorIndexOfId);
                    // SQL NULL in a text column becomes a Java null, not an empty string.
                    if (_result.isNull(_cursorIndexOfContentName)) {
                        _result2.contentName = null;
                    } else {
                        _result2.contentName = _result.getString(_cursorIndexOfContentName);
                    }

                    if (_result.isNull(_cursorIndexOfExamType)) {
                        _result2.examType = null;
                    } else {
                        _result2.examType = _result.getString(_cursorIndexOfExamType);
                    }

                    _result2.totalScore = _result.getDouble(_cursorIndexOfTotalScore);
                    _result2.totalTimeSpent = _result.getInt(_cursorIndexOfTotalTimeSpent);
                    _result2.timeProvided = _result.getInt(_cursorIndexOfTimeProvided);
                    _result2.totalMark = _result.getDouble(_cursorIndexOfTotalMark);
                    _result2.totalAttempted = _result.getInt(_cursorIndexOfTotalAttempted);
                    _result2.userId = _result.getInt(_cursorIndexOfUserId);
                    if (_result.isNull(_cursorIndexOfExamMode)) {
                        _result2.examMode = null;
                    } else {
                        _result2.examMode = _result.getString(_cursorIndexOfExamMode);
                    }

                    if (_result.isNull(_cursorIndexOfSubjects)) {
                        _result2.subjects = null;
                    } else {
                        _result2.subjects = _result.getString(_cursorIndexOfSubjects);
                    }

                    if (_result.isNull(_cursorIndexOfScores)) {
                        _result2.scores = null;
                    } else {
                        _result2.scores = _result.getString(_cursorIndexOfScores);
                    }

                    if (_result.isNull(_cursorIndexOfMarks)) {
                        _result2.marks = null;
                    } else {
                        _result2.marks = _result.getString(_cursorIndexOfMarks);
                    }

                    if (_result.isNull(_cursorIndexOfTimeSpents)) {
                        _result2.timeSpents = null;
                    } else {
                        _result2.timeSpents = _result.getString(_cursorIndexOfTimeSpents);
                    }

                    if (_result.isNull(_cursorIndexOfNumberQuestions)) {
                        _result2.numberQuestions = null;
                    } else {
                        _result2.numberQuestions = _result.getString(_cursorIndexOfNumberQuestions);
                    }

                    if (_result.isNull(_cursorIndexOfViews)) {
                        _result2.views = null;
                    } else {
                        _result2.views = _result.getString(_cursorIndexOfViews);
                    }

                    if (_result.isNull(_cursorIndexOfAttempteds)) {
                        _result2.attempteds = null;
                    } else {
                        _result2.attempteds = _result.getString(_cursorIndexOfAttempteds);
                    }

                    if (_result.isNull(_cursorIndexOfCorrectlyAttempteds)) {
                        _result2.correctlyAttempteds = null;
                    } else {
                        _result2.correctlyAttempteds = _result.getString(_cursorIndexOfCorrectlyAttempteds);
                    }

                    if (_result.isNull(_cursorIndexOfGradableQuestions)) {
                        _result2.gradableQuestions = null;
                    } else {
                        _result2.gradableQuestions = _result.getString(_cursorIndexOfGradableQuestions);
                    }

                    if (_result.isNull(_cursorIndexOfScoreByTopics)) {
                        _result2.scoreByTopics = null;
                    } else {
                        _result2.scoreByTopics = _result.getString(_cursorIndexOfScoreByTopics);
                    }

                    _result2.entryDate = _result.getLong(_cursorIndexOfEntryDate);
                    item = _result2;
                    // Returning from inside try still runs the finally block. The cursor is closed
                    // and the query released on both the found and the not-found path.
                    return item;
                }

                item = null;
            } finally {
                _result.close();
                // Hands the query back to Room's pool. Using _statement after this point would
                // touch an object another caller may be holding.
                _statement.release();
            }

            return item;
        }

        /**
         * Removes every row inside a transaction. The outer finally returns the shared statement
         * to its pool even if beginning or ending the transaction throws. The inner finally rolls
         * back when executeUpdateDelete fails.
         */
        public void deleteAll() {
            this.database.assertNotSuspendingTransaction();
            // acquire hands out the cached compiled statement. It must be paired with the release
            // in the outer finally, or the next caller compiles a new one.
            SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();

            try {
                this.database.beginTransaction();

                try {
                    // The count of deleted rows it returns is discarded; callers learn nothing
                    // about how many rows went.
                    stmt.executeUpdateDelete();
                    this.database.setTransactionSuccessful();
                } finally {
                    this.database.endTransaction();
                }
            } finally {
                // Release is separate from the transaction so it happens whether the delete
                // committed or rolled back.
                this.deleteAllStatement.release(stmt);
            }

        }

        /**
         * Returns LiveData holding every row, largest entry_date first. The query runs when the
         * LiveData becomes active and again each time the invalidation tracker reports a write to
         * result_table, so inserts and deletes made through this class refresh observers. Each run
         * builds a new list from scratch.
         */
        public LiveData observeAll() {
            // Acquired once for the whole life of the LiveData rather than per run, because the
            // callable below may run many times. The 0 means it takes no arguments.
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM result_table ORDER BY entry_date DESC", 0);
            // The table array tells the tracker which writes make the data stale. The false flag
            // means the query is not wrapped in a transaction.
            return this.database.getInvalidationTracker().createLiveData(new String[]{"result_table"}, false, new Callable<List<NotificationItem>>() {
                public List<NotificationItem> call() throws Exception {
                    // Runs on a background executor owned by Room each time the LiveData
                    // recomputes, reusing the same query object on every run.
                    Cursor _cursor = DBUtil.query(ResultDaoImpl.this.database, query, false, null);

                    List _result;
                    try {
                        // Indexes are resolved by name on every run, since each run opens a new
                        // cursor.
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
                        int _cursorIndexOfExamType = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_type");
                        int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
                        int _cursorIndexOfTotalTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_spent");
                        int _cursorIndexOfTimeProvided = CursorUtil.getColumnIndexOrThrow(_cursor, "time_provided");
                        int _cursorIndexOfTotalMark = CursorUtil.getColumnIndexOrThrow(_cursor, "total_mark");
                        int _cursorIndexOfTotalAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "total_attempted");
                        int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        int _cursorIndexOfExamMode = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_mode");
                        int _cursorIndexOfSubjects = CursorUtil.getColumnIndexOrThrow(_cursor, "subjects");
                        int _cursorIndexOfScores = CursorUtil.getColumnIndexOrThrow(_cursor, "scores");
                        int _cursorIndexOfMarks = CursorUtil.getColumnIndexOrThrow(_cursor, "marks");
                        int _cursorIndexOfTimeSpents = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spents");
                        int _cursorIndexOfNumberQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "number_questions");
                        int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
                        int _cursorIndexOfAttempteds = CursorUtil.getColumnIndexOrThrow(_cursor, "attempteds");
                        int _cursorIndexOfCorrectlyAttempteds = CursorUtil.getColumnIndexOrThrow(_cursor, "correctly_attempteds");
                        int _cursorIndexOfGradableQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "gradable_questions");
                        int _cursorIndexOfScoreByTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "score_by_topics");
                        int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
                        // Sized from getCount so the list does not grow while filling. An empty
                        // table yields an empty list, not null.
                        _result = new ArrayList(_cursor.getCount());

                        // Rows arrive in the ORDER BY order, and appending keeps that order in the
                        // list.
                        while(_cursor.moveToNext()) {
                            NotificationItem _item;
                            _item = new NotificationItem();
                            // The row mapping is the same as in getById: NULL text becomes null,
                            // and numbers are read with the getter matching how they were bound.
                            _item.id = _cursor.getLong(_cursorIndexOfId);
                            if (_cursor.isNull(_cursorIndexOfContentName)) {
                                _item.contentName = null;
                            } else {
                                _item.contentName = _cursor.getString(_cursorIndexOfContentName);
                            }

                            if (_cursor.isNull(_cursorIndexOfExamType)) {
                                _item.examType = null;
                            } else {
                                _item.examType = _cursor.getString(_cursorIndexOfExamType);
                            }

                            _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
                            _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalTimeSpent);
                            _item.timeProvided = _cursor.getInt(_cursorIndexOfTimeProvided);
                            _item.totalMark = _cursor.getDouble(_cursorIndexOfTotalMark);
                            _item.totalAttempted = _cursor.getInt(_cursorIndexOfTotalAttempted);
                            _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                            if (_cursor.isNull(_cursorIndexOfExamMode)) {
                                _item.examMode = null;
                            } else {
                                _item.examMode = _cursor.getString(_cursorIndexOfExamMode);
                            }

                            if (_cursor.isNull(_cursorIndexOfSubjects)) {
                                _item.subjects = null;
                            } else {
                                _item.subjects = _cursor.getString(_cursorIndexOfSubjects);
                            }

                            if (_cursor.isNull(_cursorIndexOfScores)) {
                                _item.scores = null;
                            } else {
                                _item.scores = _cursor.getString(_cursorIndexOfScores);
                            }

                            if (_cursor.isNull(_cursorIndexOfMarks)) {
                                _item.marks = null;
                            } else {
                                _item.marks = _cursor.getString(_cursorIndexOfMarks);
                            }

                            if (_cursor.isNull(_cursorIndexOfTimeSpents)) {
                                _item.timeSpents = null;
                            } else {
                                _item.timeSpents = _cursor.getString(_cursorIndexOfTimeSpents);
                            }

                            if (_cursor.isNull(_cursorIndexOfNumberQuestions)) {
                                _item.numberQuestions = null;
                            } else {
                                _item.numberQuestions = _cursor.getString(_cursorIndexOfNumberQuestions);
                            }

                            if (_cursor.isNull(_cursorIndexOfViews)) {
                                _item.views = null;
                            } else {
                                _item.views = _cursor.getString(_cursorIndexOfViews);
                            }

                            if (_cursor.isNull(_cursorIndexOfAttempteds)) {
                                _item.attempteds = null;
                            } else {
                                _item.attempteds = _cursor.getString(_cursorIndexOfAttempteds);
                            }

                            if (_cursor.isNull(_cursorIndexOfCorrectlyAttempteds)) {
                                _item.correctlyAttempteds = null;
                            } else {
                                _item.correctlyAttempteds = _cursor.getString(_cursorIndexOfCorrectlyAttempteds);
                            }

                            if (_cursor.isNull(_cursorIndexOfGradableQuestions)) {
                                _item.gradableQuestions = null;
                            } else {
                                _item.gradableQuestions = _cursor.getString(_cursorIndexOfGradableQuestions);
                            }

                            if (_cursor.isNull(_cursorIndexOfScoreByTopics)) {
                                _item.scoreByTopics = null;
                            } else {
                                _item.scoreByTopics = _cursor.getString(_cursorIndexOfScoreByTopics);
                            }

                            // entry_date is the sort key, so the first element of the list holds
                            // the largest value.
                            _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
                            _result.add(_item);
                        }
                    } finally {
                        // Only the cursor is closed per run. The query stays alive for later
                        // recomputations.
                        _cursor.close();
                    }

                    return _result;
                }

                // The shared query is released only when this callable is garbage-collected, so it
                // stays valid for every recomputation of the LiveData.
                protected void finalize() {
                    query.release();
                }
            });
        }

        /**
         * Deletes the rows whose ids are in the given list. It runs in its own transaction, so
         * either every matching row goes or none do.
         */
        public void deleteByIds(List resultData) {
            this.database.assertNotSuspendingTransaction();
            // The IN list needs one placeholder per id, so the SQL is built on each call. For ids
            // [3, 7] it becomes DELETE FROM result_table WHERE id IN (?,?), with 3 bound at
            // position 1 and 7 at position 2.
            StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("DELETE FROM result_table WHERE id IN (");
            // A null list still gets one placeholder, which is bound to NULL below. id IN (NULL)
            // matches no row, so nothing is deleted.
            int _inputSize = resultData == null ? 1 : resultData.size();
            StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
            _stringBuilder.append(")");
            String _sql = _stringBuilder.toString();
            // Compiled anew on each call rather than taken from a shared pool, because the
            // placeholder count changes with the list size.
            SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
            // Starts at 1 because SQLite statement parameters are numbered from 1.
            int _argIndex = 1;
            Iterator iterator;
            if (resultData == null) {
                _stmt.bindNull(_argIndex);
            } else {
                iterator = resultData.iterator();

                while(iterator.hasNext()) {
                    // Each element must be a Long; any other type throws ClassCastException before
                    // the delete runs. A null element binds NULL and matches nothing, so [3, null]
                    // deletes only row 3.
                    Long _item = (Long) iterator.next();
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, (long) _item);
                    }

                    // Advances once per element, so the last index used equals the list size and
                    // matches the placeholder count.
                    ++_argIndex;
                }
            }

            // All values are bound before the transaction begins, so a bad element fails without
            // opening one.
            this.database.beginTransaction();

            try {
                // A list whose ids match no rows is not an error; the statement simply deletes
                // nothing and still commits.
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }

        }

        /**
         * Returns rows whose exam_type equals query exactly. They are ordered by smallest
         * entry_date first, then highest total_score, then lowest total_time_spent. Example: two
         * rows with the same entry_date and scores 8 and 5 come out 8 then 5; if the scores also
         * tie, the row with time 40 comes before the one with 60.
         */
        public List search(String query) {
            RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM result_table WHERE exam_type=? ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC", 1);
            // A null query binds NULL. In SQL, exam_type = NULL is never true, so the result is an
            // empty list, not the rows whose exam_type is null.
            if (query == null) {
                _statement.bindNull(1);
            } else {
                _statement.bindString(1, query);
            }

            // Checked after binding but before the query runs, so a call from a suspending
            // transaction fails before touching the database.
            this.database.assertNotSuspendingTransaction();
            Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

            List items;
            // Everything between here and the finally reads from the open cursor. An exception
            // anywhere in it still closes the cursor and releases the query.
            try {
                int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
                int _cursorIndexOfExamType = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_type");
                int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
                int _cursorIndexOfTotalTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_spent");
                int _cursorIndexOfTimeProvided = CursorUtil.getColumnIndexOrThrow(_cursor, "time_provided");
                int _cursorIndexOfTotalMark = CursorUtil.getColumnIndexOrThrow(_cursor, "total_mark");
                int _cursorIndexOfTotalAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "total_attempted");
                int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                int _cursorIndexOfExamMode = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_mode");
                int _cursorIndexOfSubjects = CursorUtil.getColumnIndexOrThrow(_cursor, "subjects");
                int _cursorIndexOfScores = CursorUtil.getColumnIndexOrThrow(_cursor, "scores");
                int _cursorIndexOfMarks = CursorUtil.getColumnIndexOrThrow(_cursor, "marks");
                int _cursorIndexOfTimeSpents = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spents");
                int _cursorIndexOfNumberQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "number_questions");
                int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
                int _cursorIndexOfAttempteds = CursorUtil.getColumnIndexOrThrow(_cursor, "attempteds");
                int _cursorIndexOfCorrectlyAttempteds = CursorUtil.getColumnIndexOrThrow(_cursor, "correctly_attempteds");
                int _cursorIndexOfGradableQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "gradable_questions");
                int _cursorIndexOfScoreByTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "score_by_topics");
                int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
                // Sized from getCount to avoid growth. No match gives an empty list.
                List<NotificationItem> _result = new ArrayList(_cursor.getCount());

                // Each pass makes a new NotificationItem, so the returned objects share nothing
                // with the cursor or with each other.
                while(_cursor.moveToNext()) {
                    NotificationItem _item;
                    _item = new NotificationItem();
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfContentName)) {
                        _item.contentName = null;
                    } else {
                        _item.contentName = _cursor.getString(_cursorIndexOfContentName);
                    }

                    if (_cursor.isNull(_cursorIndexOfExamType)) {
                        _item.examType = null;
                    } else {
                        _item.examType = _cursor.getString(_cursorIndexOfExamType);
                    }

                    // Numeric columns have no isNull check. A NULL stored there would read back as
                    // 0 through the cursor getters.
                    _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
                    _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalTimeSpent);
                    _item.timeProvided = _cursor.getInt(_cursorIndexOfTimeProvided);
                    _item.totalMark = _cursor.getDouble(_cursorIndexOfTotalMark);
                    _item.totalAttempted = _cursor.getInt(_cursorIndexOfTotalAttempted);
                    _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                    if (_cursor.isNull(_cursorIndexOfExamMode)) {
                        _item.examMode = null;
                    } else {
                        _item.examMode = _cursor.getString(_cursorIndexOfExamMode);
                    }

                    if (_cursor.isNull(_cursorIndexOfSubjects)) {
                        _item.subjects = null;
                    } else {
                        _item.subjects = _cursor.getString(_cursorIndexOfSubjects);
                    }

                    if (_cursor.isNull(_cursorIndexOfScores)) {
                        _item.scores = null;
                    } else {
                        _item.scores = _cursor.getString(_cursorIndexOfScores);
                    }

                    if (_cursor.isNull(_cursorIndexOfMarks)) {
                        _item.marks = null;
                    } else {
                        _item.marks = _cursor.getString(_cursorIndexOfMarks);
                    }

                    if (_cursor.isNull(_cursorIndexOfTimeSpents)) {
                        _item.timeSpents = null;
                    } else {
                        _item.timeSpents = _cursor.getString(_cursorIndexOfTimeSpents);
                    }

                    if (_cursor.isNull(_cursorIndexOfNumberQuestions)) {
                        _item.numberQuestions = null;
                    } else {
                        _item.numberQuestions = _cursor.getString(_cursorIndexOfNumberQuestions);
                    }

                    if (_cursor.isNull(_cursorIndexOfViews)) {
                        _item.views = null;
                    } else {
                        _item.views = _cursor.getString(_cursorIndexOfViews);
                    }

                    if (_cursor.isNull(_cursorIndexOfAttempteds)) {
                        _item.attempteds = null;
                    } else {
                        _item.attempteds = _cursor.getString(_cursorIndexOfAttempteds);
                    }

                    if (_cursor.isNull(_cursorIndexOfCorrectlyAttempteds)) {
                        _item.correctlyAttempteds = null;
                    } else {
                        _item.correctlyAttempteds = _cursor.getString(_cursorIndexOfCorrectlyAttempteds);
                    }

                    if (_cursor.isNull(_cursorIndexOfGradableQuestions)) {
                        _item.gradableQuestions = null;
                    } else {
                        _item.gradableQuestions = _cursor.getString(_cursorIndexOfGradableQuestions);
                    }

                    if (_cursor.isNull(_cursorIndexOfScoreByTopics)) {
                        _item.scoreByTopics = null;
                    } else {
                        _item.scoreByTopics = _cursor.getString(_cursorIndexOfScoreByTopics);
                    }

                    _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
                    _result.add(_item);
                }

                items = _result;
            } finally {
                // The cursor is closed before the query is released, the same order getById uses,
                // and both happen even if a column lookup throws.
                _cursor.close();
                _statement.release();
            }

            // Never null: on success it is the filled list, and a failure throws instead of
            // returning.
            return items;
        }

        /**
         * Uses the same row mapping and ordering as search but with no exam_type filter, so every
         * row is returned. An empty table gives an empty list.
         */
        public List getAll() {
            // Nothing is bound, so the pooled query is acquired with an argument count of 0.
            RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM result_table ORDER BY entry_date ASC, total_score DESC, total_time_spent ASC", 0);
            this.database.assertNotSuspendingTransaction();
            // Blocks the calling thread until the cursor is open, unlike observeAll, which runs
            // its query on a background executor.
            Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

            List items;
            try {
                int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
                int _cursorIndexOfExamType = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_type");
                int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
                int _cursorIndexOfTotalTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_spent");
                int _cursorIndexOfTimeProvided = CursorUtil.getColumnIndexOrThrow(_cursor, "time_provided");
                int _cursorIndexOfTotalMark = CursorUtil.getColumnIndexOrThrow(_cursor, "total_mark");
                int _cursorIndexOfTotalAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "total_attempted");
                int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                int _cursorIndexOfExamMode = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_mode");
                int _cursorIndexOfSubjects = CursorUtil.getColumnIndexOrThrow(_cursor, "subjects");
                int _cursorIndexOfScores = CursorUtil.getColumnIndexOrThrow(_cursor, "scores");
                int _cursorIndexOfMarks = CursorUtil.getColumnIndexOrThrow(_cursor, "marks");
                int _cursorIndexOfTimeSpents = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spents");
                int _cursorIndexOfNumberQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "number_questions");
                int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
                int _cursorIndexOfAttempteds = CursorUtil.getColumnIndexOrThrow(_cursor, "attempteds");
                int _cursorIndexOfCorrectlyAttempteds = CursorUtil.getColumnIndexOrThrow(_cursor, "correctly_attempteds");
                int _cursorIndexOfGradableQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "gradable_questions");
                int _cursorIndexOfScoreByTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "score_by_topics");
                int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
                // Sized from getCount, so an empty table yields an empty list rather than null.
                List<NotificationItem> _result = new ArrayList(_cursor.getCount());

                // The list order follows the ORDER BY above: smallest entry_date first, ties
                // broken by higher total_score, then by lower total_time_spent.
                while(_cursor.moveToNext()) {
                    NotificationItem _item;
                    _item = new NotificationItem();
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfContentName)) {
                        _item.contentName = null;
                    } else {
                        _item.contentName = _cursor.getString(_cursorIndexOfContentName);
                    }

                    if (_cursor.isNull(_cursorIndexOfExamType)) {
                        _item.examType = null;
                    } else {
                        _item.examType = _cursor.getString(_cursorIndexOfExamType);
                    }

                    // The getters match how the adapters bind: double for totals, int for counts
                    // and times, long for id and entry_date.
                    _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
                    _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalTimeSpent);
                    _item.timeProvided = _cursor.getInt(_cursorIndexOfTimeProvided);
                    _item.totalMark = _cursor.getDouble(_cursorIndexOfTotalMark);
                    _item.totalAttempted = _cursor.getInt(_cursorIndexOfTotalAttempted);
                    _item.userId = _cursor.getInt(_cursorIndexOfUserId);
                    if (_cursor.isNull(_cursorIndexOfExamMode)) {
                        _item.examMode = null;
                    } else {
                        _item.examMode = _cursor.getString(_cursorIndexOfExamMode);
                    }

                    if (_cursor.isNull(_cursorIndexOfSubjects)) {
                        _item.subjects = null;
                    } else {
                        _item.subjects = _cursor.getString(_cursorIndexOfSubjects);
                    }

                    if (_cursor.isNull(_cursorIndexOfScores)) {
                        _item.scores = null;
                    } else {
                        _item.scores = _cursor.getString(_cursorIndexOfScores);
                    }

                    if (_cursor.isNull(_cursorIndexOfMarks)) {
                        _item.marks = null;
                    } else {
                        _item.marks = _cursor.getString(_cursorIndexOfMarks);
                    }

                    if (_cursor.isNull(_cursorIndexOfTimeSpents)) {
                        _item.timeSpents = null;
                    } else {
                        _item.timeSpents = _cursor.getString(_cursorIndexOfTimeSpents);
                    }

                    if (_cursor.isNull(_cursorIndexOfNumberQuestions)) {
                        _item.numberQuestions = null;
                    } else {
                        _item.numberQuestions = _cursor.getString(_cursorIndexOfNumberQuestions);
                    }

                    if (_cursor.isNull(_cursorIndexOfViews)) {
                        _item.views = null;
                    } else {
                        _item.views = _cursor.getString(_cursorIndexOfViews);
                    }

                    if (_cursor.isNull(_cursorIndexOfAttempteds)) {
                        _item.attempteds = null;
                    } else {
                        _item.attempteds = _cursor.getString(_cursorIndexOfAttempteds);
                    }

                    if (_cursor.isNull(_cursorIndexOfCorrectlyAttempteds)) {
                        _item.correctlyAttempteds = null;
                    } else {
                        _item.correctlyAttempteds = _cursor.getString(_cursorIndexOfCorrectlyAttempteds);
                    }

                    if (_cursor.isNull(_cursorIndexOfGradableQuestions)) {
                        _item.gradableQuestions = null;
                    } else {
                        _item.gradableQuestions = _cursor.getString(_cursorIndexOfGradableQuestions);
                    }

                    if (_cursor.isNull(_cursorIndexOfScoreByTopics)) {
                        _item.scoreByTopics = null;
                    } else {
                        _item.scoreByTopics = _cursor.getString(_cursorIndexOfScoreByTopics);
                    }

                    _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
                    _result.add(_item);
                }

                items = _result;
            } finally {
                // Closing the cursor and returning the query to Room's pool happen even if mapping
                // fails. The list already holds separate objects for every row.
                _cursor.close();
                _statement.release();
            }

            return items;
        }
    }
