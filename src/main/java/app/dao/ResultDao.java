package app.dao;

import com.qualera.db.Progress;

import java.util.List;

public interface ResultDao {
    public Long insert(Progress item);

    public void updateAll(List<Progress> items);

    /**
     * The rows whose material_code is one of the codes.
     */
    public List<Progress> getByCodes(List<String> codes);

    public List<Progress> getAll();
}
