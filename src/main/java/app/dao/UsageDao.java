/*
 * Data-access contract for DataSync records looked up by key.
 */
package app.dao;

import com.qualera.db.DataSync;

import java.util.List;

public interface UsageDao {
  void update(DataSync item);

  DataSync findByKey(String key);

  Long insert(DataSync item);
  
  List<DataSync> getAll();
}
