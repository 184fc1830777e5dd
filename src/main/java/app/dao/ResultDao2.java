/*
 * Declares three result operations: list every result, insert one ResultData and get back a Long,
 * and delete by a list of ids.
 */
package app.dao;

import com.qualera.db.ResultData;

import java.util.List;

public interface ResultDao2 {

    List getAll();

    Long insert(ResultData result);

    void deleteByIds(List itemIds);
}
