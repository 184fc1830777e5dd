/*
 * Stores and reads Progress records in lecture_activity_table, pairing each Progress field with
 * one column. The constructor builds reusable statement holders once. insert and updateAll pass
 * records to those holders inside a transaction. getByCodes and getAll bind arguments into a
 * pooled query, copy each cursor row into a new Progress, then close the cursor and release the
 * query. Each of the four DAO methods asserts it is off the main thread before it touches the
 * database, and writes and reads use the same column-to-field pairing.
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

import com.qualera.db.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LectureActivityDaoImpl implements ResultDao {
  /**
   * The database every adapter and shared statement is built on; insert and updateAll also open
   * their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR IGNORE text and its bind step; insert reuses it on every call.
   */
  private final EntityInsertionAdapter<Progress> __insertionAdapterOfTrackData;

  /**
   * Holds the UPDATE matched by id, with its bind step; updateAll runs it once per list element.
   */
  private final EntityDeletionOrUpdateAdapter<Progress> __updateAdapterOfTrackData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMaterialCode;

  /**
   * The statement holders are created once here and reused across calls instead of being rebuilt
   * each time.
   */
  public LectureActivityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackData = new EntityInsertionAdapter<Progress>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets an integer primary key receive a
        // fresh row id; a nonzero id is kept as given. If that id already exists, OR IGNORE skips
        // the row instead of failing. Example: a Progress with id 0 gets a new row, while id 5 on
        // an existing row leaves the table unchanged.
        return "INSERT OR IGNORE INTO `lecture_activity_table` (`id`,`subject`,`material_code`,`material_type`,`time_spent`,`active_time_spent`,`attempt_count`,`view_count`,`state_data`,`completion_level`,`update_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Progress value) {
        // Positions follow the column list of the INSERT text: subject gets ownerId, material_code
        // gets key, material_type gets title, and so on. Reordering either side without the other
        // shifts values into the wrong columns.
        stmt.bindLong(1, value.id);
        // Nullable strings go through bindNull, since bindString does not accept null.
        if (value.ownerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ownerId);
        }
        if (value.key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.key);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        stmt.bindLong(5, value.correct);
        stmt.bindLong(6, value.wrong);
        stmt.bindLong(7, value.skipped);
        stmt.bindLong(8, value.attempts);
        if (value.lastAnswer == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.lastAnswer);
        }
        stmt.bindLong(10, value.score);
        stmt.bindLong(11, value.createdTime);
        stmt.bindLong(12, value.updatedTime);
      }
    };
    this.__updateAdapterOfTrackData = new EntityDeletionOrUpdateAdapter<Progress>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; an id that matches
        // no row changes nothing and raises no error.
        return "UPDATE OR ABORT `lecture_activity_table` SET `id` = ?,`subject` = ?,`material_code` = ?,`material_type` = ?,`time_spent` = ?,`active_time_spent` = ?,`attempt_count` = ?,`view_count` = ?,`state_data` = ?,`completion_level` = ?,`update_date` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Progress value) {
        // The first twelve binds match the insert position for position. The id is bound again at
        // 13 for the WHERE clause, so position 1 just rewrites id with its own value.
        stmt.bindLong(1, value.id);
        if (value.ownerId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ownerId);
        }
        if (value.key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.key);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        stmt.bindLong(5, value.correct);
        stmt.bindLong(6, value.wrong);
        stmt.bindLong(7, value.skipped);
        stmt.bindLong(8, value.attempts);
        if (value.lastAnswer == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.lastAnswer);
        }
        stmt.bindLong(10, value.score);
        stmt.bindLong(11, value.createdTime);
        stmt.bindLong(12, value.updatedTime);
        stmt.bindLong(13, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lecture_activity_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lecture_activity_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMaterialCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lecture_activity_table WHERE material_code=?";
        return _query;
      }
    };
  }

  /**
   * No converter classes are listed because every field is bound and read as a plain number or
   * string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Updates each record by id in one transaction: either all updates commit, or, if one throws,
   * the earlier ones roll back with it. The per-row counts are discarded, so records whose id
   * matches no row pass silently.
   */
  @Override
  public void updateAll(final List<Progress> data) {
    // Throws IllegalStateException when called on the main thread, unless the database was built
    // to allow main-thread queries.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // The single compiled statement is rebound and run for each element, in list order.
      __updateAdapterOfTrackData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception; the transaction commits only if setTransactionSuccessful
      // was reached.
      __db.endTransaction();
    }
  }

  /**
   * Returns every row whose material_code is in the given list. The SQL gets one placeholder per
   * code, so its text depends on the list size: ["A", "B"] gives IN (?,?) with A bound at 1 and B
   * at 2.
   */
  @Override
  public List<Progress> getByCodes(final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lecture_activity_table WHERE material_code IN (");
    // A null list gets one placeholder bound to NULL; because material_code IN (NULL) is never
    // true, the result is empty. An empty list yields IN (), which SQLite accepts and which also
    // matches nothing.
    final int _inputSize = data == null ? 1 : data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // acquire hands out a pooled query sized for _inputSize arguments; the finally block must
    // release it so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : data) {
        // A null element is bound as NULL and matches no row, but it still takes its own position
        // so later codes stay aligned.
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    __db.assertNotMainThread();
    // false skips copying the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once, before the loop, so the column order of SELECT *
      // does not matter; a missing column throws instead of returning -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
      final int _cursorIndexOfCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfWrong = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
      final int _cursorIndexOfSkipped = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfLastAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      // There is no ORDER BY, so rows come in whatever order SQLite returns them; a code listed
      // twice still returns each matching row once.
      while (_cursor.moveToNext()) {
        final Progress _item_1;
        _item_1 = new Progress();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        // String columns keep NULL as null; the numeric columns below are read with no NULL check.
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _item_1.ownerId = null;
        } else {
          _item_1.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item_1.key = null;
        } else {
          _item_1.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item_1.title = null;
        } else {
          _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item_1.correct = _cursor.getInt(_cursorIndexOfCorrect);
        _item_1.wrong = _cursor.getInt(_cursorIndexOfWrong);
        _item_1.skipped = _cursor.getInt(_cursorIndexOfSkipped);
        _item_1.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        if (_cursor.isNull(_cursorIndexOfLastAnswer)) {
          _item_1.lastAnswer = null;
        } else {
          _item_1.lastAnswer = _cursor.getString(_cursorIndexOfLastAnswer);
        }
        _item_1.score = _cursor.getInt(_cursorIndexOfScore);
        _item_1.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item_1.updatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and then the pooled query released, whether mapping finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict; it runs in
   * its own transaction and refuses the main thread.
   */
  @Override
  public Long insert(final Progress data) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfTrackData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns all rows with no filter or ordering, mapped exactly as in getByCodes; acquire gets 0
   * because the SQL has no placeholders.
   */
  @Override
  public List<Progress> getAll() {
    final String _sql = "SELECT * FROM lecture_activity_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "material_type");
      final int _cursorIndexOfCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfWrong = CursorUtil.getColumnIndexOrThrow(_cursor, "active_time_spent");
      final int _cursorIndexOfSkipped = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "view_count");
      final int _cursorIndexOfLastAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "state_data");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_level");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      final List<Progress> _result = new ArrayList<Progress>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Progress _item;
        _item = new Progress();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _item.ownerId = null;
        } else {
          _item.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.correct = _cursor.getInt(_cursorIndexOfCorrect);
        _item.wrong = _cursor.getInt(_cursorIndexOfWrong);
        _item.skipped = _cursor.getInt(_cursorIndexOfSkipped);
        _item.attempts = _cursor.getInt(_cursorIndexOfAttempts);
        if (_cursor.isNull(_cursorIndexOfLastAnswer)) {
          _item.lastAnswer = null;
        } else {
          _item.lastAnswer = _cursor.getString(_cursorIndexOfLastAnswer);
        }
        _item.score = _cursor.getInt(_cursorIndexOfScore);
        _item.createdTime = _cursor.getLong(_cursorIndexOfCreatedTime);
        _item.updatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
