/*
 * Data-access contract that stores, reads back and removes AppSettings records.
 */
package app.dao;

import com.qualera.db.AppSettings;

import java.util.List;

public interface ResultDao3 {
  Long insert(AppSettings item);
  
  AppSettings getFirst();

  void deleteAll(List<AppSettings> items);
}
