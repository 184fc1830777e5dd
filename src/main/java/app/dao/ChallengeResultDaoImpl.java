package app.dao;

import android.database.Cursor;

import com.qualera.db.StudentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Challenge results are only inserted, read back one round at a time, or cleared all at once.
 */
public final class ChallengeResultDaoImpl implements ChallengeResultDao {
  private final W.q_2 __db;

  private final W.i_2 __insertionAdapterOfStudentResult;

  private final W.y_2 __preparedStmtOfDeleteAll;

  public ChallengeResultDaoImpl(W.q_2 database) {
    this.__db = database;
    this.__insertionAdapterOfStudentResult = new W.i_2(database) {
      @Override
      protected String e() {
        // key is stored in the hash column and resultsJson in results. nullif maps id 0 to NULL so
        // a new id is assigned, and OR IGNORE drops a conflicting row.
        return "INSERT OR IGNORE INTO `challenge_result_table` (`id`,`hash`,`round`,`name`,`username`,`platform`,`country`,`state`,`school`,`results`,`total_score`,`total_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(Z.k_2 statement, Object entity) {
        bind(statement, (StudentResult) entity);
      }

      protected void bind(Z.k_2 statement, StudentResult entity) {
        statement.J(1, entity.id);
        if (entity.key == null) {
          statement.v(2);
        } else {
          statement.k(2, entity.key);
        }
        statement.J(3, entity.round);
        if (entity.name == null) {
          statement.v(4);
        } else {
          statement.k(4, entity.name);
        }
        if (entity.username == null) {
          statement.v(5);
        } else {
          statement.k(5, entity.username);
        }
        if (entity.platform == null) {
          statement.v(6);
        } else {
          statement.k(6, entity.platform);
        }
        if (entity.country == null) {
          statement.v(7);
        } else {
          statement.k(7, entity.country);
        }
        if (entity.state == null) {
          statement.v(8);
        } else {
          statement.k(8, entity.state);
        }
        if (entity.school == null) {
          statement.v(9);
        } else {
          statement.k(9, entity.school);
        }
        if (entity.resultsJson == null) {
          statement.v(10);
        } else {
          statement.k(10, entity.resultsJson);
        }
        // totalScore goes through w rather than J and is read back with getDouble; totalTime is
        // read back with getInt.
        statement.w(11, entity.totalScore);
        statement.J(12, entity.totalTime);
      }
    };
    this.__preparedStmtOfDeleteAll = new W.y_2(database) {
      @Override
      public String e() {
        final String _query = "DELETE FROM challenge_result_table";
        return _query;
      }
    };
  }

  public static List getConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertAll(List<StudentResult> items) {
    __db.d();
    __db.e();
    try {
      List<Long> _result = __insertionAdapterOfStudentResult.k(items);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public List<StudentResult> getByRound(int round) {
    // Ranking: higher total_score first, with ties broken by lower total_time. round must match
    // exactly.
    final String _sql = "SELECT * FROM challenge_result_table WHERE round=? ORDER BY total_score DESC, total_time ASC";
    final W.t_2 _statement = W.t_2.g(_sql, 1);
    int _argIndex = 1;
    _statement.J(_argIndex, round);
    __db.d();
    final Cursor _cursor = X.b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = X.a_2.e(_cursor, "id");
      final int _cursorIndexOfKey = X.a_2.e(_cursor, "hash");
      final int _cursorIndexOfRound = X.a_2.e(_cursor, "round");
      final int _cursorIndexOfName = X.a_2.e(_cursor, "name");
      final int _cursorIndexOfUsername = X.a_2.e(_cursor, "username");
      final int _cursorIndexOfPlatform = X.a_2.e(_cursor, "platform");
      final int _cursorIndexOfCountry = X.a_2.e(_cursor, "country");
      final int _cursorIndexOfState = X.a_2.e(_cursor, "state");
      final int _cursorIndexOfSchool = X.a_2.e(_cursor, "school");
      final int _cursorIndexOfResults = X.a_2.e(_cursor, "results");
      final int _cursorIndexOfTotalScore = X.a_2.e(_cursor, "total_score");
      final int _cursorIndexOfTotalTime = X.a_2.e(_cursor, "total_time");
      final List<StudentResult> _result = new ArrayList<StudentResult>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StudentResult _item;
        _item = new StudentResult();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // hash fills key; results fills resultsJson. The other columns keep their field names.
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
      // Both run even if mapping a row throws.
      _cursor.close();
      _statement.n();
    }
  }

  @Override
  public void deleteAll() {
    __db.d();
    // h(_stmt) in the outer finally runs even if the delete or i() throws. The delete clears every
    // round, not just one.
    final Z.k_2 _stmt = __preparedStmtOfDeleteAll.b();
    try {
      __db.e();
      try {
        _stmt.o();
        __db.A();
      } finally {
        __db.i();
      }
    } finally {
      __preparedStmtOfDeleteAll.h(_stmt);
    }
  }
}
