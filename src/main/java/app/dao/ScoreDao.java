/*
 * Data-access contract for ScoreEntry rows, looked up by tag and subject.
 */
package app.dao;

import com.qualera.db.ScoreEntry;

import java.util.List;

public interface ScoreDao {
  Long insert(ScoreEntry item);
  
  ScoreEntry findByTagAndSubject(String tag, String subject);

  void update(ScoreEntry item);
  
  List<ScoreEntry> getAll();
}
