package app.dao;

import com.qualera.db.Progress;

import java.util.List;

public interface ResultDao {
    public Long insert(Progress item);

    public void updateAll(List<Progress> items);

    /**
     * Despite the name, inserts nothing: the rows whose material_code is one of the codes.
     */
    public List<Progress> insertAll(List<String> codes);

    public List<Progress> getAll();
}
