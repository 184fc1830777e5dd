/*
 * Implements LectureTestDao on a RoomDatabase, mapping each LectureTest field to the same-named
 * column of lecture_test_table. insert and update reuse adapters built once in the constructor,
 * which hold the SQL text and bind the fourteen fields by position. Both run inside a transaction
 * and refuse the main thread. The two reads bind their arguments into a pooled query, look up
 * column indexes by name, copy rows into new LectureTest objects, and close the cursor and release
 * the query in finally. getByMaterialCode returns the first match or null, and getByMaterialCodes
 * returns a possibly empty list.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LectureTestDaoImpl implements LectureTestDao {
  /**
   * The database that all adapters, queries and transactions here use.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR IGNORE statement and bind step behind insert.
   */
  private final EntityInsertionAdapter<LectureTest> __insertionAdapterOfLectureTrackerData;

  /**
   * Reusable UPDATE statement matched by id, with the bind step behind update.
   */
  private final EntityDeletionOrUpdateAdapter<LectureTest> __updateAdapterOfLectureTrackerData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMaterialCode;

  /**
   * Statements are set up once per instance and reused by every later call.
   */
  public LectureTestDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLectureTrackerData = new EntityInsertionAdapter<LectureTest>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL, so the autoGenerate primary key assigns the next
        // id; a record fresh from findOrCreate, with id 0, gets a new row this way. A nonzero id
        // already in the table makes OR IGNORE drop the row, and insert then returns -1.
        return "INSERT OR IGNORE INTO `lecture_test_table` (`id`,`material_code`,`first_score`,`best_score`,`attempt_count`,`best_attempt_number`,`first_result`,`best_result`,`first_time_spent`,`best_time_spent`,`first_date`,`best_date`,`last_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LectureTest value) {
        // Bind positions 1 to 14 follow the INSERT column list, each field under the column of the
        // same name, and the reads below look up those same names.
        stmt.bindLong(1, value.id);
        // A null string is bound with bindNull, since bindString does not accept null.
        if (value.materialCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.materialCode);
        }
        stmt.bindLong(3, value.firstScore);
        stmt.bindLong(4, value.bestScore);
        stmt.bindLong(5, value.attemptCount);
        stmt.bindLong(6, value.bestAttemptNumber);
        // LectureTest starts these as empty strings, so NULL reaches the table only when a caller
        // set the field to null.
        if (value.firstResult == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstResult);
        }
        if (value.bestResult == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.bestResult);
        }
        stmt.bindLong(9, value.firstTimeSpent);
        stmt.bindLong(10, value.bestTimeSpent);
        stmt.bindLong(11, value.firstDate);
        stmt.bindLong(12, value.bestDate);
        stmt.bindLong(13, value.lastDate);
        stmt.bindLong(14, value.entryDate);
      }
    };
    this.__updateAdapterOfLectureTrackerData = new EntityDeletionOrUpdateAdapter<LectureTest>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT throws and undoes this statement on a constraint violation; an id with no
        // matching row updates nothing and raises no error.
        return "UPDATE OR ABORT `lecture_test_table` SET `id` = ?,`material_code` = ?,`first_score` = ?,`best_score` = ?,`attempt_count` = ?,`best_attempt_number` = ?,`first_result` = ?,`best_result` = ?,`first_time_spent` = ?,`best_time_spent` = ?,`first_date` = ?,`best_date` = ?,`last_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LectureTest value) {
        // Position 1 sets id to its own value and position 15 repeats it for the WHERE clause, so
        // changing id on the object makes the update target a different row or none.
        stmt.bindLong(1, value.id);
        if (value.materialCode == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.materialCode);
        }
        stmt.bindLong(3, value.firstScore);
        stmt.bindLong(4, value.bestScore);
        stmt.bindLong(5, value.attemptCount);
        stmt.bindLong(6, value.bestAttemptNumber);
        if (value.firstResult == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstResult);
        }
        if (value.bestResult == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.bestResult);
        }
        stmt.bindLong(9, value.firstTimeSpent);
        stmt.bindLong(10, value.bestTimeSpent);
        stmt.bindLong(11, value.firstDate);
        stmt.bindLong(12, value.bestDate);
        stmt.bindLong(13, value.lastDate);
        stmt.bindLong(14, value.entryDate);
        stmt.bindLong(15, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lecture_test_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lecture_test_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMaterialCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lecture_test_table WHERE material_code=?";
        return _query;
      }
    };
  }

  /**
   * Empty because every column maps to a plain number or string, so no type converters are
   * declared.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Writes one record inside a transaction after asserting the caller is off the main thread.
   * Returns the new row id, or -1 when the row was ignored.
   */
  @Override
  public Long insert(final LectureTest data) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfLectureTrackerData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the row whose id equals data.id inside a transaction; if handle throws, endTransaction
   * rolls it back. The matched-row count is discarded, so a record whose id no row has updates
   * nothing without an error.
   */
  @Override
  public void update(final LectureTest data) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __updateAdapterOfLectureTrackerData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fetches rows for several codes at once, with one placeholder per code: three codes give IN
   * (?,?,?) bound at positions 1 to 3. A null list binds a single NULL and an empty list gives IN
   * (); neither matches any row, so both return an empty list.
   */
  @Override
  public List<LectureTest> getByMaterialCodes(final List<String> materialCodes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lecture_test_table WHERE material_code IN (");
    final int _inputSize = materialCodes == null ? 1 : materialCodes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query has to be released after the cursor closes; the finally block below does
    // both.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    if (materialCodes == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : materialCodes) {
        // A null code is bound as NULL and matches nothing, but keeps its slot so the codes after
        // it stay aligned.
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // The main-thread check runs only after binding, just before the query executes.
    __db.assertNotMainThread();
    // The cursor is used as returned rather than copied, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are found by name once, outside the row loop; a missing column throws rather than
      // yielding -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfFirstScore = CursorUtil.getColumnIndexOrThrow(_cursor, "first_score");
      final int _cursorIndexOfBestScore = CursorUtil.getColumnIndexOrThrow(_cursor, "best_score");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfBestAttemptNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "best_attempt_number");
      final int _cursorIndexOfFirstResult = CursorUtil.getColumnIndexOrThrow(_cursor, "first_result");
      final int _cursorIndexOfBestResult = CursorUtil.getColumnIndexOrThrow(_cursor, "best_result");
      final int _cursorIndexOfFirstTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "first_time_spent");
      final int _cursorIndexOfBestTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "best_time_spent");
      final int _cursorIndexOfFirstDate = CursorUtil.getColumnIndexOrThrow(_cursor, "first_date");
      final int _cursorIndexOfBestDate = CursorUtil.getColumnIndexOrThrow(_cursor, "best_date");
      final int _cursorIndexOfLastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      // Sized from the row count up front so appends never regrow the list.
      final List<LectureTest> _result = new ArrayList<LectureTest>(_cursor.getCount());
      // With no ORDER BY, row order is whatever SQLite returns, and a code repeated in the list
      // does not repeat rows.
      while (_cursor.moveToNext()) {
        final LectureTest _item_1;
        _item_1 = new LectureTest();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        // Strings check isNull to keep NULL as null; int and long columns are read directly.
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _item_1.materialCode = null;
        } else {
          _item_1.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        _item_1.firstScore = _cursor.getInt(_cursorIndexOfFirstScore);
        _item_1.bestScore = _cursor.getInt(_cursorIndexOfBestScore);
        _item_1.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _item_1.bestAttemptNumber = _cursor.getInt(_cursorIndexOfBestAttemptNumber);
        if (_cursor.isNull(_cursorIndexOfFirstResult)) {
          _item_1.firstResult = null;
        } else {
          _item_1.firstResult = _cursor.getString(_cursorIndexOfFirstResult);
        }
        if (_cursor.isNull(_cursorIndexOfBestResult)) {
          _item_1.bestResult = null;
        } else {
          _item_1.bestResult = _cursor.getString(_cursorIndexOfBestResult);
        }
        _item_1.firstTimeSpent = _cursor.getInt(_cursorIndexOfFirstTimeSpent);
        _item_1.bestTimeSpent = _cursor.getInt(_cursorIndexOfBestTimeSpent);
        _item_1.firstDate = _cursor.getLong(_cursorIndexOfFirstDate);
        _item_1.bestDate = _cursor.getLong(_cursorIndexOfBestDate);
        _item_1.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _item_1.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cursor first, then the pooled query, on both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row for one code, or null if none. A null code binds NULL, and material_code
   * = NULL is never true, so passing null always returns null even when rows with a NULL code
   * exist.
   */
  @Override
  public LectureTest getByMaterialCode(final String materialCode) {
    // LIMIT 1 has no ORDER BY, so if several rows share a code, SQLite decides which one comes
    // back.
    final String _sql = "SELECT * FROM lecture_test_table WHERE material_code=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (materialCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, materialCode);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfFirstScore = CursorUtil.getColumnIndexOrThrow(_cursor, "first_score");
      final int _cursorIndexOfBestScore = CursorUtil.getColumnIndexOrThrow(_cursor, "best_score");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfBestAttemptNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "best_attempt_number");
      final int _cursorIndexOfFirstResult = CursorUtil.getColumnIndexOrThrow(_cursor, "first_result");
      final int _cursorIndexOfBestResult = CursorUtil.getColumnIndexOrThrow(_cursor, "best_result");
      final int _cursorIndexOfFirstTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "first_time_spent");
      final int _cursorIndexOfBestTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "best_time_spent");
      final int _cursorIndexOfFirstDate = CursorUtil.getColumnIndexOrThrow(_cursor, "first_date");
      final int _cursorIndexOfBestDate = CursorUtil.getColumnIndexOrThrow(_cursor, "best_date");
      final int _cursorIndexOfLastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final LectureTest _result;
      // moveToFirst is false on an empty cursor, which leads to the null result in the else
      // branch.
      if (_cursor.moveToFirst()) {
        _result = new LectureTest();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _result.materialCode = null;
        } else {
          _result.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        _result.firstScore = _cursor.getInt(_cursorIndexOfFirstScore);
        _result.bestScore = _cursor.getInt(_cursorIndexOfBestScore);
        _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        _result.bestAttemptNumber = _cursor.getInt(_cursorIndexOfBestAttemptNumber);
        if (_cursor.isNull(_cursorIndexOfFirstResult)) {
          _result.firstResult = null;
        } else {
          _result.firstResult = _cursor.getString(_cursorIndexOfFirstResult);
        }
        if (_cursor.isNull(_cursorIndexOfBestResult)) {
          _result.bestResult = null;
        } else {
          _result.bestResult = _cursor.getString(_cursorIndexOfBestResult);
        }
        _result.firstTimeSpent = _cursor.getInt(_cursorIndexOfFirstTimeSpent);
        _result.bestTimeSpent = _cursor.getInt(_cursorIndexOfBestTimeSpent);
        _result.firstDate = _cursor.getLong(_cursorIndexOfFirstDate);
        _result.bestDate = _cursor.getLong(_cursorIndexOfBestDate);
        _result.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _result.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
