/*
 * Maps ResultData objects to rows of round_table through Room's support classes, turning each
 * field into a bound column and each column back into a field. The constructor builds one
 * insertion adapter, one update adapter and two shared delete statements on the same RoomDatabase.
 * The write methods reuse these, while reads acquire a pooled query. Each write runs inside a
 * transaction that is marked successful only after the adapter returns, so an exception rolls the
 * work back. Reads open a cursor, resolve column positions by name once, copy each row into a new
 * ResultData, and close the cursor and release the query in a finally block.
 */
package app.dao;

import android.database.Cursor;

import com.qualera.db.ResultData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RoundDaoImpl implements RoundDao {
  /**
   * Database that owns the connection and the transactions; every adapter and statement below is
   * bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement compiled once and reused; each call binds one ResultData into it.
   */
  private final EntityInsertionAdapter<ResultData> __insertionAdapterOfResultData;

  /**
   * Update statement keyed on id, used by updateAll for every item in the list.
   */
  private final EntityDeletionOrUpdateAdapter<ResultData> __updateAdapterOfResultData;

  /**
   * Shared statements hold the SQL for clearing the table or removing one row by id;
   * SharedSQLiteStatement hands out a compiled statement through acquire and expects it back
   * through release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RoundDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResultData = new EntityInsertionAdapter<ResultData>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE skips a conflicting row instead of throwing, and nullif(?, 0) turns an id of 0
        // into NULL so SQLite assigns the next rowid. For example, a new ResultData with id 0 gets
        // a generated id, while one with id 7 keeps 7 unless row 7 already exists, in which case
        // nothing is written.
        return "INSERT OR IGNORE INTO `round_table` (`id`,`result_id`,`round`,`total_score`,`total_time_spent`,`total_mark`,`subjects`,`started`,`entry_date`,`submit_date`,`posted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ResultData entity) {
        // Parameter positions 1 to 11 follow the column list in createQuery, so changing one
        // requires changing the other.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.resultId);
        statement.bindLong(3, entity.round);
        statement.bindDouble(4, entity.totalScore);
        statement.bindLong(5, entity.totalTimeSpent);
        statement.bindDouble(6, entity.totalMark);
        if (entity.subjects == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.subjects);
        }
        // SQLite has no boolean type, so started and posted are stored as 1 or 0, and getAll reads
        // them back as non-zero tests.
        final int _tmp = entity.started ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.entryDate);
        statement.bindLong(10, entity.submitDate);
        final int _tmp_1 = entity.posted ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    };
    this.__updateAdapterOfResultData = new EntityDeletionOrUpdateAdapter<ResultData>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an exception, which then
        // rolls back the enclosing transaction in updateAll.
        return "UPDATE OR ABORT `round_table` SET `id` = ?,`result_id` = ?,`round` = ?,`total_score` = ?,`total_time_spent` = ?,`total_mark` = ?,`subjects` = ?,`started` = ?,`entry_date` = ?,`submit_date` = ?,`posted` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ResultData entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.resultId);
        statement.bindLong(3, entity.round);
        statement.bindDouble(4, entity.totalScore);
        statement.bindLong(5, entity.totalTimeSpent);
        statement.bindDouble(6, entity.totalMark);
        if (entity.subjects == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.subjects);
        }
        final int _tmp = entity.started ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.entryDate);
        statement.bindLong(10, entity.submitDate);
        final int _tmp_1 = entity.posted ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        // The twelfth parameter is the WHERE key: the row whose id equals entity.id is rewritten,
        // and if no row matches, nothing changes.
        statement.bindLong(12, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM round_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM round_table WHERE `id`=?";
        return _query;
      }
    };
  }

  /**
   * Returns the shared immutable empty list from Collections; adding to it throws
   * UnsupportedOperationException.
   */
  public static List<?> getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(ResultData item) {
    // Fails fast if a suspending (coroutine) transaction is active, because this blocking call
    // opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict.
      final Long _result = __insertionAdapterOfResultData.insertAndReturnId(item);
      // Reached only if the insert did not throw; endTransaction in the finally block commits when
      // this flag is set and rolls back otherwise.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<ResultData> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are updated in one transaction, so an exception on any item undoes the ones
      // already written; an empty list updates nothing.
      __updateAdapterOfResultData.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ResultData> getAll() {
    // Rows come back sorted by round ascending; rows with equal round values keep whatever order
    // SQLite produces.
    final String _sql = "SELECT * FROM round_table ORDER BY round ASC";
    // Borrows a pooled query object with zero arguments; the finally block below must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfResultId = CursorUtil.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "round");
      final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
      final int _cursorIndexOfTotalTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_spent");
      final int _cursorIndexOfTotalMark = CursorUtil.getColumnIndexOrThrow(_cursor, "total_mark");
      final int _cursorIndexOfSubjects = CursorUtil.getColumnIndexOrThrow(_cursor, "subjects");
      final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "started");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final int _cursorIndexOfSubmitDate = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_date");
      final int _cursorIndexOfPosted = CursorUtil.getColumnIndexOrThrow(_cursor, "posted");
      // Sized to the row count so the list does not grow while rows are copied.
      final List<ResultData> _result = new ArrayList<ResultData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ResultData _item;
        _item = new ResultData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.resultId = _cursor.getLong(_cursorIndexOfResultId);
        _item.round = _cursor.getInt(_cursorIndexOfRound);
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalTimeSpent);
        _item.totalMark = _cursor.getDouble(_cursorIndexOfTotalMark);
        // A NULL subjects column is kept as null rather than read through getString.
        if (_cursor.isNull(_cursorIndexOfSubjects)) {
          _item.subjects = null;
        } else {
          _item.subjects = _cursor.getString(_cursorIndexOfSubjects);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStarted);
        _item.started = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _item.submitDate = _cursor.getLong(_cursorIndexOfSubmitDate);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPosted);
        _item.posted = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping throws, which returns the
      // query object to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
