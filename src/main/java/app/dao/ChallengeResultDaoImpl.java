/*
 * Room-backed storage of StudentResult rows in challenge_result_table. insertAll writes a batch in
 * one transaction, getByRound reads one round's rows ranked best first, and deleteAll clears the
 * table. Fields pair with columns as key to hash, resultsJson to results, totalScore to
 * total_score and totalTime to total_time, while the other names match. Each getByRound call
 * builds fresh objects from the cursor, with no caching between calls.
 */
package app.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.StudentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChallengeResultDaoImpl implements ChallengeResultDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStudentResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChallengeResultDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfStudentResult = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so an integer primary key gets a new rowid; OR
        // IGNORE drops conflicting rows, which come back as -1 in insertAll's id list.
        return "INSERT OR IGNORE INTO `challenge_result_table` (`id`,`hash`,`round`,`name`,`username`,`platform`,`country`,`state`,`school`,`results`,`total_score`,`total_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (StudentResult) entity);
      }

      // Bind order must follow the column list: id, hash, round, the seven text columns from name
      // to results, then total_score as a double and total_time as a long; null strings go through
      // bindNull.
      protected void bind(SupportSQLiteStatement statement, StudentResult entity) {
        statement.bindLong(1, entity.id);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        // round is a primitive bound as a long, so it is never stored as NULL.
        statement.bindLong(3, entity.round);
        if (entity.name == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.name);
        }
        if (entity.username == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.username);
        }
        if (entity.platform == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.platform);
        }
        if (entity.country == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.country);
        }
        if (entity.state == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.state);
        }
        if (entity.school == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.school);
        }
        if (entity.resultsJson == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.resultsJson);
        }
        statement.bindDouble(11, entity.totalScore);
        statement.bindLong(12, entity.totalTime);
      }
    };
    // Shared DELETE statement, borrowed and returned around each deleteAll call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM challenge_result_table";
        return _query;
      }
    };
  }

  /**
   * Empty: no field needs a type converter.
   */
  public static List getConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<StudentResult> items) {
    __db.assertNotSuspendingTransaction();
    // One transaction for the batch: an exception before setTransactionSuccessful rolls every row
    // back.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfStudentResult.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StudentResult> getByRound(int round) {
    // Ranks by score, highest first, breaking ties by the lower total_time: rows (90, 120), (95,
    // 200), (90, 100) come back as (95, 200), (90, 100), (90, 120).
    final String _sql = "SELECT * FROM challenge_result_table WHERE round=? ORDER BY total_score DESC, total_time ASC";
    // Pooled query sized for one argument; the finally block releases it after the cursor closes
    // so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, round);
    // Throws when called inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name, so the table's column order does not matter; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfRound = CursorUtil.getColumnIndexOrThrow(_cursor, "round");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "school");
      final int _cursorIndexOfResults = CursorUtil.getColumnIndexOrThrow(_cursor, "results");
      final int _cursorIndexOfTotalScore = CursorUtil.getColumnIndexOrThrow(_cursor, "total_score");
      final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time");
      // Presized from the row count; a round with no rows returns an empty list, never null.
      final List<StudentResult> _result = new ArrayList<StudentResult>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StudentResult _item;
        _item = new StudentResult();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        _item.round = _cursor.getInt(_cursorIndexOfRound);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _item.username = null;
        } else {
          _item.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item.platform = null;
        } else {
          _item.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfSchool)) {
          _item.school = null;
        } else {
          _item.school = _cursor.getString(_cursorIndexOfSchool);
        }
        if (_cursor.isNull(_cursorIndexOfResults)) {
          _item.resultsJson = null;
        } else {
          _item.resultsJson = _cursor.getString(_cursorIndexOfResults);
        }
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        _item.totalTime = _cursor.getInt(_cursorIndexOfTotalTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Nested finally blocks end the transaction before releasing the statement, and both run even
    // if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
