/*
 * Stores Notice records in notify_table through a RoomDatabase. The write methods (insertAll,
 * updateAll, clearAll) each run inside their own transaction, which commits only when the whole
 * batch succeeds. The read methods (getAllLive, observeCountByRead) return LiveData whose query
 * runs again whenever the invalidation tracker reports a change to notify_table. The insert and
 * update adapters bind the same nine columns in the same order. Queries created for LiveData stay
 * held by their callable and are released only when that callable is finalized.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class NotificationDaoImpl implements LectureRepository {
   /**
    * Shared by every method for transactions, cursor queries and the invalidation tracker behind
    * the LiveData results.
    */
   private final RoomDatabase database;
   /**
    * Compiled once and borrowed by clearAll through acquire/release, so repeated clears reuse one
    * statement.
    */
   private final SharedSQLiteStatement deleteAllStatement;
   private final SharedSQLiteStatement deleteByIdStatement;
   /**
    * Turns each Notice into one INSERT row; the parameter positions must follow the column list in
    * createQuery.
    */
   private final EntityInsertionAdapter insertAdapter;
   private final EntityDeletionOrUpdateAdapter updateAdapter;

   public NotificationDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter(database) {
         protected String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL, so a new entity with no id lets the
            // database pick the key. OR IGNORE skips a row that breaks a constraint instead of
            // failing the batch.
            return "INSERT OR IGNORE INTO `notify_table` (`id`,`hash`,`title`,`category`,`body`,`action`,`read`,`deadline_date`,`entry_date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
         }

         protected void bind(SupportSQLiteStatement statement, Object value) {
            this.bindNotice(statement, (Notice)value);
         }

         // Positions 1 to 9 match the column order above; each nullable text field is bound as
         // NULL when the field is null.
         protected void bindNotice(SupportSQLiteStatement statement, Notice entity) {
            statement.bindLong(1, entity.id);
            if (entity.hash == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.hash);
            }

            if (entity.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.title);
            }

            if (entity.category == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.category);
            }

            if (entity.body == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.body);
            }

            if (entity.actionJson == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.actionJson);
            }

            // The boolean is stored as 1 or 0, and getAllLive reads any nonzero value back as
            // true.
            statement.bindLong(7, entity.read ? 1L : 0L);
            statement.bindLong(8, entity.deadlineDate);
            statement.bindLong(9, entity.entryDate);
         }
      };
      // Matches rows by the entity's id; an entity whose id has no row changes nothing.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
         protected String createQuery() {
            // OR ABORT makes a constraint conflict throw; inside updateAll the exception skips
            // setTransactionSuccessful, so the whole batch is rolled back.
            return "UPDATE OR ABORT `notify_table` SET `id` = ?,`hash` = ?,`title` = ?,`category` = ?,`body` = ?,`action` = ?,`read` = ?,`deadline_date` = ?,`entry_date` = ? WHERE `id` = ?";
         }

         protected void bind(SupportSQLiteStatement statement, Object value) {
            this.bindNotice(statement, (Notice)value);
         }

         protected void bindNotice(SupportSQLiteStatement statement, Notice entity) {
            statement.bindLong(1, entity.id);
            if (entity.hash == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.hash);
            }

            if (entity.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.title);
            }

            if (entity.category == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.category);
            }

            if (entity.body == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.body);
            }

            if (entity.actionJson == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.actionJson);
            }

            statement.bindLong(7, entity.read ? 1L : 0L);
            statement.bindLong(8, entity.deadlineDate);
            statement.bindLong(9, entity.entryDate);
            // Parameter 10 feeds WHERE `id` = ?. It is the same id bound at position 1, so the row
            // keeps its key.
            statement.bindLong(10, entity.id);
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM notify_table";
         }
      };
      this.deleteByIdStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM notify_table WHERE `id`=?";
         }
      };
   }

   public static List emptyList() {
      return Collections.emptyList();
   }

   /**
    * Returns one row id per entity, in input order; for example, three Notices give a
    * three-element list. All rows are inserted in one transaction, so an exception rolls back
    * every row in the batch.
    */
   public List insertAll(List entities) {
      // Fails fast when a suspending transaction is active, before a blocking transaction is
      // opened on this thread.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      List _ids;
      try {
         _ids = this.insertAdapter.insertAndReturnIdsList(entities);
         // Reached only after every row is written; if the adapter throws, endTransaction in the
         // finally block rolls the work back.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _ids;
   }

   /**
    * Runs the UPDATE once per entity inside one transaction, so the list is applied all together
    * or not at all.
    */
   public void updateAll(List list) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.updateAdapter.handleMultiple(list);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   public void clearAll() {
      this.database.assertNotSuspendingTransaction();
      // The statement is acquired before the transaction and released in the outer finally, so it
      // returns to the shared slot even if the delete or commit throws.
      SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();

      try {
         this.database.beginTransaction();

         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.deleteAllStatement.release(_stmt);
      }

   }

   /**
    * Emits every Notice sorted newest entry_date first, and emits again after each write to
    * notify_table.
    */
   public LiveData getAllLive() {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM notify_table ORDER BY entry_date DESC", 0);
      // The table array sets which invalidations re-run call(). The false flag runs the query
      // outside a transaction.
      return this.database.getInvalidationTracker().createLiveData(new String[]{"notify_table"}, false, new Callable() {
         public List call() {
            Cursor _cursor = DBUtil.query(NotificationDaoImpl.this.database, _statement, false, (CancellationSignal)null);

            List _notices;
            try {
               // Column positions are looked up by name once per query run; a missing column
               // throws before any row is read.
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
               int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
               int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
               int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
               int _cursorIndexOfActionJson = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
               int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
               int _cursorIndexOfDeadlineDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deadline_date");
               int _cursorIndexOfEntryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_date");
               // Sized to the row count, so the list never grows during the loop.
               List<Notice> _result = new ArrayList(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  Notice _item = new Notice();
                  _item.id = _cursor.getLong(_cursorIndexOfId);
                  if (_cursor.isNull(_cursorIndexOfHash)) {
                     _item.hash = null;
                  } else {
                     _item.hash = _cursor.getString(_cursorIndexOfHash);
                  }

                  if (_cursor.isNull(_cursorIndexOfTitle)) {
                     _item.title = null;
                  } else {
                     _item.title = _cursor.getString(_cursorIndexOfTitle);
                  }

                  if (_cursor.isNull(_cursorIndexOfCategory)) {
                     _item.category = null;
                  } else {
                     _item.category = _cursor.getString(_cursorIndexOfCategory);
                  }

                  if (_cursor.isNull(_cursorIndexOfBody)) {
                     _item.body = null;
                  } else {
                     _item.body = _cursor.getString(_cursorIndexOfBody);
                  }

                  if (_cursor.isNull(_cursorIndexOfActionJson)) {
                     _item.actionJson = null;
                  } else {
                     _item.actionJson = _cursor.getString(_cursorIndexOfActionJson);
                  }

                  // read comes back as an integer; any nonzero value maps to true.
                  int _tmp = _cursor.getInt(_cursorIndexOfRead);
                  _item.read = _tmp != 0;
                  _item.deadlineDate = _cursor.getLong(_cursorIndexOfDeadlineDate);
                  _item.entryDate = _cursor.getLong(_cursorIndexOfEntryDate);
                  _result.add(_item);
               }

               _notices = _result;
            } finally {
               _cursor.close();
            }

            return _notices;
         }

         // The query object lives as long as this callable so each re-run reuses it; it goes back
         // to Room's pool only when the callable is collected.
         protected void finalize() {
            _statement.release();
         }
      });
   }

   /**
    * Counts rows whose read flag matches isRead. For example, true binds 1 and counts read
    * notices. A null argument binds NULL, and read=NULL is never true in SQL, so the count is 0.
    */
   public LiveData observeCountByRead(Boolean isRead) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM notify_table WHERE read=?", 1);
      Integer _tmp;
      if (isRead == null) {
         _tmp = null;
      } else {
         _tmp = isRead ? 1 : 0;
      }

      if (_tmp == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindLong(1, (long)_tmp);
      }

      return this.database.getInvalidationTracker().createLiveData(new String[]{"notify_table"}, false, new Callable() {
         public Integer call() {
            Cursor _cursor = DBUtil.query(NotificationDaoImpl.this.database, _statement, false, (CancellationSignal)null);

            Integer _result;
            try {
               // COUNT returns one row even when nothing matches, so the result is normally the
               // count itself, 0 when no rows match.
               if (_cursor.moveToFirst()) {
                  if (_cursor.isNull(0)) {
                     _result = null;
                  } else {
                     _result = _cursor.getInt(0);
                  }
               } else {
                  _result = null;
               }
            } finally {
               _cursor.close();
            }

            return _result;
         }

         protected void finalize() {
            _statement.release();
         }
      });
   }
}
