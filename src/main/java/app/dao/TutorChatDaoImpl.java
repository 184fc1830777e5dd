/*
 * Stores and reads TutorChat messages in tutor_chat_table through Room. The constructor builds one
 * insertion adapter and three shared delete statements on the given RoomDatabase. insertAll and
 * deleteByThread use these inside transactions, while getByThread runs a pooled query and copies
 * every matching row into a new TutorChat. The thread code is the key that the read and delete
 * methods shown here filter on.
 */
package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TutorChatDaoImpl implements TutorChatDao {
  /**
   * Database that provides the connection and transactions for every statement below.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement compiled once and reused for each message in insertAll.
   */
  private final EntityInsertionAdapter<TutorChat> __insertionAdapterOfTutorChat;

  /**
   * Shared delete statements for the whole table, one id, or one thread; each is borrowed with
   * acquire and returned with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByThread;

  public TutorChatDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTutorChat = new EntityInsertionAdapter<TutorChat>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE skips a message that conflicts with an existing row, and nullif(?, 0) turns id
        // 0 into NULL so SQLite assigns a new id.
        return "INSERT OR IGNORE INTO `tutor_chat_table` (`id`,`thread_code`,`material_code`,`message`,`is_tutor`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, TutorChat entity) {
        statement.bindLong(1, entity.id);
        if (entity.threadCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.threadCode);
        }
        if (entity.materialCode == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.materialCode);
        }
        if (entity.message == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.message);
        }
        // SQLite has no boolean type, so isTutor is stored as 1 or 0, and getByThread reads it
        // back as a non-zero test.
        final int _tmp = entity.isTutor ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.entryDate);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tutor_chat_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tutor_chat_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByThread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tutor_chat_table WHERE thread_code=?";
        return _query;
      }
    };
  }

  public static List<?> getEmptyList() {
    return Collections.emptyList();
  }

  /**
   * Inserts the whole list in one transaction and returns one id per item in list order, with -1
   * for any item skipped by OR IGNORE; an empty list yields an empty list.
   */
  @Override
  public List<Long> insertAll(List<TutorChat> attribute) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfTutorChat.insertAndReturnIdsList(attribute);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByThread(final String code) {
    __db.assertNotSuspendingTransaction();
    // Borrows the compiled statement; the outer finally returns it even when the delete or the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByThread.acquire();
    int _argIndex = 1;
    // A null code binds NULL, and thread_code = NULL matches no row, so nothing is deleted.
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    try {
      // The delete runs in its own transaction, which commits only if executeUpdateDelete returns
      // normally.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByThread.release(_stmt);
    }
  }

  @Override
  public List<TutorChat> getByThread(final String code) {
    // No ORDER BY, so messages come back in whatever order SQLite yields; TutorChat.loadRecent
    // trims to the last 500 in this order.
    final String _sql = "SELECT * FROM tutor_chat_table WHERE thread_code=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfThreadCode = CursorUtil.getColumnIndexOrThrow(_cursor, "thread_code");
      final int _cursorIndexOfMaterialCode = CursorUtil.getColumnIndexOrThrow(_cursor, "material_code");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfIsTutor = CursorUtil.getColumnIndexOrThrow(_cursor, "is_tutor");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      // Sized to the row count so the list does not grow while rows are copied.
      final List<TutorChat> _result = new ArrayList<TutorChat>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TutorChat _item;
        _item = new TutorChat();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfThreadCode)) {
          _item.threadCode = null;
        } else {
          _item.threadCode = _cursor.getString(_cursorIndexOfThreadCode);
        }
        if (_cursor.isNull(_cursorIndexOfMaterialCode)) {
          _item.materialCode = null;
        } else {
          _item.materialCode = _cursor.getString(_cursorIndexOfMaterialCode);
        }
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTutor);
        // Any non-zero stored value reads back as true.
        _item.isTutor = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
