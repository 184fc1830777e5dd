package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import W.i_2;
import W.q_2;
import W.t_2;
import W.y_2;
import X.a_2;
import X.b_2;
import Z.k_2;

/**
 * Maps TutorChat to tutor_chat_table. Only insert, a per-thread read and a per-thread delete are
 * exposed through the interface.
 */
public final class TutorChatDaoImpl implements TutorChatDao {
  private final q_2 __db;

  private final i_2<TutorChat> __insertionAdapterOfTutorChat;

  private final y_2 __preparedStmtOfDeleteAll;

  private final y_2 __preparedStmtOfDeleteById;

  private final y_2 __preparedStmtOfDeleteByThread;

  public TutorChatDaoImpl(q_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfTutorChat = new i_2<TutorChat>(__db) {
      @Override
      protected String e() {
        // nullif sends an id of 0 as NULL, so new messages are not all written with id 0. OR
        // IGNORE drops a row that breaks a constraint without throwing.
        return "INSERT OR IGNORE INTO `tutor_chat_table` (`id`,`thread_code`,`material_code`,`message`,`is_tutor`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void i(k_2 statement, TutorChat entity) {
        // Parameter order: 1 id, 2 thread_code, 3 material_code, 4 message, 5 is_tutor, 6
        // entry_date.
        statement.J(1, entity.id);
        if (entity.threadCode == null) {
          statement.v(2);
        } else {
          statement.k(2, entity.threadCode);
        }
        if (entity.materialCode == null) {
          statement.v(3);
        } else {
          statement.k(3, entity.materialCode);
        }
        if (entity.message == null) {
          statement.v(4);
        } else {
          statement.k(4, entity.message);
        }
        // is_tutor is stored as 1 or 0 and read back as true for any nonzero value.
        final int _tmp = entity.isTutor ? 1 : 0;
        statement.J(5, _tmp);
        statement.J(6, entity.entryDate);
      }
    };
    this.__preparedStmtOfDeleteAll = new y_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM tutor_chat_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new y_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM tutor_chat_table WHERE `id`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByThread = new y_2(__db) {
      @Override
      public String e() {
        // Removes every message of the thread in one statement.
        final String _query = "DELETE FROM tutor_chat_table WHERE thread_code=?";
        return _query;
      }
    };
  }

  public static List<?> getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<TutorChat> attribute) {
    __db.d();
    __db.e();
    try {
      final List<Long> _result = __insertionAdapterOfTutorChat.k(attribute);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void deleteByThread(final String code) {
    __db.d();
    final Z.k_2 _stmt = __preparedStmtOfDeleteByThread.b();
    int _argIndex = 1;
    if (code == null) {
      _stmt.v(_argIndex);
    } else {
      _stmt.k(_argIndex, code);
    }
    try {
      __db.e();
      try {
        _stmt.o();
        __db.A();
      } finally {
        __db.i();
      }
    } finally {
      __preparedStmtOfDeleteByThread.h(_stmt);
    }
  }

  @Override
  public List<TutorChat> getByThread(final String code) {
    // There is no ORDER BY, so messages are not guaranteed to come back in entryDate order.
    final String _sql = "SELECT * FROM tutor_chat_table WHERE thread_code=?";
    final t_2 _statement = t_2.g(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.v(_argIndex);
    } else {
      _statement.k(_argIndex, code);
    }
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfThreadCode = a_2.e(_cursor, "thread_code");
      final int _cursorIndexOfMaterialCode = a_2.e(_cursor, "material_code");
      final int _cursorIndexOfMessage = a_2.e(_cursor, "message");
      final int _cursorIndexOfIsTutor = a_2.e(_cursor, "is_tutor");
      final int _cursorIndexOfEntryDate = a_2.e(_cursor, "entry_date");
      // The list is presized from the row count. A thread with no rows gives an empty list.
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
        _item.isTutor = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.n();
    }
  }
}
