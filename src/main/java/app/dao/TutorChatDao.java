/*
 * Data-access contract for chat messages grouped by thread code.
 */
package app.dao;

import java.util.List;

public interface TutorChatDao {
  List<Long> insertAll(List<TutorChat> attribute);

  List<TutorChat> getByThread(String code);

  void deleteByThread(String code);
}
