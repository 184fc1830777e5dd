package app.dao;

import com.qualera.db.ResultData;

import java.util.List;

/**
 * Storage for ResultData (round_table), as RoundDaoImpl implements it.
 */
public interface RoundDao {
    Long insert(ResultData item);

    /**
     * Writes the given items over their rows, matched by id.
     */
    void updateAll(List<ResultData> items);

    /**
     * All rounds, lowest round first.
     */
    List<ResultData> getAll();
}
