package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualera.db.AppSettings;

import java.util.List;

/**
 * Maps AppSettings to the row of settings_table. insert replaces a row with the same id, so
 * saving the same settings again overwrites them.
 */
public final class AppSettingsDaoImpl implements ResultDao3 {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppSettings> __insertionAdapterOfAppSettings;

  private final EntityDeletionOrUpdateAdapter<AppSettings> __deletionAdapterOfAppSettings;

  public AppSettingsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppSettings = new EntityInsertionAdapter<AppSettings>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `settings_table` (`id`,`name`,`email`,`phone_number`,`country`,`state`,`school_name`,`subject_combination`,`jamb_reg_no`,`photo_path`,`username`,`user_id`,`teacher`,`activated`,`restricted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AppSettings entity) {
        statement.bindLong(1, entity.id);
        String[] texts = {entity.name, entity.email, entity.phoneNumber, entity.country, entity.state,
            entity.schoolName, entity.subjectCombination, entity.jambRegNo, entity.photoPath, entity.username};
        for (int i = 0; i < texts.length; i++) {
          if (texts[i] == null) {
            statement.bindNull(i + 2);
          } else {
            statement.bindString(i + 2, texts[i]);
          }
        }
        statement.bindLong(12, entity.userId);
        if (entity.teacher == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.teacher);
        }
        statement.bindLong(14, entity.activated ? 1 : 0);
        statement.bindLong(15, entity.restricted ? 1 : 0);
      }
    };
    this.__deletionAdapterOfAppSettings = new EntityDeletionOrUpdateAdapter<AppSettings>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `settings_table` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AppSettings entity) {
        statement.bindLong(1, entity.id);
      }
    };
  }

  @Override
  public Long insert(AppSettings item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfAppSettings.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AppSettings getFirst() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM settings_table ORDER BY id LIMIT 1", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final AppSettings _item = new AppSettings();
      _item.id = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
      _item.name = text(_cursor, "name");
      _item.email = text(_cursor, "email");
      _item.phoneNumber = text(_cursor, "phone_number");
      _item.country = text(_cursor, "country");
      _item.state = text(_cursor, "state");
      _item.schoolName = text(_cursor, "school_name");
      _item.subjectCombination = text(_cursor, "subject_combination");
      _item.jambRegNo = text(_cursor, "jamb_reg_no");
      _item.photoPath = text(_cursor, "photo_path");
      _item.username = text(_cursor, "username");
      _item.userId = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id"));
      _item.teacher = text(_cursor, "teacher");
      _item.activated = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "activated")) != 0;
      _item.restricted = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "restricted")) != 0;
      return _item;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll(List<AppSettings> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppSettings.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static String text(Cursor cursor, String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
