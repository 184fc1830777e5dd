/*
 * Persists ScoreEntry records in score_table through Room, binding each field to a column on write
 * and copying columns back into new objects on read. The constructor compiles an insert adapter,
 * an update adapter and two shared delete statements once, all tied to the given RoomDatabase.
 * Insert and update each run in their own transaction, which commits only if the adapter call
 * returns normally. Lookups acquire a pooled query and bind tag and subject as parameters rather
 * than splicing them into the SQL. They close the cursor and release the query in a finally block
 * whatever happens.
 */
package app.dao;

import android.database.Cursor;

import com.qualera.db.ScoreEntry;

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

public final class ScoreDaoImpl implements ScoreDao {
  /**
   * Database that supplies the connection and transactions for every statement in this class.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement compiled once; insert binds one ScoreEntry into it per call.
   */
  private final EntityInsertionAdapter<ScoreEntry> __insertionAdapterOfScoreEntry;

  /**
   * Update statement keyed on id, used by update.
   */
  private final EntityDeletionOrUpdateAdapter<ScoreEntry> __updateAdapterOfScoreEntry;

  /**
   * Shared statements hold the SQL to clear score_table or delete one row by id, handed out
   * through acquire and returned through release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public ScoreDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScoreEntry = new EntityInsertionAdapter<ScoreEntry>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE skips a row that conflicts with an existing one, and nullif(?, 0) turns id 0
        // into NULL so SQLite generates the id. For example, an entry with id 0 is stored under
        // the next free rowid.
        return "INSERT OR IGNORE INTO `score_table` (`id`,`tag`,`subject`,`score`,`percent`,`time`,`update_date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ScoreEntry entity) {
        statement.bindLong(1, entity.id);
        // tag and subject may be null, so a null is bound as SQL NULL; bindString does not accept
        // null.
        if (entity.tag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.tag);
        }
        if (entity.subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subject);
        }
        statement.bindDouble(4, entity.score);
        statement.bindDouble(5, entity.percent);
        statement.bindLong(6, entity.time);
        statement.bindLong(7, entity.updateDate);
      }
    };
    this.__updateAdapterOfScoreEntry = new EntityDeletionOrUpdateAdapter<ScoreEntry>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT turns a constraint violation into an exception, which rolls back the
        // transaction opened in update.
        return "UPDATE OR ABORT `score_table` SET `id` = ?,`tag` = ?,`subject` = ?,`score` = ?,`percent` = ?,`time` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ScoreEntry entity) {
        statement.bindLong(1, entity.id);
        if (entity.tag == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.tag);
        }
        if (entity.subject == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subject);
        }
        statement.bindDouble(4, entity.score);
        statement.bindDouble(5, entity.percent);
        statement.bindLong(6, entity.time);
        statement.bindLong(7, entity.updateDate);
        // The eighth parameter selects the row by the entry's own id, so the SET of id writes the
        // same value back and the row keeps its key.
        statement.bindLong(8, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM score_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM score_table WHERE `id`=?";
        return _query;
      }
    };
  }

  /**
   * Returns the immutable shared empty list; callers must not add to it.
   */
  public static List<?> getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public Long insert(ScoreEntry item) {
    // Fails fast if a suspending (coroutine) transaction is active, because this blocking method
    // starts its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the generated row id, or -1 when OR IGNORE dropped the row.
      final Long _result = __insertionAdapterOfScoreEntry.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ScoreEntry item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so an entry whose id matches no row is ignored
      // without any error.
      __updateAdapterOfScoreEntry.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ScoreEntry findByTagAndSubject(final String tag, final String subject) {
    // Both columns must match. A null tag or subject binds NULL, and because col = NULL is never
    // true in SQL, such a call returns null. LIMIT 1 stops at the first match, and with no ORDER
    // BY, SQLite decides which duplicate comes back.
    final String _sql = "SELECT * FROM score_table WHERE `tag`=? AND `subject`=? LIMIT 1";
    // 2 is the number of bind slots the query reserves, matching the two question marks.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final ScoreEntry _result;
      // moveToFirst returns false on an empty result, which is how the not-found case becomes a
      // null return.
      if (_cursor.moveToFirst()) {
        _result = new ScoreEntry();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _result.tag = null;
        } else {
          _result.tag = _cursor.getString(_cursorIndexOfTag);
        }
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _result.subject = null;
        } else {
          _result.subject = _cursor.getString(_cursorIndexOfSubject);
        }
        _result.score = _cursor.getDouble(_cursorIndexOfScore);
        _result.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _result.time = _cursor.getInt(_cursorIndexOfTime);
        _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScoreEntry> getAll() {
    // No ORDER BY, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM score_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      // Sized to the row count so the list does not resize while rows are copied.
      final List<ScoreEntry> _result = new ArrayList<ScoreEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ScoreEntry _item;
        _item = new ScoreEntry();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfTag);
        }
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _item.subject = null;
        } else {
          _item.subject = _cursor.getString(_cursorIndexOfSubject);
        }
        _item.score = _cursor.getDouble(_cursorIndexOfScore);
        _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _item.time = _cursor.getInt(_cursorIndexOfTime);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases the cursor and query on every exit path, including exceptions from column
      // lookups.
      _cursor.close();
      _statement.release();
    }
  }
}
