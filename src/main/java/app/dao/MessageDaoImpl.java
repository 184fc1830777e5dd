package app.dao;

import android.database.Cursor;

import com.qualera.db.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageDaoImpl implements MessageDao {
  private final W.q_2 __db;

  private final W.i_2 __insertionAdapterOfMessage;

  private final W.h_2 __updateAdapterOfMessage;

  public MessageDaoImpl(W.q_2 database) {
    this.__db = database;
    this.__insertionAdapterOfMessage = new W.i_2(database) {
      @Override
      protected String e() {
        // nullif turns an id of 0 into NULL so the row gets a new id. OR IGNORE skips a
        // conflicting row instead of failing the batch.
        return "INSERT OR IGNORE INTO `va_table` (`id`,`message`,`sent`,`entry_date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void i(Z.k_2 statement, Object entity) {
        bind(statement, (Message) entity);
      }

      protected void bind(Z.k_2 statement, Message entity) {
        statement.J(1, entity.id);
        if (entity.message == null) {
          statement.v(2);
        } else {
          statement.k(2, entity.message);
        }
        // Stored as 1 or 0; getBySent reads any nonzero value as true.
        final int _tmp = entity.sent ? 1 : 0;
        statement.J(3, _tmp);
        statement.J(4, entity.entryDate);
      }
    };
    this.__updateAdapterOfMessage = new W.h_2(database) {
      @Override
      protected String e() {
        // The id is bound twice. Position 1 rewrites it and position 5 picks the row, so both
        // carry the same value.
        return "UPDATE OR ABORT `va_table` SET `id` = ?,`message` = ?,`sent` = ?,`entry_date` = ? WHERE `id` = ?";
      }

      @Override
      protected void i(Z.k_2 statement, Object entity) {
        bind(statement, (Message) entity);
      }

      protected void bind(Z.k_2 statement, Message entity) {
        statement.J(1, entity.id);
        if (entity.message == null) {
          statement.v(2);
        } else {
          statement.k(2, entity.message);
        }
        final int _tmp = entity.sent ? 1 : 0;
        statement.J(3, _tmp);
        statement.J(4, entity.entryDate);
        statement.J(5, entity.id);
      }
    };
  }

  public static List getConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<Message> items) {
    __db.d();
    __db.e();
    try {
      List<Long> _result = __insertionAdapterOfMessage.k(items);
      // A() is reached only when k() returns; i() runs in finally on both paths.
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void updateAll(List<Message> items) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfMessage.k(items);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<Message> getBySent(boolean sent) {
    final String _sql = "SELECT * FROM va_table WHERE `sent`=?";
    final W.t_2 _statement = W.t_2.g(_sql, 1);
    int _argIndex = 1;
    final int _tmp = sent ? 1 : 0;
    _statement.J(_argIndex, _tmp);
    __db.d();
    final Cursor _cursor = X.b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = X.a_2.e(_cursor, "id");
      final int _cursorIndexOfMessage = X.a_2.e(_cursor, "message");
      final int _cursorIndexOfSent = X.a_2.e(_cursor, "sent");
      final int _cursorIndexOfEntryDate = X.a_2.e(_cursor, "entry_date");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // message is the only column checked for NULL; the others are read as they come.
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
      // Both run even if reading a row throws.
      _cursor.close();
      _statement.n();
    }
  }
}
