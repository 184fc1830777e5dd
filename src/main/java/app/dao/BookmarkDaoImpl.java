/*
 * Room-backed storage of Breadcrumb bookmarks in bookmark_table. Fields map to columns by
 * position: level1 to hash, level2 content_name, level3 exam_type, level4 subject, level5 season,
 * rawPath question_id, level6 question_no, timestamp entry_date, and the reader uses the same
 * pairing. Each write runs inside its own transaction on the shared RoomDatabase, while getAllLive
 * returns a LiveData that re-runs its query whenever bookmark_table is invalidated. Every public
 * method except getAllLive first asserts that it is not inside a suspending transaction.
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

import androidx.lifecycle.LiveData;

import com.qualera.db.Breadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class BookmarkDaoImpl implements BookmarkDao {
  /**
   * Shared database handle; the adapters, statements, queries and transactions all go through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBreadcrumb;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBreadcrumb;

  /**
   * Reusable DELETE statement; deleteAll acquires and releases it around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByIds;

  public BookmarkDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfBreadcrumb = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so SQLite assigns a new rowid for an integer
        // primary key; OR IGNORE skips a row that breaks a constraint instead of failing the whole
        // batch.
        return "INSERT OR IGNORE INTO `bookmark_table` (`id`,`hash`,`content_name`,`exam_type`,`subject`,`season`,`question_id`,`question_no`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (Breadcrumb) entity);
      }

      // Nullable strings go through bindNull because bindString rejects null; the order of binds
      // must match the column list in createQuery, which puts rawPath before level6.
      protected void bind(SupportSQLiteStatement statement, Breadcrumb entity) {
        statement.bindLong(1, entity.id);
        if (entity.level1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.level1);
        }
        if (entity.level2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.level2);
        }
        if (entity.level3 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.level3);
        }
        if (entity.level4 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.level4);
        }
        if (entity.level5 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.level5);
        }
        if (entity.rawPath == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.rawPath);
        }
        if (entity.level6 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.level6);
        }
        statement.bindLong(9, entity.timestamp);
      }
    };
    this.__updateAdapterOfBreadcrumb = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `bookmark_table` SET `id` = ?,`hash` = ?,`content_name` = ?,`exam_type` = ?,`subject` = ?,`season` = ?,`question_id` = ?,`question_no` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (Breadcrumb) entity);
      }

      protected void bind(SupportSQLiteStatement statement, Breadcrumb entity) {
        statement.bindLong(1, entity.id);
        if (entity.level1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.level1);
        }
        if (entity.level2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.level2);
        }
        if (entity.level3 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.level3);
        }
        if (entity.level4 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.level4);
        }
        if (entity.level5 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.level5);
        }
        if (entity.rawPath == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.rawPath);
        }
        if (entity.level6 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.level6);
        }
        statement.bindLong(9, entity.timestamp);
        statement.bindLong(10, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIds = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark_table WHERE `id`=?";
        return _query;
      }
    };
  }

  /**
   * Empty because every field binds directly as a long or a string, with no type converters.
   */
  public static List getConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<Breadcrumb> items) {
    // Throws if called from inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction makes the batch all-or-nothing: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      // The returned ids follow the order of items; a row skipped by OR IGNORE gets -1.
      List<Long> _result = __insertionAdapterOfBreadcrumb.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // The outer finally returns the statement to its pool even when the delete or the transaction
    // throws.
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

  @Override
  public LiveData<List<Breadcrumb>> getAllLive() {
    final String _sql = "SELECT * FROM bookmark_table ORDER BY entry_date DESC";
    // Acquired once and reused by every re-run of the callable, so it is not released inside
    // call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable re-runs on Room's query executor each time bookmark_table changes while the
    // LiveData has active observers; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"bookmark_table"}, false, new Callable<List<Breadcrumb>>() {
      @Override
      public List<Breadcrumb> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter; a missing
          // column throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "content_name");
          final int _cursorIndexOfExamType = CursorUtil.getColumnIndexOrThrow(_cursor, "exam_type");
          final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
          final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "question_id");
          final int _cursorIndexOfQuestionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "question_no");
          final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
          // Presized to the row count; an empty table yields an empty list rather than null.
          final List<Breadcrumb> _result = new ArrayList<Breadcrumb>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Breadcrumb _item;
            _item = new Breadcrumb();
            // Columns map back to the same fields the insert binds, for example question_id into
            // rawPath and question_no into level6.
            _item.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfHash)) {
              _item.level1 = null;
            } else {
              _item.level1 = _cursor.getString(_cursorIndexOfHash);
            }
            if (_cursor.isNull(_cursorIndexOfContentName)) {
              _item.level2 = null;
            } else {
              _item.level2 = _cursor.getString(_cursorIndexOfContentName);
            }
            if (_cursor.isNull(_cursorIndexOfExamType)) {
              _item.level3 = null;
            } else {
              _item.level3 = _cursor.getString(_cursorIndexOfExamType);
            }
            if (_cursor.isNull(_cursorIndexOfSubject)) {
              _item.level4 = null;
            } else {
              _item.level4 = _cursor.getString(_cursorIndexOfSubject);
            }
            if (_cursor.isNull(_cursorIndexOfSeason)) {
              _item.level5 = null;
            } else {
              _item.level5 = _cursor.getString(_cursorIndexOfSeason);
            }
            if (_cursor.isNull(_cursorIndexOfQuestionId)) {
              _item.rawPath = null;
            } else {
              _item.rawPath = _cursor.getString(_cursorIndexOfQuestionId);
            }
            if (_cursor.isNull(_cursorIndexOfQuestionNo)) {
              _item.level6 = null;
            } else {
              _item.level6 = _cursor.getString(_cursorIndexOfQuestionNo);
            }
            _item.timestamp = _cursor.getLong(_cursorIndexOfEntryDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally keeps the cursor from leaking when a getter throws.
          _cursor.close();
        }
      }

      // The query is released once this callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteByIds(List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built per call because the placeholder count follows the list size: ids [4, 9]
    // give DELETE FROM bookmark_table WHERE id IN (?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM bookmark_table WHERE id IN (");
    // A null list still gets one placeholder, bound to NULL below.
    final int _inputSize = ids == null ? 1 : ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (ids == null) {
      _stmt.bindNull(_argIndex);
    } else {
      // Placeholders are bound from 1 in list order; a null element binds NULL, which equals no
      // id, so it deletes nothing.
      for (Long _item : ids) {
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // All matching rows are removed in one transaction, so a failure deletes none of them.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
