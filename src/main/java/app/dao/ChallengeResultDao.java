/*
 * Operations on StudentResult rows: bulk insert returning ids, fetch by round, clear all.
 */
package app.dao;

import com.qualera.db.StudentResult;

import java.util.List;

public interface ChallengeResultDao {

    public List<Long> insertAll(List<StudentResult> items);

    public List<StudentResult> getByRound(int round);

    public void deleteAll();
}
