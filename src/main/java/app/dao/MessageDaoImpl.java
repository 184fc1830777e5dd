/*
 * Room-backed storage of Message rows in va_table, with the boolean sent flag kept as integer 1 or
 * 0. insertAll and updateAll each run their batch in a single transaction, and getBySent reads the
 * rows carrying a given flag. The same 1/0 encoding is used when binding inserts, updates and the
 * query argument, and any nonzero stored value reads back as true.
 */
package app.dao;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageDaoImpl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessage;

  public MessageDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // An id of 0 is stored as NULL so a new rowid is assigned; rows that break a constraint
        // are skipped and reported as -1 ids.
        return "INSERT OR IGNORE INTO `va_table` (`id`,`message`,`sent`,`entry_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (Message) entity);
      }

      protected void bind(SupportSQLiteStatement statement, Message entity) {
        statement.bindLong(1, entity.id);
        if (entity.message == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.message);
        }
        final int _tmp = entity.sent ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.entryDate);
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        // The id is bound twice, as a value and again at position 5 for the WHERE match, so a row
        // keeps its id and an item whose id has no row changes nothing; OR ABORT makes a
        // constraint violation throw.
        return "UPDATE OR ABORT `va_table` SET `id` = ?,`message` = ?,`sent` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (Message) entity);
      }

      protected void bind(SupportSQLiteStatement statement, Message entity) {
        statement.bindLong(1, entity.id);
        if (entity.message == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.message);
        }
        final int _tmp = entity.sent ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.entryDate);
        statement.bindLong(5, entity.id);
      }
    };
  }

  /**
   * Empty: sent is converted inline rather than through a type converter.
   */
  public static List getConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<Message> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfMessage.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<Message> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per item; if one throws, the transaction is not marked successful and
      // all earlier updates roll back.
      __updateAdapterOfMessage.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Message> getBySent(boolean sent) {
    // The flag argument uses the same 1/0 encoding as the writes, so true matches rows stored as
    // 1.
    final String _sql = "SELECT * FROM va_table WHERE `sent`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
      // No rows with the flag give an empty list, not null.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _item.sent = _tmp_1 != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing after closing returns the pooled query for reuse; the finally also covers a
      // throw during mapping.
      _statement.release();
    }
  }
}
