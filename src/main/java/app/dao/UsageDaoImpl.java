package app.dao;

import android.database.Cursor;

import com.qualera.db.DataSync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import W.h_2;
import W.i_2;
import W.q_2;
import W.t_2;
import X.a_2;
import X.b_2;
import Z.k_2;

/**
 * Maps DataSync to usage_table rows. A lookup by key returns the first matching row.
 */
public final class UsageDaoImpl implements UsageDao {
  private final q_2 __db;

  private final i_2<DataSync> __insertionAdapterOfDataSync;

  private final h_2<DataSync> __updateAdapterOfDataSync;

  public UsageDaoImpl(q_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataSync = new i_2<DataSync>(__db) {
      @Override
      protected String e() {
        // nullif sends an id of 0 as NULL, so new rows are not all written with id 0. OR IGNORE
        // drops a row that breaks a constraint without throwing.
        return "INSERT OR IGNORE INTO `usage_table` (`id`,`key`,`count`,`last_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void i(k_2 statement, DataSync entity) {
        // Parameter order: 1 id, 2 key, 3 count, 4 last_date.
        statement.J(1, entity.id);
        if (entity.key == null) {
          statement.v(2);
        } else {
          statement.k(2, entity.key);
        }
        statement.J(3, entity.count);
        statement.J(4, entity.lastDate);
      }
    };
    this.__updateAdapterOfDataSync = new h_2<DataSync>(__db) {
      @Override
      protected String e() {
        // id is set as parameter 1 and matched as parameter 5 from the same field, so the row
        // keeps its id. OR ABORT undoes the statement on a constraint failure.
        return "UPDATE OR ABORT `usage_table` SET `id` = ?,`key` = ?,`count` = ?,`last_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void i(k_2 statement, DataSync entity) {
        statement.J(1, entity.id);
        if (entity.key == null) {
          statement.v(2);
        } else {
          statement.k(2, entity.key);
        }
        statement.J(3, entity.count);
        statement.J(4, entity.lastDate);
        statement.J(5, entity.id);
      }
    };
  }

  /**
   * Collections.emptyList is immutable, so adding to the returned list throws
   * UnsupportedOperationException.
   */
  public static List<?> getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public void update(DataSync item) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfDataSync.j(item);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public DataSync findByKey(final String key) {
    // There is no LIMIT: every matching row is fetched, but only the first is read. With duplicate
    // keys, which row wins is not fixed.
    final String _sql = "SELECT * FROM usage_table WHERE `key`=?";
    final t_2 _statement = t_2.g(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.v(_argIndex);
    } else {
      _statement.k(_argIndex, key);
    }
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfKey = a_2.e(_cursor, "key");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfLastDate = a_2.e(_cursor, "last_date");
      final DataSync _result;
      // When no row has this key, the result is null.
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
      _statement.n();
    }
  }

  @Override
  public Long insert(DataSync item) {
    __db.d();
    __db.e();
    try {
      final Long _result = __insertionAdapterOfDataSync.j(item);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public List<DataSync> getAll() {
    final String _sql = "SELECT * FROM usage_table";
    final t_2 _statement = t_2.g(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfKey = a_2.e(_cursor, "key");
      final int _cursorIndexOfCount = a_2.e(_cursor, "count");
      final int _cursorIndexOfLastDate = a_2.e(_cursor, "last_date");
      // The list is presized from the row count. An empty table yields an empty list.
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
      _cursor.close();
      _statement.n();
    }
  }
}
