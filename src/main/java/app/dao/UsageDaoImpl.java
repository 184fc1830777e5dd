/*
 * Keeps DataSync records, each a key with a count and a last date, in usage_table through Room.
 * The constructor builds an insert adapter and an update adapter on the given RoomDatabase. Insert
 * and update each run inside their own transaction, and reads use pooled queries whose cursors are
 * closed in finally blocks. Lookup is by key while update matches rows by id, so an object
 * returned by findByKey carries the id that update needs.
 */
package app.dao;

import android.database.Cursor;

import com.qualera.db.DataSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UsageDaoImpl implements UsageDao {
  /**
   * Database that owns the connection and transactions used by both adapters.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement compiled once and reused for each insert call.
   */
  private final EntityInsertionAdapter<DataSync> __insertionAdapterOfDataSync;

  /**
   * Update statement that rewrites one row selected by id.
   */
  private final EntityDeletionOrUpdateAdapter<DataSync> __updateAdapterOfDataSync;

  public UsageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataSync = new EntityInsertionAdapter<DataSync>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE skips a conflicting row, and nullif(?, 0) turns id 0 into NULL so SQLite
        // generates the id. For example, a new DataSync with id 0 gets the next free rowid.
        return "INSERT OR IGNORE INTO `usage_table` (`id`,`key`,`count`,`last_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DataSync entity) {
        statement.bindLong(1, entity.id);
        // A null key is bound as SQL NULL because bindString does not accept null.
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.lastDate);
      }
    };
    this.__updateAdapterOfDataSync = new EntityDeletionOrUpdateAdapter<DataSync>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT turns a constraint violation into an exception, which rolls back the
        // transaction opened in update.
        return "UPDATE OR ABORT `usage_table` SET `id` = ?,`key` = ?,`count` = ?,`last_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DataSync entity) {
        statement.bindLong(1, entity.id);
        if (entity.key == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.key);
        }
        statement.bindLong(3, entity.count);
        statement.bindLong(4, entity.lastDate);
        // The fifth parameter is the WHERE key, so the row with this id is rewritten and its id is
        // set to the same value.
        statement.bindLong(5, entity.id);
      }
    };
  }

  /**
   * Returns the immutable shared empty list; adding to it throws.
   */
  public static List<?> getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public void update(DataSync item) {
    // Fails fast if a suspending (coroutine) transaction is active, since this blocking method
    // begins its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An item whose id matches no row changes nothing and raises no error.
      __updateAdapterOfDataSync.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSync findByKey(final String key) {
    // No LIMIT: if several rows share a key, only the first row the cursor yields is returned. A
    // null key binds NULL, matches nothing and gives null.
    final String _sql = "SELECT * FROM usage_table WHERE `key`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfLastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      final DataSync _result;
      // moveToFirst is false when no row matched, which turns the not-found case into a null
      // return.
      if (_cursor.moveToFirst()) {
        _result = new DataSync();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long insert(DataSync item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the generated row id, or -1 when OR IGNORE dropped the row.
      final Long _result = __insertionAdapterOfDataSync.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DataSync> getAll() {
    // No ORDER BY, so the list follows whatever order SQLite returns.
    final String _sql = "SELECT * FROM usage_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfLastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_date");
      // Sized to the row count so the list does not grow while rows are copied.
      final List<DataSync> _result = new ArrayList<DataSync>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DataSync _item;
        _item = new DataSync();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _item.lastDate = _cursor.getLong(_cursorIndexOfLastDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Frees the cursor and returns the pooled query on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
