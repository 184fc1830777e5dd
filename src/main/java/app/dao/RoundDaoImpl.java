package app.dao;

import android.database.Cursor;

import com.qualera.db.ResultData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import W.h_2;
import W.i_2;
import W.q_2;
import W.t_2;
import W.y_2;
import X.a_2;
import X.b_2;
import Z.k_2;

/**
 * Maps ResultData to round_table rows. Each query closes its cursor in a finally block, so an
 * exception while reading does not leave it open.
 */
public final class RoundDaoImpl implements RoundDao {
  private final q_2 __db;

  private final i_2<ResultData> __insertionAdapterOfResultData;

  private final h_2<ResultData> __updateAdapterOfResultData;

  private final y_2 __preparedStmtOfDeleteAll;

  private final y_2 __preparedStmtOfDeleteById;

  public RoundDaoImpl(q_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfResultData = new i_2<ResultData>(__db) {
      @Override
      protected String e() {
        // nullif sends an id of 0 as NULL, so entities whose id was never set are not all written
        // with id 0. OR IGNORE skips a row that breaks a constraint instead of throwing.
        return "INSERT OR IGNORE INTO `round_table` (`id`,`result_id`,`round`,`total_score`,`total_time_spent`,`total_mark`,`subjects`,`started`,`entry_date`,`submit_date`,`posted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(k_2 statement, ResultData entity) {
        // Parameter numbers are 1-based and follow the column list above: 1 is id, through 11 for
        // posted.
        statement.J(1, entity.id);
        statement.J(2, entity.resultId);
        statement.J(3, entity.round);
        statement.w(4, entity.totalScore);
        statement.J(5, entity.totalTimeSpent);
        statement.w(6, entity.totalMark);
        if (entity.subjects == null) {
          statement.v(7);
        } else {
          statement.k(7, entity.subjects);
        }
        // Booleans are stored as integers: 1 for true, 0 for false.
        final int _tmp = entity.started ? 1 : 0;
        statement.J(8, _tmp);
        statement.J(9, entity.entryDate);
        statement.J(10, entity.submitDate);
        final int _tmp_1 = entity.posted ? 1 : 0;
        statement.J(11, _tmp_1);
      }
    };
    this.__updateAdapterOfResultData = new h_2<ResultData>(__db) {
      @Override
      protected String e() {
        // id appears twice: as parameter 1 in SET and as parameter 12 in WHERE, both from
        // entity.id, so the row keeps its id. OR ABORT undoes this statement on a constraint
        // failure.
        return "UPDATE OR ABORT `round_table` SET `id` = ?,`result_id` = ?,`round` = ?,`total_score` = ?,`total_time_spent` = ?,`total_mark` = ?,`subjects` = ?,`started` = ?,`entry_date` = ?,`submit_date` = ?,`posted` = ? WHERE `id` = ?";
      }

      @Override
      protected void i(k_2 statement, ResultData entity) {
        statement.J(1, entity.id);
        statement.J(2, entity.resultId);
        statement.J(3, entity.round);
        statement.w(4, entity.totalScore);
        statement.J(5, entity.totalTimeSpent);
        statement.w(6, entity.totalMark);
        if (entity.subjects == null) {
          statement.v(7);
        } else {
          statement.k(7, entity.subjects);
        }
        final int _tmp = entity.started ? 1 : 0;
        statement.J(8, _tmp);
        statement.J(9, entity.entryDate);
        statement.J(10, entity.submitDate);
        final int _tmp_1 = entity.posted ? 1 : 0;
        statement.J(11, _tmp_1);
        // This must stay the same id as parameter 1, because it picks the row to overwrite.
        statement.J(12, entity.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new y_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM round_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new y_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM round_table WHERE `id`=?";
        return _query;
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
  public Long insert(ResultData item) {
    __db.d();
    __db.e();
    try {
      final Long _result = __insertionAdapterOfResultData.j(item);
      __db.A();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void deleteByIds(final List<ResultData> items) {
    __db.d();
    __db.e();
    try {
      __updateAdapterOfResultData.k(items);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<ResultData> getAll() {
    // Rows with the same round come back in no fixed order.
    final String _sql = "SELECT * FROM round_table ORDER BY round ASC";
    final t_2 _statement = t_2.g(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once before the loop, so the column order of SELECT * does
      // not matter.
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfResultId = a_2.e(_cursor, "result_id");
      final int _cursorIndexOfRound = a_2.e(_cursor, "round");
      final int _cursorIndexOfTotalScore = a_2.e(_cursor, "total_score");
      final int _cursorIndexOfTotalTimeSpent = a_2.e(_cursor, "total_time_spent");
      final int _cursorIndexOfTotalMark = a_2.e(_cursor, "total_mark");
      final int _cursorIndexOfSubjects = a_2.e(_cursor, "subjects");
      final int _cursorIndexOfStarted = a_2.e(_cursor, "started");
      final int _cursorIndexOfEntryDate = a_2.e(_cursor, "entry_date");
      final int _cursorIndexOfSubmitDate = a_2.e(_cursor, "submit_date");
      final int _cursorIndexOfPosted = a_2.e(_cursor, "posted");
      // The list is sized from the row count. An empty table gives an empty list, never null.
      final List<ResultData> _result = new ArrayList<ResultData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ResultData _item;
        _item = new ResultData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.resultId = _cursor.getLong(_cursorIndexOfResultId);
        _item.round = _cursor.getInt(_cursorIndexOfRound);
        _item.totalScore = _cursor.getDouble(_cursorIndexOfTotalScore);
        _item.totalTimeSpent = _cursor.getInt(_cursorIndexOfTotalTimeSpent);
        _item.totalMark = _cursor.getDouble(_cursorIndexOfTotalMark);
        if (_cursor.isNull(_cursorIndexOfSubjects)) {
          _item.subjects = null;
        } else {
          _item.subjects = _cursor.getString(_cursorIndexOfSubjects);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStarted);
        // Any nonzero stored value reads as true, not only 1.
        _item.started = _tmp != 0;
        _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
        _item.submitDate = _cursor.getLong(_cursorIndexOfSubmitDate);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPosted);
        _item.posted = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.n();
    }
  }
}
