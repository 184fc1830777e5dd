package app.dao;

import com.qualera.db.ResultData;

import java.util.List;

/**
 * Storage for ResultData (round_table), as RoundDaoImpl implements it.
 */
public interface RoundDao {
    Long insert(ResultData item);

    /**
     * Despite the name, writes the given items over their rows, matched by id.
     */
    void deleteByIds(List<ResultData> items);

    /**
     * All rounds, lowest round first.
     */
    List<ResultData> getAll();
}
